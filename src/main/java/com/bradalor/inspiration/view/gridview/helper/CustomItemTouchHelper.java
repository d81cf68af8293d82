package com.bradalor.inspiration.view.gridview.helper;

import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * The ItemTouchHelper of the trip editor's photo grid. CustomItemTouchHelper.Callback is the
 * inherited ItemTouchHelper.Callback; the grid's rules live in CustomItemTouchHelperCallback.
 */
public class CustomItemTouchHelper extends ItemTouchHelper {

    public CustomItemTouchHelper(Callback callback) {
        super(callback);
    }
}
