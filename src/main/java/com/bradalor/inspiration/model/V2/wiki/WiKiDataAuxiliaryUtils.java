/*
 * Holds one process-wide list of WikiModel items in an enum singleton, and callers change the
 * returned list directly.
 */
package com.bradalor.inspiration.model.V2.wiki;

import java.util.ArrayList;

public enum WiKiDataAuxiliaryUtils {
    INSTANCE;

    private ArrayList<WikiModel> mWikiOriginItems = new ArrayList<WikiModel>();

    public synchronized ArrayList<WikiModel> getWikiOriginItems(){
        return mWikiOriginItems;
    }
}
