// Stand-in for MapFragment of the maker's map library (com.bradalor.map, not served): a support Fragment
// whose Map exists from construction and whose view is a WebMapView drawing that Map.
package com.bradalor.map.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private final Map map = new Map();

    public Map getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new WebMapView(inflater.getContext(), map);
    }
}
