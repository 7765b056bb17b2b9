package com.norsavik.android.sfreader.ui.shelf;

/**
 * Interface defining an object that can receive a drag.
 */
public interface DropTarget {
    /**
     * In DragLayer, SUCCESS and RESTORE end the drop at once, FAIL first animates the copy back to
     * its view, and SUSPEND waits until the target calls resumeFromDrop. Dragging has already
     * stopped at that point, so the copy is no longer drawn.
     */
    enum ON_DROP_RESULT {
        SUCCESS,
        FAIL,
        RESTORE,
        SUSPEND
    }

    /**
     * 判断是否可以接受拖拽到此DropTarget上的Item
     *
     * @param source   来源的DragSource
     * @param x        横坐标
     * @param y        纵坐标
     * @param dragInfo 拖拽相关信息，此处均为ShelfManager.ShelfItemInfo
     * @return true-可以接收，false-放弃接收，需要将被拖拽的对象复原到数据移除之前的初始状态，并且取消占位对象的视图（用于指明将对象放入到什么位置，放弃接收时需要去掉）
     */
    boolean acceptDrop(DragSource source, int x, int y, Object dragInfo);

    /**
     * 被拖拽的对象拖动，来到当前DropTarget的范围内
     *
     * @param source   来源的DragSource
     * @param x        横坐标
     * @param y        纵坐标
     * @param dragInfo 此处均为ShelfManager.ShelfItemInfo
     */
    void onDragEnter(DragSource source, int x, int y, Object dragInfo);

    /**
     * 被拖拽的对象拖动，离开了当前DropTarget
     *
     * @param source   来源的DragSource
     * @param x        当前拖动的横坐标
     * @param y        纵坐标
     * @param dragInfo 此处均为ShelfManager.ShelfItemInfo
     */
    void onDragExit(DragSource source, int x, int y, Object dragInfo);

    /**
     * 拖拽结束
     *
     * @param source   来源的DragSource
     * @param x        当前拖动的横坐标
     * @param y        纵坐标
     * @param dragInfo 此处均为ShelfManager.ShelfItemInfo
     * @return dropResult，当SUCCESS/RESTORE/FAIL时，将退出拖拽，当SUSPEND时则保持拖拽状态，
     *         当为SUCCESS时，则将被拖动物体的源数据移除，并且将视图移除
     *         当为RESTORE时，源数据不移除，并且视图复原到初始状态，并弹出Delete，用于将视图删除
     *         当为FAIL时，源数据不移除，需要将被拖拽的对象复原到数据移除之前的初始状态，并且取消占位对象的视图（用于执行模拟弹回动画）
     *         当为SUSPEND时，DragSource不做任何处理，由DropTarget实施移除及弹回等操作，但要保持拖拽中状态，保持全屏拦截，需进行Drop处理动画并调用{@link DragController#resumeFromDrop()}
     */
    ON_DROP_RESULT onDrop(DragSource source, int x, int y, Object dragInfo);
}
