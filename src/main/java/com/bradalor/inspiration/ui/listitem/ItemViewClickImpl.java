/*
 * Callback for a click on the list item at a given position.
 */
package com.bradalor.inspiration.ui.listitem;

public interface ItemViewClickImpl {
    void onItemViewClick(int position);
}
