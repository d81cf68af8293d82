/*
 * Callback contract a drag source reports to: drag start, each drag move, then drag end.
 */
package com.bradalor.inspiration.view.gridview.helper;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
    
    void onDraging(RecyclerView.ViewHolder viewHolder);
    
    void onEndDrag();
}
