/*
 * Shows a trip plan on a map, with a horizontal list of days and points below it, a card strip for
 * the selected point, and a strip of distances between neighbouring list entries. getData fetches
 * a DestinationPlans object, fillData stores its days and removed points, and fillPlan or
 * fillDestination rebuilds the bottom list; addMarkers and createDistanceView then redraw the map
 * and distances from that list. Taps, tab switches, drags, candidate toggles and auto sort change
 * displayType, mapDisplayType, displayDayIndex and needReloadMap before running that path again.
 * Some of these actions send PUT requests and refill from the reply. mDataChanged makes a back
 * press post a PlanUpdateEvent.
 */
package com.bradalor.inspiration.activities.plan;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.manager.PlanManager;
import com.bradalor.inspiration.adapter.PlanNodeListAdapter;
import com.bradalor.inspiration.adapter.V2.HCardListAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.api.object.JSONRequest;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.model.V2.DestinationPlans;
import com.bradalor.inspiration.model.V2.PlanDay;
import com.bradalor.inspiration.model.V2.PlanDestination;
import com.bradalor.inspiration.model.V2.PlanPoint;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.model.event.PlanSortEvent;
import com.bradalor.inspiration.model.event.PlanUpdateEvent;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MapUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.utils.sharedpreferences.SharedPrefHelper;
import com.bradalor.inspiration.view.ItemClickSupport;
import com.bradalor.inspiration.view.SimpleDividerItemDecoration;
import com.bradalor.inspiration.view.gridview.helper.ItemTouchHelperAdapter;
import com.bradalor.inspiration.view.gridview.helper.ItemTouchHelperViewHolder;
import com.bradalor.map.model.MarkerOptionsWrap;
import com.bradalor.map.model.MarkerWrap;
import com.bradalor.map.model.OnMarkerWrapClickListener;
import com.bradalor.map.ui.LatLngUtils;
import com.bradalor.map.ui.Map;
import com.bradalor.map.ui.MapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanMapActivity extends BaseActivity implements HCardListAdapter.OnLogicCallBack {

    /**
     * Maps each bottom-list item (a PlanPoint or PlanDestination) to the marker drawn for it. It
     * is emptied and refilled on every addMarkers call, and onFooterViewItemTouched uses it to
     * centre the camera on a tapped item. Lookups go through the items' equals and hashCode.
     */
    HashMap<Object, MarkerWrap> nodeToMarkers = new HashMap<Object, MarkerWrap>();


    private RecyclerView cardRecyclerView;
    private HCardListAdapter mCardAdapter;

    /**
     * Starts from the saved preference. It is cleared and saved once the user taps auto sort.
     * getData also clears it in memory, without saving, when a response has fewer than five
     * points.
     */
    private boolean show_plan_map_sort_tip;
    private View autoSortView;
    private View sortTipView;
    private View destinationLayout;
    private View planLayout;
    private TextView planTabView;
    private TextView destinationTabView;
    private ImageView leftArrowView;
    private ImageView rightArrowView;
    private RecyclerView mBottomRecyclerView;
    private PlanNodeListAdapter mBottomAdapter;
    private HorizontalScrollView mDistanceScrollView;
    private MapFragment mapFragment;
    private View loadingView;
    private View tipView;
    private View tipLayout;
    private LinearLayout mDistanceContainer;

    /**
     * The current plan as received from the server. fillPlan writes index and title into it,
     * onDrop replaces it with convert2DayArray's result, and addOrRemovePoint removes points and
     * empty days from it.
     */
    private List<PlanDay> days;
    /**
     * Points taken out of the plan. fillData marks each one as a candidate, and they are drawn as
     * separate unnumbered markers outside any polyline.
     */
    private List<PlanPoint> removed_points;
    private long destination_id;
    /**
     * Set by every local or server-side edit so that onBackPressed can tell other screens to
     * refresh.
     */
    private boolean mDataChanged;

    /**
     * While true, the next setBestZoomLevel call fits the camera to the drawn markers and then
     * resets this flag. Redraws that leave it false keep the current camera.
     */
    private boolean needReloadMap = true;

    /**
     * Two separate value sets: MAP_DISPLAY_* selects what addMarkers draws, and MODEL_* selects
     * whether the bottom list holds days or destinations. MODEL_PLAN and MAP_DISPLAY_ALL share the
     * value 1 but are never compared with each other.
     */
    private static final int MAP_DISPLAY_ALL = 1;
    private static final int MAP_DISPLAY_DESTINATION = 2;
    private static final int MAP_DISPLAY_DAY = 3;
    private static final int MODEL_PLAN = 1;
    private static final int MODEL_DESTINATION = 2;


    private int displayType = MODEL_PLAN;
    private int mapDisplayType = MAP_DISPLAY_ALL;
    /**
     * Index into days of the day focused on the map; -1 means no day is focused. setDisPlayDay and
     * resetDisplayDay keep the adapter's selectedDayIndex in step with it.
     */
    private int displayDayIndex = -1;
    /**
     * The point whose related points the card strip shows. It is set by onPointSelected.
     */
    private PlanPoint selectedPoint;


    /**
     * Every marker from the last addMarkers call. The list is created once and then cleared on
     * each redraw.
     */
    private List<MarkerWrap> markers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_map_act);
        EventBus.getDefault().register(this);

        // A displayDayIndex above -1 makes the screen open focused on that day; see the check
        // after the adapter is created.
        destination_id = getLongFromBundle("destination_id");
        displayDayIndex = getIntFromBundle("displayDayIndex");

        mapFragment = (MapFragment)
                getSupportFragmentManager().findFragmentById(R.id.googleMap);

        loadingView = findView(R.id.loadingView);
        mDistanceScrollView = (HorizontalScrollView) findView(R.id.kmView);
        mBottomRecyclerView = (RecyclerView) findView(R.id.itemListView);
        tipView = findViewById(R.id.tipView);
        tipLayout = findView(R.id.tipLayout);
        cardRecyclerView = (RecyclerView) findView(R.id.cardRV);
        autoSortView = findView(R.id.autoSortView);
        sortTipView = findView(R.id.sortTipView);
        planLayout = findView(R.id.planLayout);
        destinationLayout = findView(R.id.destinationLayout);
        planTabView = (TextView) findView(R.id.planView);
        destinationTabView = (TextView) findView(R.id.destinationView);
        leftArrowView = (ImageView) findView(R.id.leftArrowView);
        rightArrowView = (ImageView) findView(R.id.rightArrowView);
        show_plan_map_sort_tip = getSharedPrefHelper().getBoolean(R.string.show_plan_map_sort_tip, true);
        // Kept hidden until getData has the point count needed to decide whether to show it.
        sortTipView.setVisibility(View.GONE);

        mDistanceContainer = (LinearLayout) findViewById(R.id.plan_map_distance_list_container);
        // Returning true consumes every touch, so the user cannot scroll the distance strip
        // directly. It only follows the bottom list through setScrollX.
        mDistanceScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mCardAdapter = new HCardListAdapter(this);
        LinearLayoutManager cardLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        cardRecyclerView.setLayoutManager(cardLinearLayoutManager);
        cardRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this, R.drawable.plan_node_item_space));
        cardRecyclerView.setAdapter(mCardAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mBottomRecyclerView.setLayoutManager(layoutManager);
        // Created with no content; fillPlan or fillDestination supplies the list later.
        mBottomAdapter = new PlanNodeListAdapter(this, null);


        // Focusing a day from the extras sets the map mode, and the adapter highlight, before any
        // data arrives, so the first fillPlan draws only that day and scrolls to its header.
        if (displayDayIndex > -1) {
            mapDisplayType = MAP_DISPLAY_DAY;
            mBottomAdapter.selectedDayIndex = displayDayIndex;
        }

        mBottomRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this, R.drawable.plan_node_item_space));
        mBottomRecyclerView.setAdapter(mBottomAdapter);
        mBottomRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Long-press dragging in the bottom list. The callback records the start and end positions
        // and reports them to onDrop when the item is released.
        ItemTouchHelper.Callback callback = new PlanItemTouchHelperCallback(mBottomAdapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mBottomRecyclerView);

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPrefHelper mPref = new SharedPrefHelper(getResources(), defaultSharedPreferences);

        // The map tip shows until the user taps it once. Tapping saves false, so it stays hidden
        // on later launches.
        boolean showMapTip = mPref.getBoolean(R.string.showMapTip, true);
        tipLayout.setVisibility(showMapTip ? View.VISIBLE : View.GONE);
        if (showMapTip) {
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipLayout.setVisibility(View.GONE);
                    mPref.applyBoolean(R.string.showMapTip, false);
                }
            });
        }

        // Keeps the distance strip's horizontal offset equal to the list's, so each distance label
        // stays lined up with the pair of items it measures.
        mBottomRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentDX += dx;
                mDistanceScrollView.setScrollX(mBottomRecyclerView.computeHorizontalScrollOffset());
            }
        });

        // A tap on a bottom-list item takes the same path as choosing that item on the map: centre
        // the camera, then select the item.
        ItemClickSupport.addTo(mBottomRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                Object object = mBottomAdapter.getItem(position);
                onFooterViewItemTouched(object);
            }
        });

        // Tapping auto sort hides the sort tip for good, then asks for confirmation because the
        // server-side reset replaces the current order.
        autoSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sortTipView.setVisibility(View.GONE);
                if (show_plan_map_sort_tip) {
                    show_plan_map_sort_tip = false;
                    getSharedPrefHelper().applyBoolean(R.string.show_plan_map_sort_tip, show_plan_map_sort_tip);
                }
                MaterialDialog.Builder builder = new MaterialDialog.Builder(PlanMapActivity.this)
                        .title("提示")
                        .content("按最短距离优化路线，这将重置行程")
                        .negativeText("取消")
                        .positiveText("优化");

                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // The explanatory dialog appears only the first time the user confirms.
                        // The preference is saved as false right after it is shown.
                        if (getSharedPrefHelper().getBoolean(R.string.show_plan_map_dialog_tip, true)) {

                            MaterialDialog.Builder innerBuilder = new MaterialDialog.Builder(PlanMapActivity.this)
                                    .canceledOnTouchOutside(false)
                                    .backgroundColorRes(R.color.tip_dialog_bg)
                                    .customView(R.layout.plan_map_dialog_tip, true);

                            final MaterialDialog innerDialog = innerBuilder.build();
                            View view = innerDialog.getCustomView();
                            if (view != null) {
                                view.findViewById(R.id.favButton).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        innerDialog.dismiss();
                                    }
                                });


                                view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        innerDialog.dismiss();
                                    }
                                });

                            }
                            innerDialog.show();
                            getSharedPrefHelper().applyBoolean(R.string.show_plan_map_dialog_tip, false);
                        }
                        // Runs whether or not the explanatory dialog was shown, so the reset
                        // request is sent while that dialog is still open.
                        autoSortPoints();
                    }
                });

                MaterialDialog dialog = builder.build();
                dialog.show();
            }
        });

        displayType = MODEL_PLAN;
        // Unlike the destination tab, this runs even when the plan tab is already active. It
        // clears any focused day and refits the camera to the whole plan.
        planLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDisplayDay();
                needReloadMap = true;
                displayType = MODEL_PLAN;
                mapDisplayType = MAP_DISPLAY_ALL;
                planTabView.setAlpha(1);
                leftArrowView.setVisibility(View.VISIBLE);
                destinationTabView.setAlpha(0.5f);
                rightArrowView.setVisibility(View.GONE);
                fillPlan(days);
                MobclickAgentUtil.onEvent("click_map_tab", "plan");
            }
        });

        destinationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores repeated taps on an active destination tab. fillDestination itself
                // switches the map to destination markers.
                if (displayType != MODEL_DESTINATION) {
                    needReloadMap = true;
                    displayType = MODEL_DESTINATION;
                    cardRecyclerView.setVisibility(View.GONE);
                    planTabView.setAlpha(0.5f);
                    leftArrowView.setVisibility(View.GONE);
                    destinationTabView.setAlpha(1);
                    rightArrowView.setVisibility(View.VISIBLE);
                    fillDestination(days);
                    MobclickAgentUtil.onEvent("click_map_tab", "destination");
                }
            }
        });


        // Zoom buttons, default-location centring and info windows are all turned off. Selections
        // are shown through the card strip instead.
        mapFragment.getMap().setZoomControlsEnabled(false);
        mapFragment.getMap().setUseDefaultLocationFirst(false);
        mapFragment.getMap().setNeedShowInforWindow(false);
        // Both callbacks lead to onMapMarkerClick with the marker's tag. onMarkerClick first finds
        // the wrap for a raw Marker, while onMarkerWrapClick already has the wrap and also centres
        // the camera on it.
        mapFragment.getMap().setOnMarkerClickListener(new OnMarkerWrapClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                LogUtils.d("onMarkerClick");
                marker.hideInfoWindow();
                MarkerWrap mw = mapFragment.getMap().getMarkerWrap(marker);
                if (mw != null) {
                    onMapMarkerClick(mw.getTag());
                }
                // Returning false leaves the marker's default click handling to the map.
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

        // On a non-native map, data loads once, after the map finishes loading. On a native map,
        // onResume loads data instead, so the plan reloads every time the screen comes back to the
        // front.
        if (!mapFragment.getMap().isMapNative()) {
            mapFragment.getMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    getData();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Only the back button posts the update. Finishing through a BackToRootActivity event does
        // not.
        if (mDataChanged) {
            EventBus.getDefault().post(new PlanUpdateEvent(destination_id));
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapFragment.getMap().isMapNative()) {
            getData();
        }
    }

    /**
     * Requests the whole plan for destination_id and, on success, passes it to fillData. The queue
     * tag includes the destination id. On failure only a toast appears, and the loading view stays
     * visible.
     */
    private void getData() {
        ObjectRequest<DestinationPlans> request = AppClientManager.getBigMapData(destination_id, new Response.Listener<DestinationPlans>() {
            @Override
            public void onResponse(DestinationPlans response) {
                // Once the tip flag is false, later responses never show the tip again. For
                // example, a plan of 4 points hides the tip and clears the flag for the rest of
                // this screen's life.
                if (show_plan_map_sort_tip) {
                    show_plan_map_sort_tip = response.getTotalPointCount() >= 5;
                    sortTipView.setVisibility(show_plan_map_sort_tip ? View.VISIBLE : View.GONE);
                }
                fillData(response);
            }
        }, new ObjectRequest.ObjectErrorListener<DestinationPlans>() {
            @Override
            public void onRequestError(VolleyError error, boolean cacheDelivered) {
                ToastUtil.show(R.string.network_error);
            }
        });
        AppClientManager.addToRequestQueue(request, "getBigMapData:" + destination_id);

    }

    /**
     * Resets the view to the whole plan and sets needReloadMap so the camera refits when the reply
     * arrives. It then PUTs destination_id to plans/reset.json and refills the screen from the
     * "data" object in the reply.
     */
    private void autoSortPoints() {
        try {
            resetDisplayDay();
            mapDisplayType = MAP_DISPLAY_ALL;
            needReloadMap = true;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("destination_id", destination_id);
            JSONRequest request = AppClientManager.doBaseRequest(Request.Method.PUT,
                    AppClientManager.BASE_V2 + "plans/reset.json",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtils.d("reset success");
                            try {
                                // The reply's "data" field is a JSON string, parsed into the same
                                // DestinationPlans shape that getData receives.
                                DestinationPlans data = GsonHelper.jsonToType(response.getString("data"), DestinationPlans.class);
                                fillData(data);
                                ToastUtil.show("行程已重置");
                                MobclickAgentUtil.onEvent("plan_sort", "map");

                            } catch (JSONException e) {

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtils.d("reset error");
                            ToastUtil.show(R.string.network_error);
                        }
                    }
            );
            AppClientManager.addToRequestQueue(request, "reset:" + destination_id);
        } catch (JSONException e) {

        }
        // Set as soon as the request is queued, whatever its outcome.
        mDataChanged = true;
    }

    /**
     * Only plan-point markers in the whole-plan or single-day view open the card strip.
     * Destination markers, tagged with a PlanDestination, do nothing here.
     */
    private void onMapMarkerClick(Object tag) {
        if (mapDisplayType == MAP_DISPLAY_DESTINATION) {
        } else if (mapDisplayType == MAP_DISPLAY_ALL || mapDisplayType == MAP_DISPLAY_DAY) {
            if (tag instanceof PlanPoint) {
                PlanPoint point = (PlanPoint) tag;
                onPointSelected(point);
            }
        }
    }

    /**
     * One-shot camera target. addMarkers moves the camera to it after fitting the bounds, then
     * clears it.
     */
    private LatLng moveToPosition;

    /**
     * Centres the camera on the item's marker when it has one, then acts on the item according to
     * the active tab. Destination items only get the camera move.
     */
    private void onFooterViewItemTouched(Object object) {

        MarkerWrap mw = nodeToMarkers.get(object);
        if (mw != null && mw.getPosition() != null) {
            mapFragment.getMap().moveCameraPosition(mw.getPosition());
        }

        if (displayType == MODEL_PLAN) {
            if (object instanceof PlanPoint) {
                PlanPoint point = (PlanPoint) object;
                onPointSelected(point);

                // While one day is focused, the list still shows every day, so the tapped point
                // may belong to another day. In that case the map returns to the whole plan and
                // recentres on that point. needReloadMap stays false, so the bounds are not
                // refitted.
                if (!(mapDisplayType == MAP_DISPLAY_ALL) && point.dayIndex != displayDayIndex) {
                    resetDisplayDay();
                    mBottomAdapter.notifyDataSetChanged();
                    mapDisplayType = MAP_DISPLAY_ALL;
                    moveToPosition = new LatLng(point.poi.lat, point.poi.lng);
                    addMarkers();
                }

            } else if (object instanceof PlanDay) {
                PlanDay day = (PlanDay) object;
                cardRecyclerView.setVisibility(View.GONE);
                // Tapping the header of the focused day toggles back to the whole plan. Tapping
                // any other header focuses that day. For example, with day index 1 focused,
                // tapping DAY2 (index 1) shows everything, while tapping DAY3 focuses index 2.
                if (mapDisplayType == MAP_DISPLAY_DAY && displayDayIndex == day.index) {
                    resetDisplayDay();
                    displayType = MODEL_PLAN;
                    mapDisplayType = MAP_DISPLAY_ALL;
                    needReloadMap = true;
                    fillPlan(days);
                } else {
                    // Only the markers and the highlight are redrawn here. The bottom list content
                    // stays the same, so fillPlan is not needed.
                    needReloadMap = true;
                    mapDisplayType = MAP_DISPLAY_DAY;
                    setDisPlayDay(day.index);
                    mBottomAdapter.notifyDataSetChanged();
                    addMarkers();
                }
            }
        } else if (displayType == MODEL_DESTINATION) {
        }
    }

    /**
     * Keeps the adapter's highlighted day the same as the day drawn on the map.
     */
    public void setDisPlayDay(int index) {
        displayDayIndex = index;
        if (mBottomAdapter != null) {
            mBottomAdapter.selectedDayIndex = displayDayIndex;
        }
    }

    private void resetDisplayDay() {
        displayDayIndex = -1;
        if (mBottomAdapter != null) {
            mBottomAdapter.selectedDayIndex = displayDayIndex;
        }
    }

    /**
     * A null item is ignored. Otherwise the card strip is filled with every plan or candidate
     * entry of the same place, with the chosen entry first, and scrolled back to its start.
     */
    private void onPointSelected(PlanPoint item) {
        if (item != null) {
            selectedPoint = item;
            List<PlanPoint> points = getRelatedPoints(item);
            mCardAdapter.setPoints(points);
            cardRecyclerView.scrollToPosition(0);
            cardRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collects every point whose poi.id matches the item's, first from the plan days and then from
     * removed_points. The entry with the item's own id is inserted at the front. For example, for
     * item id 7 at poi 3, with plan points 5 and 7 and removed point 9 all at poi 3, the list
     * grows [5], then [7,5], then [7,5,9].
     */
    private List<PlanPoint> getRelatedPoints(PlanPoint item) {
        List<PlanPoint> points = new ArrayList<PlanPoint>();
        if (item != null) {
            if (days != null) {
                for (PlanDay day : days) {
                    for (PlanPoint point : day.points) {
                        if (point.poi.id == item.poi.id) {
                            if (point.id == item.id) {
                                points.add(0, point);
                            } else {
                                points.add(point);
                            }
                        }
                    }
                }
            }
            if (removed_points != null) {
                for (PlanPoint point : removed_points) {
                    if (point.poi.id == item.poi.id) {
                        if (point.id == item.id) {
                            points.add(0, point);
                        } else {
                            points.add(point);
                        }
                    }
                }
            }
        }
        return points;
    }

    /**
     * Rebuilds the active tab from days and hides the cards. mapDisplayType is not changed, so a
     * focused day stays focused.
     */
    public void showAllPointView() {
        if (displayType == MODEL_PLAN) {
            fillPlan(days);
        } else {
            fillDestination(days);
        }
        cardRecyclerView.setVisibility(View.GONE);
    }

    /**
     * A null response is ignored and leaves the loading view visible. Otherwise the days and
     * removed points are replaced, and the active tab is rebuilt.
     */
    private void fillData(DestinationPlans response) {
        if (response != null) {
            removed_points = response.removed_points;
            if (removed_points != null) {
                // Flags removed points as candidates so that addOrRemovePoint's toggle moves them
                // back into the plan.
                for (PlanPoint point : removed_points) {
                    point.candidate = true;
                }
            }
            days = response.days;
            if (displayType == MODEL_PLAN) {
                fillPlan(days);
            } else {
                fillDestination(days);
            }
            cardRecyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
    }


    /**
     * Flattens days into one list, such as [DAY1, p, p, DAY2, p, p, p], and stamps day.index,
     * day.title, point.dayIndex and point.position. point.position is a running number across all
     * days, starting at 0. Single-day markers are labelled position + 1, so this must run before
     * addMarkers.
     */
    private void fillPlan(List<PlanDay> days) {
        if (days != null) {
            List<Object> data = new ArrayList<Object>();
            JSONArray pointsIds = new JSONArray();
            // position becomes the list index of the focused day's header, and totalCount counts
            // headers plus points so far. For example, with days of 2 and 3 points, DAY1 is at 0
            // and its points at 1 and 2, so DAY2's header lands at 3.
            int position = -1;
            int totalCount = 0;
            int pointIndex = 0;
            int count = days.size();
            for (int i = 0; i < count; i++) {
                PlanDay day = days.get(i);
                data.add(day);
                if (displayDayIndex == i) {
                    position = totalCount;
                }
                day.index = i;
                List<PlanPoint> points = day.points;
                JSONArray ids = new JSONArray();
                int pCount = points.size();
                for (int j = 0; j < pCount; j++) {
                    PlanPoint point = points.get(j);
                    point.position = (long) pointIndex;
                    point.dayIndex = i;
                    data.add(point);
                    ids.put(point.id);
                    pointIndex++;
                    totalCount++;
                }

                StringBuilder sb = new StringBuilder();
                sb.append("DAY").append(i + 1);
                day.title = sb.toString();
                pointsIds.put(ids);
                totalCount++;
            }
            // The adapter gets the flat list first, because addMarkers and createDistanceView both
            // read their items back from it.
            mBottomAdapter.setContentData(data);
            if (position >= 0) {
                mBottomRecyclerView.scrollToPosition(position);
            }
            // Draws according to the current mapDisplayType, which callers set before calling
            // fillPlan.
            addMarkers();
            createDistanceView();
            cardRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Groups consecutive points that share an activity destination id, across day boundaries. A
     * destination visited again later starts a new group. For example, destinations A, A, B, A
     * give the groups [A(2), B(1), A(1)].
     */
    private void fillDestination(List<PlanDay> days) {
        if (days != null) {
            List<Object> destinations = new ArrayList<Object>();
            PlanDestination destination = null;
            for (PlanDay day : days) {
                for (PlanPoint point : day.points) {
                    if (destination == null || destination.destination.id != point.inspiration_activity.destination.id) {
                        destination = new PlanDestination(point.inspiration_activity.destination);
                        destinations.add(destination);
                    }
                    destination.points.add(point);
                }
            }
            mBottomAdapter.setContentData(destinations);
            mapDisplayType = MAP_DISPLAY_DESTINATION;
            addMarkers();
            createDistanceView();
        }
    }

    /**
     * Builds one label for each neighbouring pair in the bottom list, so a list of n items gets n
     * - 1 labels. Only the first label has a left margin.
     */
    private void createDistanceView() {
        List<Object> list = mBottomAdapter.getContentData();
        mDistanceContainer.removeAllViews();
        if (list != null && list.size() != 0) {
            int padding = getResources().getDimensionPixelSize(R.dimen.default_big_big_padding);
            int count = list.size();
            for (int i = 0; i < count - 1; i++) {
                Object current = list.get(i);
                Object next = list.get(i + 1);
                // The container was emptied above, so this is always null and each pair gets a
                // newly inflated label.
                View distanceView = mDistanceContainer.getChildAt(i);
                if (distanceView == null) {
                    distanceView = getLayoutInflater().inflate(R.layout.distance_item_view, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );

                    layoutParams.leftMargin = i == 0 ? padding : 0;
                    distanceView.setLayoutParams(layoutParams);
                    mDistanceContainer.addView(distanceView);
                }
                TextView textView = (TextView) distanceView.findViewById(R.id.distanceView);
                if (current instanceof PlanPoint && next instanceof PlanPoint) {
                    PlanPoint currentPoint = (PlanPoint) current;
                    PlanPoint nextPoint = (PlanPoint) next;
                    // The distance is converted to kilometres. Values under 0.1 are shown as zero;
                    // for example, 80 m gives 0.08 and the label shows 0.
                    double distance = LatLngUtils.gps2m(currentPoint.poi.lat, currentPoint.poi.lng, nextPoint.poi.lat, nextPoint.poi.lng) / 1000.0;
                    if (distance >= 0.1) {
                        textView.setText(getString(R.string.around_poi_distance, distance));
                    } else {
                        textView.setText(getString(R.string.around_poi_distance, 0.0f));
                    }
                } else if (current instanceof PlanDestination && next instanceof PlanDestination) {
                    PlanDestination currentDestination = (PlanDestination) current;
                    PlanDestination nextDestination = (PlanDestination) next;

                    // A pair of destinations gets a label only when both have a location.
                    if (currentDestination.destination.hasLocation() && nextDestination.destination.hasLocation()) {
                        double distance = LatLngUtils.gps2m(currentDestination.destination.lat, currentDestination.destination.lng,
                                nextDestination.destination.lat, nextDestination.destination.lng) / 1000.0;
                        if (distance >= 0.1) {
                            textView.setText(getString(R.string.around_poi_distance, distance));
                        } else {
                            textView.setText(getString(R.string.around_poi_distance, 0.0f));
                        }
                    } else {
                        textView.setText(null);
                    }
                } else {
                    // A pair that mixes a day header and a point has an empty label, so no
                    // distance is shown across day boundaries.
                    textView.setText(null);
                }
            }
            // Matches the new strip to the list's current scroll, since no scroll event fires
            // after a rebuild.
            mDistanceScrollView.setScrollX(mBottomRecyclerView.computeHorizontalScrollOffset());
        }
    }


    /**
     * Clears the map and the marker bookkeeping, then draws markers and polylines for the current
     * mapDisplayType while collecting bounds. In the plan views it then adds candidate markers.
     * Last, it fits the camera, applies any pending moveToPosition, and adds the polylines.
     */
    private void addMarkers() {
        Map map = mapFragment.getMap();
        map.clear();

        if (markers != null) {
            markers.clear();
        } else {
            markers = new ArrayList<MarkerWrap>();
        }
        nodeToMarkers.clear();

        List<PolylineOptions> lines = new ArrayList<PolylineOptions>();
        LatLngBounds.Builder builder = LatLngBounds.builder();
        // Whole-plan view: each day header starts a new polyline, so days are drawn as separate
        // routes. Points are numbered 1, 2, 3… across the whole list.
        if (mapDisplayType == MAP_DISPLAY_ALL) {
            int index = 0;

            List<Object> list = mBottomAdapter.getContentData();
            PolylineOptions polylineOptions = null;

            int count = list.size();
            for (int i = 0; i < count; i++) {
                Object object = list.get(i);

                if (object instanceof PlanDay) {
                    polylineOptions = new PolylineOptions();
                    polylineOptions.color(0xccf9615e);
                    // The width is 2 dp on the native map and 2 raw pixels otherwise.
                    polylineOptions.width(TypedValue.applyDimension(mapFragment.getMap().isMapNative() ?
                                    TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_PX,
                            2, getResources().getDisplayMetrics()));
                    lines.add(polylineOptions);

                } else if (object instanceof PlanPoint) {
                    PlanPoint point = (PlanPoint) object;

                    LatLng latlng = new LatLng(point.poi.lat, point.poi.lng);

                    MarkerOptionsWrap mowPoint = new MarkerOptionsWrap();

                    MarkerOptions markerOptions = new MarkerOptions();
                    if (polylineOptions != null) {
                        polylineOptions.add(latlng);
                    }
                    builder.include(latlng);
                    index++;
                    // The native map gets a drawn bitmap with the number. Otherwise a web icon
                    // path is set on the wrap instead.
                    if (map.isMapNative()) {

                        Bitmap bm = MapUtils.getBitMapMarker(getResources(), R.drawable.icon_map_green_digit,
                                Integer.toString(index));
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bm));

                    } else {
                        mowPoint.setWebIconPath(MapUtils.getWebMarker(String.valueOf(index)));
                    }

                    markerOptions.position(latlng)
                            .title("")
                            .snippet("");

                    mowPoint.setOptions(markerOptions);
                    MarkerWrap mw = mapFragment.getMap().addMarker(mowPoint);
                    if (mw != null) {
                        mw.setInfoWindowClickable(true);
                        // The tag connects a marker click back to its PlanPoint through
                        // onMapMarkerClick.
                        mw.setTag(point);
                        nodeToMarkers.put(point, mw);
                        markers.add(mw);
                    }
                }
            }
        } else if (mapDisplayType == MAP_DISPLAY_DAY && displayDayIndex >= 0) {

            // Single-day view: one polyline through the focused day's points. Labels use the
            // global position + 1 from fillPlan, so for days of 2 and 3 points, DAY2's markers
            // read 3, 4 and 5, as in the whole-plan view.
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.color(0xfff1685e);
            polylineOptions.width(TypedValue.applyDimension(mapFragment.getMap().isMapNative() ?
                            TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_PX,
                    2, getResources().getDisplayMetrics()));
            lines.add(polylineOptions);
            try {
                List<PlanPoint> points = days.get(displayDayIndex).points;

                if (points != null) {
                    for (PlanPoint point : points) {
                        LatLng latlng = new LatLng(point.poi.lat, point.poi.lng);

                        MarkerOptionsWrap mowPoint = new MarkerOptionsWrap();

                        MarkerOptions markerOptions = new MarkerOptions();
                        builder.include(latlng);
                        polylineOptions.add(latlng);

                        if (map.isMapNative()) {
                            Bitmap bm = MapUtils.getBitMapMarker(getResources(), R.drawable.icon_map_green_digit,
                                    String.valueOf(point.position + 1));
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bm));
                        } else {
                            mowPoint.setWebIconPath(MapUtils.getWebMarker(String.valueOf(point.position + 1)));
                        }

                        markerOptions.position(latlng)
                                .title("")
                                .snippet("");

                        mowPoint.setOptions(markerOptions);
                        MarkerWrap mw = mapFragment.getMap().addMarker(mowPoint);
                        if (mw != null) {
                            mw.setInfoWindowClickable(true);
                            mw.setTag(point);
                            nodeToMarkers.put(point, mw);
                            markers.add(mw);
                        }
                    }
                }
            } catch (Exception e) {

            }
        } else if (mapDisplayType == MAP_DISPLAY_DESTINATION) {
            // Destination view: the bottom list must hold PlanDestination objects, as
            // fillDestination leaves it. A destination without a location is skipped and does not
            // use up a number.
            int index = 0;

            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.color(0xfff1685e);
            polylineOptions.width(TypedValue.applyDimension(mapFragment.getMap().isMapNative() ?
                            TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_PX,
                    2, getResources().getDisplayMetrics()));
            lines.add(polylineOptions);

            List<Object> list = mBottomAdapter.getContentData();

            int count = list.size();
            for (int i = 0; i < count; i++) {
                PlanDestination destination = (PlanDestination) list.get(i);
                LatLng latlng = destination.destination.location();
                MarkerOptionsWrap mowPoint = null;
                if (latlng != null) {
                    mowPoint = new MarkerOptionsWrap();

                    MarkerOptions markerOptions = new MarkerOptions();
                    polylineOptions.add(latlng);
                    builder.include(latlng);
                    index++;

                    if (map.isMapNative()) {
                        Bitmap bm = MapUtils.getBitMapMarker(getResources(), R.drawable.icon_map_green_digit,
                                Integer.toString(index));
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bm));
                    } else {
                        mowPoint.setWebIconPath(MapUtils.getWebMarker(String.valueOf(index)));
                    }

                    markerOptions.position(latlng)
                            .title("")
                            .snippet("");

                    mowPoint.setOptions(markerOptions);
                    MarkerWrap mw = mapFragment.getMap().addMarker(mowPoint);
                    if (mw != null) {
                        mw.setInfoWindowClickable(true);
                        mw.setTag(destination);
                        nodeToMarkers.put(destination, mw);
                        markers.add(mw);
                    }
                }
            }
        }

        // Candidate points get a separate icon, no number and no polyline, and appear in both plan
        // views but not the destination view.
        if (mapDisplayType != MAP_DISPLAY_DESTINATION && removed_points != null) {
            for (PlanPoint point : removed_points) {
                LatLng latlng = new LatLng(point.poi.lat, point.poi.lng);
                MarkerOptionsWrap mowPoint = new MarkerOptionsWrap();
                MarkerOptions markerOptions = new MarkerOptions();
                if (map.isMapNative()) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_red_digit));
                } else {
                    mowPoint.setWebIconPath(MapUtils.getMapRedMarkerWebIconPath());
                }

                markerOptions.position(latlng)
                        .title("")
                        .snippet("");

                mowPoint.setOptions(markerOptions);
                MarkerWrap mw = mapFragment.getMap().addMarker(mowPoint);
                mw.setInfoWindowClickable(true);
                mw.setTag(point);
                nodeToMarkers.put(point, mw);
                markers.add(mw);
            }
        }
        try {
            // LatLngBounds.Builder.build throws when no position was included. In that case the
            // catch skips the camera move and the polylines, and moveToPosition stays set for the
            // next call.
            setBestZoomLevel(builder.build());
            if (moveToPosition != null) {
                mapFragment.getMap().moveCameraPosition(moveToPosition);
                moveToPosition = null;
            }
            // Polylines are added only after the camera move, once every point of every line has
            // been collected.
            for (PolylineOptions item : lines) {
                mapFragment.getMap().addPolyline(item);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Acts only while needReloadMap is true, and clears it right away, even when the move is
     * deferred.
     */
    private void setBestZoomLevel(final LatLngBounds bounds) {
        if (bounds != null) {
            if (mapFragment.getMap().isMapNative()) {
                if (needReloadMap) {
                    final View mapView = mapFragment.getView();
                    // The native map fits the bounds with 100 padding once the map view has a
                    // width. Before its first layout, the move waits for a one-time global layout
                    // listener.
                    if (mapView != null && mapView.getWidth() > 0) {
                        mapFragment.getMap().moveCameraPosition(bounds, 100);
                    } else if (mapView != null && mapView.getViewTreeObserver().isAlive()) {

                        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @SuppressWarnings("deprecation")
                            @SuppressLint("NewApi")
                            // We check which build version we are using.
                            @Override
                            public void onGlobalLayout() {

                                // Below API 16 only the older, deprecated remover exists. The
                                // listener removes itself so the move happens just once.
                                if (Build.VERSION.SDK_INT < 16) {
                                    mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } else {
                                    mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                                mapFragment.getMap().moveCameraPosition(bounds, 100);
                            }
                        });
                    }

                    needReloadMap = false;
                }
            } else {
                // For the non-native map, the zoom is worked out from an estimated visible area.
                // That area is the screen width by the screen height, minus two action-bar heights
                // and one plan item height. The camera is then centred on the bounds.
                if (needReloadMap) {
                    int width = getResources().getDisplayMetrics().widthPixels;
                    int height = getResources().getDisplayMetrics().heightPixels -
                            getActionBarSize() * 2 - getResources().getDimensionPixelSize(R.dimen.plan_item_default_size);
                    float zoomLevel = MapUtils.getZoomLevelInSizeFromLatLngBounds(width, height, bounds);
                    mapFragment.getMap().moveCameraPosition(bounds.getCenter());
                    mapFragment.getMap().setCameraZoomLevel(zoomLevel);
                    needReloadMap = false;
                }
            }
        }
    }

    /**
     * Called from the card adapter when a card's candidate control is used; toggles that point
     * between the plan and the candidates.
     */
    @Override
    public void onCandidate(PlanPoint point, int position) {
        addOrRemovePoint(point);
        MobclickAgentUtil.onEvent("set_plan_point_candidate", "map");
    }


    /**
     * Rebuilds the day list from the bottom list after a drag. Each day header gets a fresh points
     * list, filled with the points that follow it until the next header. Days left empty are
     * dropped. In destination mode it returns null.
     */
    private List<PlanDay> convert2DayArray() {

        List<PlanDay> days = null;
        if (displayType != MODEL_PLAN) {

        } else {
            List<Object> data = mBottomAdapter.getContentData();

            int count = data.size();
            days = new ArrayList<PlanDay>();
            PlanDay currentDay = null;
            for (int i = 0; i < count; i++) {
                Object object = data.get(i);
                if (object instanceof PlanDay) {
                    currentDay = (PlanDay) object;
                    currentDay.points = new ArrayList<PlanPoint>();
                    days.add(currentDay);
                } else {
                    assert currentDay != null;
                    currentDay.points.add((PlanPoint) object);
                }
            }

            Iterator<PlanDay> it = days.iterator();
            while (it.hasNext()) {
                PlanDay day = it.next();

                if (day.points.size() == 0) {
                    it.remove();
                }
            }
        }
        return days;
    }

    /**
     * By the time this runs, the adapter has already moved the dragged item to mTo. The new order
     * is sent to the server, and the local view is rebuilt from the list without waiting for a
     * reply. mFrom is only logged.
     */
    public void onDrop(Integer mFrom, Integer mTo) {
        LogUtils.d("onDrop+" + mFrom + "____" + mTo);
        mDataChanged = true;
        if (displayType == MODEL_PLAN) {
            MobclickAgentUtil.onEvent("move_plan_point", "map");
            PlanPoint point = (PlanPoint) mBottomAdapter.getContentData().get(mTo);
            moveToPosition = point.poi.location();
            long point_id = point.id;
            long after_point_id = 0;
            long day_id = 0;
            // Scans back from the drop position. The nearest earlier point becomes after_point_id;
            // if a day header comes first, the point goes to the start of that day. For example,
            // for [DAY1, A, DAY2, C, B] with C dropped at 3, the scan meets DAY2 and sends day_id
            // = DAY2.id with after_point_id 0.
            for (int i = mTo - 1; i >= 0; i--) {
                Object object = mBottomAdapter.getItem(i);
                if (object instanceof PlanPoint) {
                    PlanPoint item = (PlanPoint) object;
                    after_point_id = item.id;
                    break;
                } else if (object instanceof PlanDay) {
                    PlanDay day = (PlanDay) object;
                    day_id = day.id;
                    break;
                }
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("destination_id", destination_id);
                jsonObject.put("point_id", point_id);
                jsonObject.put("after_point_id", after_point_id);
                jsonObject.put("day_id", day_id);
                PlanManager.movePoint(jsonObject);
            } catch (JSONException e) {
            }
            // Rebuilding from the list and refilling renumbers positions and day indexes so they
            // match the new order.
            days = convert2DayArray();
            fillPlan(days);
        } else {
            MobclickAgentUtil.onEvent("move_destination");
            // Destination mode: every point of the dragged group is sent as one comma-joined id
            // list. The group is placed after the last point of the group just before it, or
            // after_point_id 0 when there is none. The screen is refilled from the server's reply.
            PlanDestination planDestination = (PlanDestination) mBottomAdapter.getItem(mTo);
            moveToPosition = planDestination.destination.location();
            List<Long> ids = new ArrayList<Long>();
            for (PlanPoint point : planDestination.points) {
                ids.add(point.id);
            }
            long after_point_id = 0;
            PlanDestination tmdDestination = (PlanDestination) mBottomAdapter.getItem(mTo - 1);
            if (tmdDestination != null && tmdDestination.points != null && tmdDestination.points.size() > 0) {
                after_point_id = tmdDestination.points.get(tmdDestination.points.size() - 1).id;
            }

            try {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("destination_id", destination_id);
                jsonObject.put("point_ids", TextUtils.join(",", ids));
                jsonObject.put("after_point_id", after_point_id);

                JSONRequest request = AppClientManager.doBaseRequest(Request.Method.PUT,
                        AppClientManager.BASE_V2 + "plans/move_points.json",
                        jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                LogUtils.d("sort destination success");

                                try {
                                    DestinationPlans data = GsonHelper.jsonToType(response.getString("data"), DestinationPlans.class);
                                    fillData(data);
                                } catch (JSONException e) {

                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LogUtils.d("sort destination error");
                            }
                        }
                );
                AppClientManager.addToRequestQueue(request, "sort:" + destination_id);
            } catch (JSONException e) {

            }
        }


    }

    /**
     * Flips the point's candidate flag and recentres on it. A point that becomes a candidate is
     * removed from its day, saved through plans/move.json, and the view is rebuilt at once. A
     * point leaving the candidates is sent to plans/add.json, and the screen waits for the reply's
     * full plan.
     */
    private void addOrRemovePoint(PlanPoint point) {
        cardRecyclerView.setVisibility(View.GONE);
        mDataChanged = true;
        // Toggle the point between the plan and the candidate list
        point.candidate = !point.candidate;
        if (point.poi != null) {
            moveToPosition = point.poi.location();
        }
        if (point.candidate) {
            try {
                if (days != null) {
                    for (PlanDay day : days) {
                        // indexOf relies on the point's equality. Only the first day holding the
                        // point loses it.
                        int index = day.points.indexOf(point);
                        if (index != -1) {
                            day.points.remove(index);
                            break;
                        }
                    }
                }
                if (removed_points == null) {
                    removed_points = new ArrayList<PlanPoint>();
                }
                removed_points.add(point);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("destination_id", destination_id);
                jsonObject.put("point_id", point.id);
                // The "candidate" day value moves the point out of the plan on the server. The
                // reply is only logged.
                jsonObject.put("day", "candidate");

                JSONRequest request = AppClientManager.doBaseRequest(Request.Method.PUT,
                        AppClientManager.BASE_V2 + "plans/move.json",
                        jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                LogUtils.d("move point to candidate success");
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LogUtils.d("move point to candidate error");
                            }
                        }
                );
                AppClientManager.addToRequestQueue(request, "move_point_to_candidate" + point.id);

                // Drops days left empty and keeps the focus on the same day. If the emptied day
                // was focused, the map returns to the whole plan. If it came before the focused
                // day, the index moves down by one; for example, focused index 3 becomes 2 when
                // day 1 empties.
                if (days != null) {
                    Iterator<PlanDay> it = days.iterator();
                    while (it.hasNext()) {
                        PlanDay day = it.next();
                        if (day.points == null || day.points.size() == 0) {
                            if (day.index == displayDayIndex) {
                                resetDisplayDay();
                                mapDisplayType = MAP_DISPLAY_ALL;
                                needReloadMap = true;
                            } else if (day.index < displayDayIndex) {
                                setDisPlayDay(displayDayIndex - 1);
                            }
                            it.remove();
                        }
                    }
                }
                // fillPlan renumbers day indexes after the removal, so the adjusted
                // displayDayIndex matches them again.
                showAllPointView();
                cardRecyclerView.setVisibility(View.GONE);
            } catch (JSONException e) {

            }
        } else {
            // The point stays in removed_points locally until the server's reply replaces the
            // whole plan through fillData.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("destination_id", destination_id);
                jsonObject.put("point_id", point.id);

                JSONRequest request = AppClientManager.doBaseRequest(Request.Method.PUT,
                        AppClientManager.BASE_V2 + "plans/add.json",
                        jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                LogUtils.d("add point success");
                                try {
                                    DestinationPlans data = GsonHelper.jsonToType(response.getString("data"), DestinationPlans.class);
                                    fillData(data);
                                } catch (JSONException e) {

                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LogUtils.d("add point error");
                            }
                        }
                );
                AppClientManager.addToRequestQueue(request, "add_point" + point.id);
            } catch (JSONException e) {

            }
        }
    }


    /**
     * Drag handling for the bottom list: long press only, no swipes. The first source position and
     * the latest target of a drag are kept, and onDrop gets them once when the item is released.
     */
    public class PlanItemTouchHelperCallback extends ItemTouchHelper.Callback {

        public static final float ALPHA_FULL = 1.0f;

        private final ItemTouchHelperAdapter mAdapter;

        private Integer mFrom = null;
        private Integer mTo = null;

        public PlanItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            // The holder decides whether it can be picked up at all; a holder that can't gets no
            // movement flags.
            if (!itemViewHolder.canDrag()) {
                return makeMovementFlags(0, 0);
            }
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) target;
            // The target holder can refuse drops; otherwise the default check applies.
            if (!itemViewHolder.canDropOver()) {
                return false;
            }
            return super.canDropOver(recyclerView, current, target);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Items swap only with items of the same view type.
            if (source.getItemViewType() != target.getItemViewType()) {
                return false;
            }

            // mFrom keeps the drag's first position while mTo follows each step. For example,
            // moving from 4 to 3 and then to 2 leaves mFrom 4 and mTo 2, and clearView then calls
            // onDrop(4, 2).
            if (mFrom == null) {
                mFrom = source.getAdapterPosition();
            }
            mTo = target.getAdapterPosition();


            // 回调adapter的onItemMove方法
            mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        /**
         * Swipe flags are 0, so the helper does not start swipes that would reach this.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // 回调adapter的onItemDismiss方法
            mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // Fade out the view as it is swiped out of the parent's bounds
                final float alpha = ALPHA_FULL - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
                // The view fades in proportion to the swipe distance. For example, a 200 px wide
                // item swiped 50 px gets alpha 0.75.
                viewHolder.itemView.setAlpha(alpha);
                viewHolder.itemView.setTranslationX(dX);
            } else {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // A picked-up item grows to 1.2 times its size over 200 ms, and its holder is told it
            // was selected.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                if (viewHolder instanceof ItemTouchHelperViewHolder) {
                    ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                    ViewCompat.animate(viewHolder.itemView).scaleX(1.2f).scaleY(1.2f).setDuration(200).start();
                    itemViewHolder.onItemSelected();
                }
            }

            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Restores full opacity and normal size. onDrop runs only when onMove ran during this
            // drag, so a long press without movement sends nothing. Both positions are reset for
            // the next drag.
            super.clearView(recyclerView, viewHolder);

            viewHolder.itemView.setAlpha(ALPHA_FULL);
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                // Tell the view holder it's time to restore the idle state
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemClear();
                ViewCompat.animate(viewHolder.itemView).scaleX(1.0f).scaleY(1.0f).setDuration(200).start();

                if (mFrom != null && mTo != null) {
                    onDrop(mFrom, mTo);
                }
                mTo = null;
                mFrom = null;
            }
        }
    }


    private int currentDX;

    /**
     * EventBus delivers PlanSortEvent here. Only an event for this screen's destination reloads
     * the plan, followed by a toast.
     */
    public void onEvent(PlanSortEvent event) {
        if (destination_id == event.destination_id) {
            getData();
            ToastUtil.show("行程已重新排序");
        }
    }

    /**
     * Closes the screen when EventBus delivers this event. No PlanUpdateEvent is posted on this
     * path.
     */
    public void onEvent(BackToRootActivity event) {
        finish();
    }

}
