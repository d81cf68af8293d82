// Stand-in for OnInfoWindowWrapClickListener of the maker's map library (com.bradalor.map, not served).
package com.bradalor.map.model;

import com.google.android.gms.maps.model.Marker;

/**
 * Info-window taps on a Map. A native Google map reports the Google marker (onInfoWindowClick); the
 * web map, and this stand-in, report the map's own marker (onWebInfoWindowClicked).
 */
public interface OnInfoWindowWrapClickListener {
    void onInfoWindowClick(Marker marker);

    void onWebInfoWindowClicked(MarkerWrap markerWrap);
}
