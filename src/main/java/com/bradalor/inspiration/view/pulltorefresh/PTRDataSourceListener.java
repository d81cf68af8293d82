/*
 * Callbacks a pull-to-refresh view makes to fetch first, refreshed or further data.
 */
package com.bradalor.inspiration.view.pulltorefresh;

public interface PTRDataSourceListener {
    void loadData();
    void refreshData();
    void loadMoreData();
}
