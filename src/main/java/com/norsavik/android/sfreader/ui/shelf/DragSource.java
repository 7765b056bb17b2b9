package com.norsavik.android.sfreader.ui.shelf;

import android.view.View;

/**
 * Called once per drop: immediately for SUCCESS and RESTORE, and after the spring-back for FAIL.
 */
public interface DragSource {

    /**
     * @param dragView 被拖拽的View
     * @param result   0-成功放下，1-失败，需弹回原处,2-放入书夹打开书架
     */
    void onDropCompleted(View dragView, DropTarget.ON_DROP_RESULT result);
}
