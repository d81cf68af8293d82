// Stand-in for OnMarkerWrapClickListener of the maker's map library (com.bradalor.map, not served).
package com.bradalor.map.model;

import com.google.android.gms.maps.model.Marker;

/**
 * Marker taps on a Map. onMarkerClick comes first with the Google marker; when it returns false the
 * tap is not consumed and onMarkerWrapClick follows with the map's own marker.
 */
public interface OnMarkerWrapClickListener {
    boolean onMarkerClick(Marker marker);

    void onMarkerWrapClick(MarkerWrap markerWrap);
}
