package com.bradalor.inspiration.view.gridview.helper;

public interface ItemTouchHelperViewHolder {

    //call this method when an item is selected (e.g. for adding a “selected” overlay)
    void onItemSelected();

    //call this method when the user interaction finished (e.g. for removing a “selected” overlay)
    void onItemClear();
    
    /**
     * Lets a holder refuse drops or dragging individually.
     */
    boolean canDropOver();
    
    boolean canDrag();
}
