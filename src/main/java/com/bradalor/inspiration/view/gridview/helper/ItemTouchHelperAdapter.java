package com.bradalor.inspiration.view.gridview.helper;

/**
 * Callbacks an adapter implements so drag gestures can reorder or remove items.
 */
public interface ItemTouchHelperAdapter {

    ///Move a dragged item to the position of another item (target)
    boolean onItemMove(int fromPosition, int toPosition);

    //Dismiss a dragged item
    void onItemDismiss(int position);

    void onStartDrag();

    void onMovedFinished();
    
    void onDrop(Integer from, Integer to);
}
