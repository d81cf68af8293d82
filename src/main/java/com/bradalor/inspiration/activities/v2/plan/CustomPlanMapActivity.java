/*
 * Shows one place, passed in as a parcelable extra, as a single marker on a map with a single card
 * in a horizontal strip. When the card asks to add the place to the plan, the activity saves it on
 * the server. If a day is known, a second call links it to that day; otherwise the plan list
 * opens. The destination and day ids and the item are read once in onCreate and shared by both
 * steps. Each path posts EventBus events that this activity also subscribes to, so the activity
 * closes itself.
 */
package com.bradalor.inspiration.activities.v2.plan;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.HCustomCardListAdapter;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V2.GoogleResultItem;
import com.bradalor.inspiration.model.event.BackToPlanMapActivity;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.model.event.GoToPlanListActivity;
import com.bradalor.inspiration.model.event.UserWishListUpdate;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MapUtils;
import com.bradalor.map.model.MarkerWrap;
import com.bradalor.map.model.OnMarkerWrapClickListener;
import com.bradalor.map.ui.Map;
import com.bradalor.map.ui.MapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomPlanMapActivity extends BaseActivity implements HCustomCardListAdapter.OnLogicCallBack {

    /**
     * Read from the extras; sent with both server calls and used as the Destination id when the
     * plan list opens.
     */
    private long destination_id;
    @InjectView(R.id.cardRV)
    public RecyclerView cardRecyclerView;
    @InjectView(R.id.topTabLayout)
    public View topTabLayout;
    @InjectView(R.id.bottomLayout)
    public LinearLayout bottomLayout;
    @InjectView(R.id.loadingView)
    public View loadingView;
    public HCustomCardListAdapter mCardAdapter;
    private MapFragment mapFragment;
    /**
     * Keyed by the result item itself; addMarkers clears and refills it, so it holds at most one
     * marker.
     */
    private HashMap<Object, MarkerWrap> planPointToMarkers = new HashMap<Object, MarkerWrap>();
    /**
     * Set by addMarkers and set back to null once the camera has moved to it.
     */
    private LatLng moveToPosition;
    /**
     * A value above 0 chooses the link-to-day branch in addCustomPoint; otherwise the plan list
     * opens.
     */
    private long day_id;
    private GoogleResultItem googleResultItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_map_act);
        ButterKnife.inject(this);
        // Registration is needed before addCustomPoint posts events, because the onEvent handlers
        // below are what close this activity.
        EventBus.getDefault().register(this);
        destination_id = getLongFromBundle("destination_id");
        day_id = getLongFromBundle("dayId");
        // If the extra is absent, googleResultItem stays null and addMarkers does nothing, so no
        // card or marker appears and loadingView keeps its layout visibility.
        if (isContainsKey("GoogleResultItem")) {
            googleResultItem = getIntent().getExtras().getParcelable("GoogleResultItem");
        }

        // Only the card strip is used here; the tab and bottom areas from the shared layout are
        // hidden.
        bottomLayout.setVisibility(View.GONE);
        topTabLayout.setVisibility(View.GONE);
        cardRecyclerView.setVisibility(View.VISIBLE);
        mCardAdapter = new HCustomCardListAdapter(this);
        mCardAdapter.setDisplayType(1);
        LinearLayoutManager cardLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        cardRecyclerView.setLayoutManager(cardLinearLayoutManager);
        // The transparent divider only adds R.dimen.divider of space between horizontally laid-out
        // cards.
        cardRecyclerView.addItemDecoration(new VerticalDividerItemDecoration.Builder(this)
                .color(Color.TRANSPARENT)
                .sizeResId(R.dimen.divider).build());
        cardRecyclerView.setAdapter(mCardAdapter);

        mapFragment = ((MapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap));
        mapFragment.getMap().setZoomControlsEnabled(false);
        mapFragment.getMap().setUseDefaultLocationFirst(false);
        mapFragment.getMap().setNeedShowInforWindow(false);
        mapFragment.getMap().setOnMarkerClickListener(new OnMarkerWrapClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                LogUtils.d("onMarkerClick");
                marker.hideInfoWindow();
                MarkerWrap mw = mapFragment.getMap().getMarkerWrap(marker);
                if (mw != null) {
                    // Any marker click ends in onMapMarkerClick, which brings the card strip back.
                    onMapMarkerClick(mw.getTag());
                }
                return false;
            }

            @Override
            public void onMarkerWrapClick(MarkerWrap mw) {
                LogUtils.d("onMarkerWrapClick");
                if (mw != null && mw.getPosition() != null) {
                    mapFragment.getMap().moveCameraPosition(mw.getPosition());
                    onMapMarkerClick(mw.getTag());
                }
            }
        });
        // A non-native map gets markers only after it reports it has loaded; a native map gets them
        // at once. The non-native work is posted through handler_ rather than run inside the map
        // callback.
        if (!mapFragment.getMap().isMapNative()) {
            mapFragment.getMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    handler_.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.d("Google Map Load Success!!!");
                            addMarkers();
                        }
                    });
                }
            });
        } else {
            addMarkers();
        }
    }

    /**
     * The tag is not used; this only undoes showTopCardView, which hides the strip.
     */
    private void onMapMarkerClick(Object tag) {
        cardRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing without a result item. Otherwise it clears the map and the marker table first,
     * so a repeated call does not stack markers. markersCount is fixed at 1, so setBestZoomLevel
     * always takes the fixed zoom branch.
     */
    private void addMarkers() {
        if (googleResultItem != null) {
            loadingView.setVisibility(View.GONE);
            List<GoogleResultItem> list = new ArrayList<GoogleResultItem>();
            list.add(googleResultItem);
            mCardAdapter.setPoints(list);
            Map map = mapFragment.getMap();
            map.clear();
            planPointToMarkers.clear();
            LatLngBounds.Builder builder = LatLngBounds.builder();
            int markersCount = 1;

            LatLng latlng = new LatLng(googleResultItem.geometry.location.lat, googleResultItem.geometry.location.lng);
            moveToPosition = latlng;
            // The builder is passed along so the bounds used for zooming can take in this point. A
            // null result skips tagging, but the camera still moves.
            MarkerWrap mw = PlanMapUtils.getMarkerWrap(map, builder, null, latlng, "", "", MapUtils.getEmptyWebMarker());
            if (mw != null) {
                mw.setInfoWindowClickable(true);
                // Tagging with the item lets the marker click handlers hand it to
                // onMapMarkerClick.
                mw.setTag(googleResultItem);
                planPointToMarkers.put(googleResultItem, mw);
            }
            // Exceptions from building the bounds or moving the camera are caught, so addMarkers
            // ends without error in that case.
            try {
                setBestZoomLevel(builder.build(), markersCount);
                if (moveToPosition != null) {
                    // With one point the bounds center is this same position, so this repeats the
                    // move made by setBestZoomLevel; the zoom set there is kept.
                    mapFragment.getMap().moveCameraPosition(moveToPosition);
                    moveToPosition = null;
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Centers on the bounds, then picks the zoom. The usable height leaves out two action bar
     * heights and one plan item height for the card strip. For example, 1920 px minus 2×168 minus
     * 300 gives 1284 px. That height is used only for the bounds-based zoom, when more than one
     * marker is given.
     */
    private void setBestZoomLevel(LatLngBounds bounds, int markersCount){
        if (bounds != null) {
            int width = this.getResources().getDisplayMetrics().widthPixels;
            int height = this.getResources().getDisplayMetrics().heightPixels
                    - getActionBarSize() * 2 - this.getResources().getDimensionPixelSize(R.dimen.plan_item_default_size);
            float zoomlevel = MapUtils.getZoomLevelInSizeFromLatLngBounds(width, height, bounds);
            mapFragment.getMap().moveCameraPosition(bounds.getCenter());
            // a single marker gets a fixed zoom instead of the bounds-based one
            mapFragment.getMap().setCameraZoomLevel(markersCount == 1 ? 12.0F : zoomlevel);
        }
    }

    /**
     * Adapter callback; the position is ignored and only the item is saved.
     */
    @Override
    public void addCustomToPlan(GoogleResultItem point,int position) {
        addCustomPoint(point);
    }

    /**
     * Whatever is passed in, the card strip is hidden.
     */
    @Override
    public void showTopCardView(boolean show) {
        cardRecyclerView.setVisibility(View.GONE);
    }

    private void addCustomPoint(final GoogleResultItem item) {
        showLoadingView();
        // Shows the loading view first. Each branch below that reads data.id hides it again before
        // posting events.
        PlanMapUtils.addGooglePointPoint(destination_id, day_id, item.name, item.geometry.location.lat, item.geometry.location.lng, new OnResponseCallBack() {
            @Override
            public void back(JSONObject jsonObject) {
                LogUtils.d("add addGooglePointPoint success");
                // On a null reply nothing further runs, including hiddenLoadingView.
                if (jsonObject != null) {
                    // Stays 0 until data.id is read; a reply without it stops here.
                    long inspirationId = 0;
                    try {
                        jsonObject = jsonObject.getJSONObject("data");
                        inspirationId = jsonObject.getLong("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hiddenLoadingView();
                        return;
                    }
                    // Both branches post UserWishListUpdate with the new id. Each branch also
                    // posts an event that this activity handles by calling finish.
                    if (day_id > 0) {
                        final long finalInspirationId = inspirationId;
                        PlanMapUtils.addNearByPoint(destination_id, day_id, finalInspirationId, new OnResponseCallBack() {
                            @Override
                            public void back(JSONObject jsonObject) {
                                hiddenLoadingView();
                                EventBus.getDefault().post(new UserWishListUpdate(finalInspirationId));
                                EventBus.getDefault().post(new BackToPlanMapActivity());
                            }
                        });
                    } else {
                        hiddenLoadingView();
                        EventBus.getDefault().post(new UserWishListUpdate(inspirationId));
                        // The plan list gets a Destination that carries only the id.
                        Destination d = new Destination();
                        d.id = destination_id;
                        ActivityController.openPlanListActivity(CustomPlanMapActivity.this, d, inspirationId);

                        EventBus.getDefault().post(new GoToPlanListActivity());
                    }
                }
            }
        });

    }

    /**
     * Three events lead to finish. Two of them, BackToPlanMapActivity and GoToPlanListActivity,
     * are posted by addCustomPoint itself, so saving a point closes this activity on either path.
     */
    public void onEvent(BackToRootActivity event) {
        finish();
    }
    public void onEvent(BackToPlanMapActivity event) {
        finish();
    }
    public void onEvent(GoToPlanListActivity event) {
        finish();
    }

}
