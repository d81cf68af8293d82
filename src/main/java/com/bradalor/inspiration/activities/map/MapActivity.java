/*
 * Shows one MapPoint, passed in the launching Intent under "point", as a single marker with its
 * info window open and the camera on it. Tapping the info window opens a bottom sheet whose one
 * entry sends the coordinates to an external map app as a geo: URI. addMarkers does the drawing.
 * On a native map, onResume triggers it; otherwise the map-loaded callback triggers it once. It
 * clears the map and both marker collections first, so each call leaves exactly one marker.
 */
package com.bradalor.inspiration.activities.map;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.model.V2.MapPoint;
import com.bradalor.inspiration.utils.MapUtils;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.map.model.MarkerOptionsWrap;
import com.bradalor.map.model.MarkerWrap;
import com.bradalor.map.model.OnInfoWindowWrapClickListener;
import com.bradalor.map.model.OnMarkerWrapClickListener;
import com.bradalor.map.ui.Map;
import com.bradalor.map.ui.MapFragment;
import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapActivity extends BaseActivity{

    /**
     * Found by id R.id.googleMap in onCreate; every map call goes through its getMap() wrapper, so
     * it must be set before onResume runs addMarkers.
     */
    private MapFragment mMapFragment;

    /**
     * Stays null when the Intent has no "point" extra; addMarkers then draws nothing and the
     * loading view is never hidden.
     */
    private MapPoint mapPoint;
    private View loadingView;

    /**
     * Created on the first addMarkers call and cleared, not replaced, on later calls.
     */
    List<MarkerWrap> markers;
    /**
     * Maps the shown point to its marker; emptied at the start of each addMarkers call.
     */
    HashMap<MapPoint, MarkerWrap> nodeToMarkers = new HashMap<MapPoint, MarkerWrap>();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_map_act);
        configToolBar();
        // The extra is read only when the key is present, so a missing point leaves mapPoint null
        // instead of failing.
        if(isContainsKey("point")){
            mapPoint = getIntent().getExtras().getParcelable("point");
        }
        if(mapPoint != null){
            setTitle(mapPoint.name);
        }
        mMapFragment = ((MapFragment)getSupportFragmentManager().findFragmentById(R.id.googleMap));
        loadingView = findViewById(R.id.loadingView);
        mMapFragment.getMap().setZoomControlsEnabled(false);
        mMapFragment.getMap().setUseDefaultLocationFirst(false);

        // A marker tap recentres the camera on that marker when it has a position and then opens
        // its info window.
        mMapFragment.getMap().setOnMarkerClickListener(new OnMarkerWrapClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }

            @Override
            public void onMarkerWrapClick(MarkerWrap mw) {
                if(mw != null && mw.getPosition() != null){
                    mMapFragment.getMap().moveCameraPosition(mw.getPosition());
                }
                mMapFragment.getMap().showInfoWindow(mw);
            }
        });

        mMapFragment.getMap().setOnInfoWindowClickListener(new OnInfoWindowWrapClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Converts the raw Marker into its wrapper so native and web info-window clicks
                // share the handling below.
                onWebInfoWindowClicked(mMapFragment.getMap().getMarkerWrap(marker));
            }

            @Override
            public void onWebInfoWindowClicked(MarkerWrap mw) {
                if(mw != null && mw.isInfoWindowClickable()){
                    // The tag is the MapPoint attached in addMarkers.
                    final MapPoint item = (MapPoint) mw.getTag();
                    if(item != null){
                        BottomSheet.Builder builder = new BottomSheet.Builder(MapActivity.this);
                        // Id 300 names the only sheet entry and is matched again in onClick.
                        builder.sheet(300, getString(R.string.location_on_map));
                        builder.title("选择").listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch(which){
                                    case 300:
                                        try {
                                            // Uses the standard geo URI form
                                            // "geo:0,0?q=lat,lng(label)"; for example lat 31.2,
                                            // lng 121.5 and name "Pier" give
                                            // "geo:0,0?q=31.2,121.5(Pier)".
                                            Intent intent = new Intent(
                                                    android.content.Intent.ACTION_VIEW,
                                                    Uri.parse("geo:0,0?q="+item.lat+","+item.lng+"("+ item.name +")"));
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            // startActivity throws when no installed app handles a
                                            // geo: URI, so the user gets a toast instead of a
                                            // crash.
                                            ToastUtil.show(R.string.no_map_service);
                                        }
                                        break;
                                }
                            }
                        }).show();
                    }
                }
            }
        });
        // A non-native map adds markers from its load callback. The native case is handled in
        // onResume.
        if(!mMapFragment.getMap().isMapNative()){
            mMapFragment.getMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    addMarkers();
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; addMarkers clears the map first, so resuming again does not stack
        // markers.
        if(mMapFragment.getMap().isMapNative()){
            addMarkers();
        }
    }

    private void addMarkers(){
        if(mapPoint != null){
            Map map = mMapFragment.getMap();
            map.clear();
            if(markers != null){
                markers.clear();
            }else{
                markers = new ArrayList<MarkerWrap>();
            }
            nodeToMarkers.clear();
            PolylineOptions lineOptions = new PolylineOptions();
            lineOptions.color(0xFFF1685E);
            // Width is 2 dp on a native map but 2 raw pixels otherwise; on a density-3 screen the
            // native line is 6 px.
            lineOptions.width(TypedValue.applyDimension(mMapFragment.getMap().isMapNative()?TypedValue.COMPLEX_UNIT_DIP:TypedValue.COMPLEX_UNIT_PX, 2, getResources().getDisplayMetrics()));

            // Holds only the single point; just the non-native branch reads it.
            LatLngBounds.Builder builderSmall = LatLngBounds.builder();
            MapPoint item = mapPoint;
            final LatLng latLng = new LatLng(item.lat, item.lng);
            lineOptions.add(latLng);
            builderSmall.include(latLng);
            MarkerOptionsWrap markerOptionsWrap = new MarkerOptionsWrap();
            MarkerOptions markerOptions = new MarkerOptions();
            // A native map gets a drawable icon; a web map gets an icon path from MapUtils
            // instead.
            if(mMapFragment.getMap().isMapNative()){
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_green_digit));
            }else{
                markerOptionsWrap.setWebIconPath(MapUtils.getEmptyWebMarker());
            }
            markerOptions.position(latLng).title(item.name).snippet(item.snippet);
            markerOptionsWrap.setOptions(markerOptions);
            final MarkerWrap mw = mMapFragment.getMap().addMarker(markerOptionsWrap);

            mw.setInfoWindowClickable(true);
            mw.setTag(item);
            nodeToMarkers.put(item, mw);
            markers.add(mw);
            if(mw != null){
                mMapFragment.getMap().showInfoWindow(mw);
            }

            final LatLngBounds bounds = builderSmall.build();
            if(mMapFragment.getMap().isMapNative()){
                final View mapView = mMapFragment.getView();
                // A laid-out view (width > 0) can be moved at once. Otherwise the move waits for
                // the first global layout, and the listener then removes itself so it runs only
                // once.
                if(mapView != null && mapView.getWidth() > 0) {
                    mMapFragment.getMap().moveCameraPosition(latLng);
                } else if(mapView != null && mapView.getViewTreeObserver().isAlive()) {
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressLint("NewApi") // We check which build version we are using.
                        @Override
                        public void onGlobalLayout() {
                            // Before Jelly Bean only removeGlobalOnLayoutListener exists;
                            // removeOnGlobalLayoutListener is available from API 16.
                            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            mMapFragment.getMap().moveCameraPosition(latLng);
                        }
                    });
                }
            }else{
                int imageWidth = getResources().getDisplayMetrics().widthPixels;
                // Usable height is the screen height minus two action-bar heights.
                int imageHeight = getResources().getDisplayMetrics().heightPixels - getActionBarSize()*2;
                MapUtils.getZoomLevelInSizeFromLatLngBounds(imageWidth, imageHeight, bounds);
                // The centre of single-point bounds is the point itself, and the zoom is fixed at
                // 13.
                mMapFragment.getMap().moveCameraPosition(bounds.getCenter());
                mMapFragment.getMap().setCameraZoomLevel(13);
            }

            mMapFragment.getMap().addPolyline(lineOptions);

            // Hidden only after the markers and line are placed.
            loadingView.setVisibility(View.GONE);
        }
    }
}
