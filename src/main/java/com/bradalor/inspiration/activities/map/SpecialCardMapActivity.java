/*
 * Shows a destination's plan route, fetched from the network, together with the POIs passed in the
 * Intent under "pois", and highlights the map points tied to the first POI. onCreate reads the
 * extras and sets the map listeners. It then calls loadData directly on a native map, or from the
 * map-loaded callback otherwise. loadData queues the getBigMapData request. Its response goes to
 * fillData, which draws numbered plan markers and a route line, adds markers for the passed POIs
 * and then zooms to the highlighted points. Info-window taps and the toolbar button open an
 * external map app through a geo: URI.
 */
package com.bradalor.inspiration.activities.map;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.model.V1.POIModel;
import com.bradalor.inspiration.model.V2.plan.PlanDay;
import com.bradalor.inspiration.model.V2.plan.PlanMapModel;
import com.bradalor.inspiration.model.V2.plan.PlanPoint;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MapUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.map.model.MarkerOptionsWrap;
import com.bradalor.map.model.MarkerWrap;
import com.bradalor.map.model.OnInfoWindowWrapClickListener;
import com.bradalor.map.model.OnMarkerWrapClickListener;
import com.bradalor.map.ui.Map;
import com.bradalor.map.ui.MapFragment;
import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpecialCardMapActivity extends BaseActivity{

    private MapFragment mMapFragment;

    /**
     * Built once in onCreateOptionsMenu and reused whenever the menu is recreated.
     */
    private TextView toolBarMenu;

    /**
     * Sent as the request parameter and also forms part of the request's queue tag.
     */
    private long destination_id;
    /**
     * The first entry of pois. Its cardId selects the highlighted plan points, and its name and
     * location set the title, the toolbar target and moveToPosition.
     */
    private POIModel poiModel;

    /**
     * May be null or empty; its size decides the final zoom in setBestZoomLevel and whether
     * fillData moves the camera to moveToPosition.
     */
    private List<POIModel> pois;

    private View loadingView;
    /**
     * Used once by fillData when exactly one POI was passed, then set to null.
     */
    private LatLng moveToPosition;

    List<MarkerWrap> markers;
    /**
     * Keys are PlanPoint or POIModel objects, the same two types used as marker tags.
     */
    HashMap<Object, MarkerWrap> nodeToMarkers = new HashMap<Object, MarkerWrap>();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_map_act);
        configToolBar();
        destination_id = getLongFromBundle("destination_id");
        pois = this.getIntent().getExtras().getParcelableArrayList("pois");
        // An empty or missing list leaves poiModel null, so no plan point is highlighted and the
        // toolbar button does nothing.
        if(pois != null && pois.size() > 0){
            poiModel = pois.get(0);
        }
        if(poiModel != null){
            moveToPosition = poiModel.location();
            setTitle(poiModel.name);
        }
        mMapFragment = ((MapFragment)getSupportFragmentManager().findFragmentById(R.id.googleMap));
        loadingView = findViewById(R.id.loadingView);
        mMapFragment.getMap().setZoomControlsEnabled(false);
        mMapFragment.getMap().setUseDefaultLocationFirst(false);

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
                onWebInfoWindowClicked(mMapFragment.getMap().getMarkerWrap(marker));
            }

            @Override
            public void onWebInfoWindowClicked(MarkerWrap mw) {
                // The tag's type picks the coordinates: a PlanPoint uses its nested poi, and a
                // POIModel uses its own fields.
                if(mw != null && mw.isInfoWindowClickable()){
                    final Object tag = mw.getTag();
                    if(tag != null){
                        if(tag instanceof PlanPoint){
                            final PlanPoint point = (PlanPoint) tag;
                            BottomSheet.Builder builder = new BottomSheet.Builder(SpecialCardMapActivity.this);
                            builder.sheet(300, getString(R.string.location_on_map));
                            builder.title("选择").listener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch(which){
                                        case 300:
                                            try {
                                                Intent intent = new Intent(
                                                        android.content.Intent.ACTION_VIEW,
                                                        Uri.parse("geo:0,0?q="+point.poi.lat+","+point.poi.lng+"("+ point.poi.name +")"));
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                ToastUtil.show(R.string.no_map_service);
                                            }
                                            break;
                                    }
                                }
                            }).show();
                        }else if(tag instanceof POIModel){
                            final POIModel poiModel = (POIModel) tag;
                            BottomSheet.Builder builder = new BottomSheet.Builder(SpecialCardMapActivity.this);
                            builder.sheet(300, getString(R.string.location_on_map));
                            builder.title("选择").listener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch(which){
                                        case 300:
                                            try {
                                                // The event is logged before and after
                                                // startActivity; if no map app exists, only the
                                                // first call is made before the toast.
                                                MobclickAgentUtil.onEvent("click_map_route");
                                                Intent intent = new Intent(
                                                        android.content.Intent.ACTION_VIEW,
                                                        Uri.parse("geo:0,0?q=" + poiModel.lat + "," + poiModel.lng + "(" + poiModel.name + ")"));
                                                startActivity(intent);
                                                MobclickAgentUtil.onEvent("click_map_route", "map");
                                            } catch (Exception e) {
                                                ToastUtil.show(R.string.no_map_service);
                                            }
                                            break;
                                    }
                                }
                            }).show();
                        }
                    }
                }
            }
        });
        if(!mMapFragment.getMap().isMapNative()){
            mMapFragment.getMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    loadData();
                }
            });
        }else{
            loadData();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Created only once. Each call still adds a new menu item that shows the same view.
        if(toolBarMenu == null){
            toolBarMenu = getToolBarMenu();
            toolBarMenu.setText("地图导航");
            toolBarMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Navigation targets the first POI; with no POIs the click is ignored.
                        if(poiModel != null){
                            MobclickAgentUtil.onEvent("click_map_route");
                            Intent intent = new Intent(
                                    android.content.Intent.ACTION_VIEW,
                                    Uri.parse("geo:0,0?q=" + poiModel.lat + "," + poiModel.lng + "(" + poiModel.name + ")"));
                            startActivity(intent);
                            MobclickAgentUtil.onEvent("click_map_route", "map");
                        }
                    } catch (Exception e) {
                        ToastUtil.show(R.string.no_map_service);
                    }
                }
            });
        }
        menu.add("").setActionView(toolBarMenu).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs once per onCreate, from the path chosen there for native or web maps.
     */
    private void loadData(){
        getPlanData();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getPlanData(){
        // A successful response fills the map and hides the loading view; an error only shows a
        // toast, so the loading view stays up.
        final ObjectRequest<PlanMapModel> r = AppClientManager.getBigMapData(destination_id, new Response.Listener<PlanMapModel>() {
            @Override
            public void onResponse(PlanMapModel planMapModel) {
                fillData(planMapModel);
                loadingView.setVisibility(View.GONE);
            }
        }, new ObjectRequest.ObjectErrorListener<PlanMapModel>() {
            @Override
            public void onRequestError(VolleyError error, boolean cacheDelived) {
                ToastUtil.show(R.string.network_error);
            }
        });
        // The tag combines the call name and id, for example "getBigMapData:42".
        AppClientManager.addToRequestQueue(r,"getBigMapData:"+destination_id);
    }

    private void fillData(PlanMapModel response) {
        Map map = mMapFragment.getMap();
        if(markers != null){
            markers.clear();
        }else{
            markers = new ArrayList<MarkerWrap>();
        }
        nodeToMarkers.clear();
        LatLngBounds.Builder builder = LatLngBounds.builder();
        PolylineOptions lineOptions = new PolylineOptions();
        lineOptions.color(0xCCF9615E);
        // The same rule as MapActivity applies: 2 dp on a native map, 2 raw pixels otherwise.
        lineOptions.width(TypedValue.applyDimension(map.isMapNative()?TypedValue.COMPLEX_UNIT_DIP:TypedValue.COMPLEX_UNIT_PX, 2, getResources().getDisplayMetrics()));
        // Counts plan points across all days, so labels keep running; if day one has three points,
        // day two starts at 4.
        int index = 0;

        // Collects only highlighted plan points and the extra POIs, and it alone decides the final
        // camera centre and zoom.
        LatLngBounds.Builder smallBuilder = LatLngBounds.builder();
        boolean isTouchPointInPlan = false;
        for(PlanDay day : response.days){
            for(PlanPoint point : day.points){
                LatLng latLng = point.poi.location();
                boolean isTouchPoint = false;
                if(poiModel != null){
                    // A point is highlighted when its activity id equals the first POI's cardId.
                    // isTouchPointInPlan latches true on the first match and never resets.
                    if(poiModel.cardId == point.inspiration_activity.id){
                        isTouchPoint = true;
                    }else{
                        isTouchPoint = false;
                    }
                    if(!isTouchPointInPlan){
                        if(isTouchPoint){
                            isTouchPointInPlan = true;
                        }
                    }
                }

                MarkerOptionsWrap markerOptionsWrap = new MarkerOptionsWrap();
                MarkerOptions markerOptions = new MarkerOptions();
                lineOptions.add(latLng);
                builder.include(latLng);
                if(isTouchPoint){
                    smallBuilder.include(latLng);
                }
                index++;
                if(isTouchPoint){
                    // Highlighted points get the light marker and everything else the normal one,
                    // both labelled with the running index.
                    markerOptionsWrap.setWebIconPath(MapUtils.getWebLightMarker(String.valueOf(index)));
                }else{
                    markerOptionsWrap.setWebIconPath(MapUtils.getWebMarker(String.valueOf(index)));
                }
                markerOptions.position(latLng).title(point.poi.name).snippet("");
                markerOptionsWrap.setOptions(markerOptions);

                final MarkerWrap mw = map.addMarker(markerOptionsWrap);

                // Only markers the map returns are tagged, indexed and kept.
                if(mw != null){
                    mw.setInfoWindowClickable(true);
                    mw.setTag(point);
                    nodeToMarkers.put(point, mw);
                    markers.add(mw);
                }

                if(mw != null && isTouchPoint){
                    // Every highlighted point opens its info window, in plan order.
                    mMapFragment.getMap().showInfoWindow(mw);
                }
            }
        }

        if(pois != null){
            int count = pois.size();
            // The first POI is already on the map when it is part of the plan
            for(int i = isTouchPointInPlan ? 1 : 0; i < count; i++){
                POIModel poiModel = pois.get(i);
                LatLng latLng = poiModel.location();
                MarkerOptionsWrap markerOptionsWrap = new MarkerOptionsWrap();
                MarkerOptions markerOptions = new MarkerOptions();
                // Extra POIs get an unlabelled light marker and always join smallBuilder, so they
                // are part of the zoom area.
                builder.include(latLng);
                smallBuilder.include(latLng);
                markerOptionsWrap.setWebIconPath(MapUtils.getWebLightMarker());
                markerOptions.position(latLng).title(poiModel.name).snippet("");
                markerOptionsWrap.setOptions(markerOptions);

                final MarkerWrap mw = map.addMarker(markerOptionsWrap);

                if(mw != null){
                    mw.setInfoWindowClickable(true);
                    mw.setTag(poiModel);
                    nodeToMarkers.put(poiModel, mw);
                    markers.add(mw);
                }

                // Only the first POI opens its info window, and only when the plan did not already
                // contain it, because the loop then starts at index 0.
                if(i == 0 && mw != null){
                    mMapFragment.getMap().showInfoWindow(mw);
                }
            }
        }

        // Building empty bounds throws. When there is no focus point at all, the zoom is skipped,
        // but the route line has already been drawn.
        try{
            map.addPolyline(lineOptions);
            setBestZoomLevel(smallBuilder.build());
        }catch (Exception e){
            LogUtils.d("no included points");
        }

        // With exactly one POI the camera ends on that POI's location, overriding the centre that
        // setBestZoomLevel set.
        if(moveToPosition != null && pois != null && pois.size() == 1){
            map.moveCameraPosition(moveToPosition);
            moveToPosition = null;
        }
    }

    private void setBestZoomLevel(LatLngBounds bounds){
        if(bounds != null){
            int imageWidth = getResources().getDisplayMetrics().widthPixels;
            // Usable height is the screen height minus two action-bar heights and the
            // plan_item_default_size dimension.
            int imageHeight = getResources().getDisplayMetrics().heightPixels - getActionBarSize()*2 - getResources().getDimensionPixelSize(R.dimen.plan_item_default_size);
            float bestZoomLevel = MapUtils.getZoomLevelInSizeFromLatLngBounds(imageWidth, imageHeight, bounds);
            mMapFragment.getMap().moveCameraPosition(bounds.getCenter());
            // With two or more POIs the computed level fits all highlighted points; with one POI
            // or none the zoom is fixed at 13.
            mMapFragment.getMap().setCameraZoomLevel(pois != null && pois.size() > 1 ? bestZoomLevel : 13);
        }
    }
}
