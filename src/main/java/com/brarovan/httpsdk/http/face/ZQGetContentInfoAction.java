/*
 * The same content-info request as GetContentInfoAction under another name: the constructor passes
 * every argument through and nothing is overridden.
 */
package com.brarovan.httpsdk.http.face;

import android.content.Context;

import com.brarovan.httpsdk.http.callback.ActionListener;

/**
 * 书籍详情页的书籍信息（与 GetContentInfoAction 同一接口），catalogId 可为 null
 */
public class ZQGetContentInfoAction extends GetContentInfoAction {

	public ZQGetContentInfoAction(Context context, String catalogId, String contentId, int start, int count, ActionListener listener) {
		super(context, catalogId, contentId, start, count, listener);
	}
}
