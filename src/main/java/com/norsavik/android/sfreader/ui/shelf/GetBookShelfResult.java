/*
 * Callback that receives a bookshelf request result through Ok.
 */
package com.norsavik.android.sfreader.ui.shelf;

import com.norsavik.android.sfreader.main.ZQBinder;

/**
 * 请求书架结果
 */
public interface GetBookShelfResult
{
    void Ok(ZQBinder.BinderData result);
}
