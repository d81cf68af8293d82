// Stand-in for MarkerOptionsWrap of the maker's map library (com.bradalor.map, not served): the Google
// MarkerOptions of a marker. The icon path a web map would load is dropped: the stand-in renderer draws
// dots and loads no icons.
package com.bradalor.map.model;

import com.google.android.gms.maps.model.MarkerOptions;

public class MarkerOptionsWrap {
    private MarkerOptions options;

    public void setOptions(MarkerOptions options) {
        this.options = options;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public void setWebIconPath(String webIconPath) {
    }
}
