/*
 * Shows a travel plan on a map, with a horizontal list of days and points under it, a row of
 * distance labels that follows that list, and a horizontal card strip for points related to the
 * one the user picked. Data comes from the server through getData, or from intent extras when only
 * days or destinations are passed in, which sets justShowPoint. fillData stores days and
 * destinationMap, then fillCustomDays picks fillPlan or fillDestination; these fill the bottom
 * adapter, and addMarkers and createDistanceView then read that adapter's content back to draw
 * markers, route lines and labels. displayType picks the list mode, mapDisplayType the map mode,
 * displayDayIndex the selected day (-1 for none), and needReloadMap and needResetTopTab decide
 * whether the next marker pass recenters the camera and clears the nearby tabs. Edits such as
 * drags, candidate toggles, auto sort and nearby additions set mDataChanged, which triggers a
 * PlanUpdateEvent on back and a reload on restart.
 */
package com.bradalor.inspiration.activities.v2.plan;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.PlanNodeListAdapter;
import com.bradalor.inspiration.adapter.V2.HCardListAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.manager.PlanMapManager;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.destination.InspirationCategory;
import com.bradalor.inspiration.model.V2.plan.MapNameless;
import com.bradalor.inspiration.model.V2.plan.PlanDay;
import com.bradalor.inspiration.model.V2.plan.PlanMapModel;
import com.bradalor.inspiration.model.V2.plan.PlanPoint;
import com.bradalor.inspiration.model.V2.plan.RecommendPoints;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.model.event.PlanSortEvent;
import com.bradalor.inspiration.model.event.PlanUpdateEvent;
import com.bradalor.inspiration.model.event.UserWishListUpdate;
import com.bradalor.inspiration.ui.PlanMapTopTab;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MapUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.view.ItemClickSupport;
import com.bradalor.inspiration.view.SimpleDividerItemDecoration;
import com.bradalor.inspiration.view.gridview.helper.ItemTouchHelperAdapter;
import com.bradalor.inspiration.view.gridview.helper.ItemTouchHelperViewHolder;
import com.bradalor.map.model.MarkerWrap;
import com.bradalor.map.model.OnInfoWindowWrapClickListener;
import com.bradalor.map.model.OnMarkerWrapClickListener;
import com.bradalor.map.ui.Map;
import com.bradalor.map.ui.MapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the card strip's callbacks (onCandidate, addNearbyToPlan, openCardDetail,
 * showTopCardView), so card actions come back here to edit the plan.
 */
public class PlanMapActivity extends BaseActivity implements HCardListAdapter.OnLogicCallBack {

    /**
     * Values for displayType: the bottom list shows days with their points, or one entry per
     * destination.
     */
    private final static int MODEL_PLAN=1;
    private final static int MODEL_DESTINATION=2;

    /**
     * Values for mapDisplayType. Several checks compare mapDisplayType with MODEL_PLAN and
     * MODEL_DESTINATION, which hold the same values 1 and 2 as MAP_DISPLAY_ALL and
     * MAP_DISPLAY_DESTINATION, so either name selects the same branch.
     */
    private final static int MAP_DISPLAY_ALL=1;
    private final static int MAP_DISPLAY_DESTINATION=2;
    private final static int MAP_DISPLAY_DAY=3;

    private MapFragment mapFragment;
    @InjectView(R.id.cardRV)
    public RecyclerView cardRecyclerView;
    public PlanNodeListAdapter mBottomAdapter;
    @InjectView(R.id.plan_map_distance_list_container)
    public LinearLayout mDistanceContainer;
    @InjectView(R.id.itemListView)
    public RecyclerView mBottomRecyclerView;
    @InjectView(R.id.kmView)
    public HorizontalScrollView mDistanceScrollView;
    /**
     * Maps each list object drawn on the map (a PlanPoint, or a PlanDay in destination mode) to
     * its marker; addMarkers clears and refills it on every pass, and list taps use it to find the
     * marker to move to.
     */
    private HashMap<Object, MarkerWrap> planPointToMarkers = new HashMap<Object, MarkerWrap>();
    /**
     * Markers for recommended nearby sights and foods, keyed by their PlanPoint; onPointSelected
     * checks these keys to tell a nearby point from a plan point, and removeNearByPoint removes
     * their markers.
     */
    private HashMap<Object, MarkerWrap> nearSightsToMarkers = new HashMap<Object, MarkerWrap>();
    private HashMap<Object, MarkerWrap> nearFoodToMarkers = new HashMap<Object, MarkerWrap>();
    /**
     * Plan id read from the extras; it is passed to PlanMapManager and to every server call made
     * from this screen.
     */
    private long destination_id;
    @InjectView(R.id.loadingView)
    public View loadingView;
    @InjectView(R.id.planView)
    public TextView planTabView;
    @InjectView(R.id.destinationView)
    public TextView destinationTabView;
    @InjectView(R.id.leftArrowView)
    public ImageView leftArrowView;
    @InjectView(R.id.rightArrowView)
    public ImageView rightArrowView;
    private int displayType=MODEL_PLAN;
    private int mapDisplayType=MODEL_PLAN;
    /**
     * Set by any edit; once set, onBackPressed posts a PlanUpdateEvent and onRestart reloads from
     * the server.
     */
    private boolean mDataChanged;
    @InjectView(R.id.sortTipView)
    public View sortTipView;
    /**
     * Index into days of the day shown on its own, or -1 when no day is selected; setDisPlayDay
     * and resetDisplayDay keep the adapter's highlight equal to it.
     */
    private int displayDayIndex=-1;
    /**
     * setBestZoomLevel only moves and zooms the camera while this is true and then clears it, so
     * redraws that do not set it again keep the camera where the user left it.
     */
    private boolean needReloadMap =true;
    /**
     * resetTopTabViews clears the nearby tab selections and mRecommendPoints unless
     * standByCurrentView has set this to false, and then sets it back to true, so one call to
     * standByCurrentView protects the tabs for one marker pass only.
     */
    private boolean needResetTopTab =true;
    @InjectView(R.id.sortLayout)
    public View sortLayout;
    @InjectView(R.id.autoSortView)
    public View autoSortView;

    /**
     * True when the days or destinations come in the extras; in this mode there is no server load,
     * no dragging and no sorting.
     */
    private boolean justShowPoint =false;
    private boolean mixed;
    /**
     * One-shot camera target: addMarkers moves the camera there after zooming and then sets it
     * back to null.
     */
    private LatLng moveToPosition;
    private boolean onlyDisplayDestination;
    /**
     * Keyed by destination id and filled only by fillData, so showInspirations does nothing until
     * server data has arrived.
     */
    public HashMap<Long, MapNameless> destinationMap;
    @InjectView(R.id.planLayout)
    public View planLayout;
    @InjectView(R.id.destinationLayout)
    public View destinationLayout;
    @InjectView(R.id.checkView)
    public View checkView;
    @InjectView(R.id.topTabLayout)
    public View topTabLayout;
    @InjectView(R.id.customAddView)
    public View customAddView;
    @InjectView(R.id.sceneryView)
    public PlanMapTopTab sceneryView;
    @InjectView(R.id.foodView)
    public PlanMapTopTab foodView;
    private RecommendPoints mRecommendPoints;
    private boolean show_plan_map_sort_tip;
    private List<PlanDay> days;
    private int bottomViewScrollToIndex;

    /**
     * True only in editable mode with a day selected and the map in day mode; for example
     * justShowPoint false, displayDayIndex 2 and mapDisplayType 3 give true, while displayDayIndex
     * -1 gives false.
     */
    private boolean isSingleDayMode(){
        return !justShowPoint && displayDayIndex>=0&&mapDisplayType==MAP_DISPLAY_DAY;
    }

    private void checkNeedDisplaySortLayout(){
        // The auto-sort control is hidden for plans the server marks as mixed, in view-only mode,
        // and while one day is shown.
        sortLayout.setVisibility(!mixed && !justShowPoint && !isSingleDayMode()?View.VISIBLE:View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.inject must follow setContentView, since the views it binds are looked up in
        // that layout.
        setContentView(R.layout.plan_map_act);
        ButterKnife.inject(this);
        // Registering lets the onEvent methods below receive plan sort, wish list and back-to-root
        // events.
        EventBus.getDefault().register(this);
        displayType = MODEL_PLAN;
        if (isContainsKey("displayType")) {
            displayType = getIntFromBundle("displayType");
        }
        destination_id = getLongFromBundle(
                "destination_id");
        displayDayIndex = getIntFromBundle("displayDayIndex");
        PlanMapManager.getInstance().setCurrentPlanId(destination_id);
        // Passing days turns the screen into a view-only plan map; the days are drawn as given and
        // not fetched.
        if (isContainsKey("days")) {
            days = extras_.getParcelableArrayList("days");
            justShowPoint = true;
            destinationTabView.setText("城市行程");
        }
        // This check runs after the days check, so when both extras are present the destinations
        // list replaces days and the screen shows destinations only.
        if(isContainsKey("destinations")){
            days = extras_.getParcelableArrayList("destinations");
            bottomViewScrollToIndex = getIntFromBundle("bottomViewScrollToIndex");
            justShowPoint = true;
            displayType = MODEL_DESTINATION;
            onlyDisplayDestination = true;
        }
        if(isContainsKey("moveToPosition")){
            moveToPosition = extras_.getParcelable("moveToPosition");
        }
        mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap);
        show_plan_map_sort_tip = getSharedPrefHelper().getBoolean(R.string.show_plan_map_sort_tip,true);
        sortTipView.setVisibility(View.GONE);
        // Returning true consumes every touch, so the user cannot scroll the distance row
        // directly; it only follows the bottom list through the scroll listener below.
        mDistanceScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mCardAdapter = new HCardListAdapter(this);
        // Card display type 2 is used whenever justShowPoint is set, and 1 for plan points
        // otherwise; onPointSelected also uses 3 for nearby sights and 4 for nearby food.
        mCardAdapter.setDisplayType(justShowPoint?2:1);
        LinearLayoutManager cardLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        cardRecyclerView.setLayoutManager(cardLinearLayoutManager);
        cardRecyclerView.addItemDecoration(new VerticalDividerItemDecoration.Builder(this).color(Color.TRANSPARENT).sizeResId(R.dimen.divider).build());
        cardRecyclerView.setAdapter(mCardAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
        mBottomRecyclerView.setLayoutManager(layoutManager);
        mBottomAdapter = new PlanNodeListAdapter(this,null);
        // The adapter gets the same HashSet instance, so toggles made by addOrRemoveCardId are
        // visible to it without another call.
        mBottomAdapter.cardIds = cardIds;
        // A day index passed in the extras starts the map in single-day mode with that day
        // highlighted.
        if(displayDayIndex>-1){
            mapDisplayType = MAP_DISPLAY_DAY;
            mBottomAdapter.selectedDayIndex=displayDayIndex;
        }
        if(onlyDisplayDestination){
            checkView.setVisibility(View.GONE);
        }
        mBottomRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this,R.drawable.plan_node_item_space));
        mBottomRecyclerView.setAdapter(mBottomAdapter);
        mBottomRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Long-press dragging in the bottom list goes through PlanItemTouchHelperCallback, which
        // calls onDrop when a drag ends.
        ItemTouchHelper.Callback callback = new PlanItemTouchHelperCallback(mBottomAdapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mBottomRecyclerView);
        initTopTabs();
        boolean showMapTip = getSharedPrefHelper().getBoolean(R.string.showMapTip, true);
        // The map tip stays visible until the user taps it, and the dismissal is stored in shared
        // preferences so it does not come back.
        tipLayout.setVisibility(showMapTip?View.VISIBLE:View.GONE);
        if(showMapTip){
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipLayout.setVisibility(View.GONE);
                    getSharedPrefHelper().applyBoolean(R.string.showMapTip, false);
                }
            });
        }

        // View-only mode hides the auto-sort control and both tips, even if their preferences
        // would show them.
        if(justShowPoint){
            autoSortView.setVisibility(View.GONE);
            tipLayout.setVisibility(View.GONE);
            sortTipView.setVisibility(View.GONE);
        }

        mBottomRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Copies the list's horizontal scroll offset in pixels to the distance row, so the
                // labels scroll together with the items.
                mDistanceScrollView.setScrollX(mBottomRecyclerView.computeHorizontalScrollOffset());

            }
        });

        ItemClickSupport.addTo(mBottomRecyclerView)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        Object object = mBottomAdapter.getItem(position);
                        onFooterViewItemTouched(object);
                    }
                });
        // Tapping auto-sort hides the sort tip and stores that it was seen, then asks for
        // confirmation, because sorting by distance resets the plan.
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
                        .content("按最短距离优化路线，这将重置行程").negativeText("取消").positiveText("优化");
                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // The extra tip dialog appears only the first time; the preference is
                        // cleared right after it is shown, and autoSortPoints runs whether or not
                        // the tip was shown.
                        if(getSharedPrefHelper().getBoolean(R.string.show_plan_map_dialog_tip,true)) {
                            MaterialDialog.Builder innerBuilder = new MaterialDialog.Builder(PlanMapActivity.this)
                                    .canceledOnTouchOutside(false)
                                    .backgroundColorRes(R.color.tip_dialog_bg).customView(R.layout.plan_map_dialog_tip, true);
                            final MaterialDialog innerDialog = innerBuilder.build();
                            View view = innerDialog.getCustomView();
                            if (view != null) {
                                View favButton = view.findViewById(R.id.favButton);
                                favButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        innerDialog.dismiss();
                                    }
                                });
                                View closeButton = view.findViewById(R.id.close);
                                closeButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        innerDialog.dismiss();
                                    }
                                });
                            }
                            innerDialog.show();
                            getSharedPrefHelper().applyBoolean(R.string.show_plan_map_dialog_tip, false);
                        }
                        autoSortPoints();

                    }
                });

                final MaterialDialog dialog = builder.build();
                dialog.show();
            }
        });
        // The plan tab returns to the full plan: it clears the selected day, switches list and map
        // back to plan mode and recenters the map.
        planLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDisplayDay();
                needReloadMap = true;
                displayType = MODEL_PLAN;
                mapDisplayType = MODEL_PLAN;
                checkArrowPosition();
                fillPlan(days);
                MobclickAgentUtil.onEvent("click_map_tab", "plan");
            }
        });
        destinationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts when the list is not already in destination mode, so tapping the
                // active tab does not reload.
                if (displayType != MODEL_DESTINATION) {
                    cardRecyclerView.setVisibility(View.GONE);
                    needReloadMap = true;
                    displayType = MODEL_DESTINATION;
                    checkArrowPosition();
                    fillDestination(days);
                    MobclickAgentUtil.onEvent("click_map_tab", "destination");
                }
            }
        });
        checkArrowPosition();
        mapFragment.getMap().setZoomControlsEnabled(false);
        mapFragment.getMap().setUseDefaultLocationFirst(false);
        // Info windows are enabled only when the screen shows destinations alone.
        mapFragment.getMap().setNeedShowInforWindow(onlyDisplayDestination);
        // Marker taps hide the info window and pass the marker's tag, the PlanPoint or PlanDay set
        // in addMarkers, to onMapMarkerClick; returning false leaves the map's own tap handling in
        // place.
        mapFragment.getMap().setOnMarkerClickListener(new OnMarkerWrapClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                LogUtils.d("onMarkerClick");
                marker.hideInfoWindow();
                MarkerWrap mw = mapFragment.getMap().getMarkerWrap(marker);
                if (mw != null) {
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
        // In destination-only mode the listeners are set again, so marker taps only move the
        // camera and show the info window, and info window taps open the detail screen of a
        // PlanDay's destination.
        if(onlyDisplayDestination){
            mapFragment.getMap().setOnMarkerClickListener(new OnMarkerWrapClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    return false;
                }

                @Override
                public void onMarkerWrapClick(MarkerWrap mw) {
                    if (mw != null && mw.getPosition() != null) {
                        mapFragment.getMap().moveCameraPosition(mw.getPosition());
                    }
                    mapFragment.getMap().showInfoWindow(mw);
                }
            });
            mapFragment.getMap().setOnInfoWindowClickListener(new OnInfoWindowWrapClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    onWebInfoWindowClicked(mapFragment.getMap().getMarkerWrap(marker));
                }

                @Override
                public void onWebInfoWindowClicked(MarkerWrap marker) {
                    if (marker != null && marker.isInfoWindowClickable()) {
                        Object object = marker.getTag();
                        if (object != null && object instanceof PlanDay) {
                            PlanDay planDay = (PlanDay) object;
                            ActivityController.openHomeDestinationDetailActivity(PlanMapActivity.this, planDay.destination.id);
                        }
                    }
                }
            });
        }
        // A web map is filled only from its load callback, so markers are never added before that
        // map can take them; a native map is filled at once.
        final Runnable fillMap = new Runnable() {
            @Override
            public void run() {
                // View-only data is drawn from the extras, as a destination list or as days;
                // otherwise the plan is fetched from the server.
                if (justShowPoint) {
                    if(onlyDisplayDestination){
                        fillDestinations(days);
                    }else {
                        fillCustomDays(days);
                    }
                } else {
                    getData();
                }
            }
        };
        if (!mapFragment.getMap().isMapNative()) {
            mapFragment.getMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    LogUtils.d("Google Map Load Success!!!");
                    handler_.post(fillMap);
                }
            });
        } else {
            fillMap.run();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from another screen after an edit refetches the plan, recenters the map and
        // clears the nearby tabs.
        if (mDataChanged) {
            needReloadMap =true;
            needResetTopTab =true;
            getData();
        }
    }

    private void checkArrowPosition() {
        // The left arrow marks the plan tab as active and the right arrow marks the destination
        // tab.
        if (displayType == MODEL_PLAN) {
            leftArrowView.setVisibility(View.VISIBLE);
            rightArrowView.setVisibility(View.GONE);
        } else {
            leftArrowView.setVisibility(View.GONE);
            rightArrowView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the nearby sight and food toggles and the custom-add button; the toggles are visible
     * only in single-day mode (see resetTopTabViews).
     */
    private void initTopTabs() {
        sceneryView.configItem("附近景点", R.drawable.icon_option_selected, R.drawable.icon_option_normal);
        foodView.configItem("附近美食", R.drawable.icon_option_selected, R.drawable.icon_option_normal);
        topTabLayout.setVisibility(View.GONE);
        sceneryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sceneryView.toggle();
                if(sceneryView.isSelected()){
                    // Selecting a toggle requests recommendations around the current day's points,
                    // with kind 0 for sights and 1 for food; deselecting only removes that kind's
                    // markers.
                    getRecommendPoints(getDisplayDayPlanPointsIds(),0);
                }else {
                    removeNearByPoint();
                }
            }
        });
        foodView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                foodView.toggle();
                if(foodView.isSelected()){
                    getRecommendPoints(getDisplayDayPlanPointsIds(),1);
                }else {
                    removeNearByPoint();
                }
            }
        });

        customAddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With one destination that day, custom-add opens it directly; with several, a
                // popup menu lists them.
                final List<Destination> destinations = getDestinationsOfOneDay();
                if (destinations != null && !destinations.isEmpty()) {
                    final PlanDay day = getCurrentDisplayDay();
                    if(day!=null) {
                        if (destinations.size() == 1) {
                            Destination destination = destinations.get(0);
                            showInspirations(destination, day.id);
                        } else {
                            PopupMenu popupMenu = new PopupMenu(PlanMapActivity.this, v);
                            for (int i = 0, count = destinations.size(); i < count; i++) {
                                Destination destination = destinations.get(i);
                                // Menu ids are offset by 100 and mapped back by subtracting 100;
                                // for example, the third destination gets id 102, which gives
                                // index 2.
                                popupMenu.getMenu().add(10, i + 100, 10, String.format("添加%s行程", destination.name));
                            }
                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    int index = item.getItemId() - 100;
                                    Destination destination = destinations.get(index);
                                    showInspirations(destination, day.id);
                                    return false;
                                }
                            });
                            popupMenu.show();
                        }
                    }
                }
            }
        });
    }

    private void showInspirations(Destination destination, long dayId) {
        // Opens a category screen when the destination has sub-destinations or more than one
        // collection, opens the card list when it has exactly one collection, and otherwise shows
        // a dialog saying there are no suggestions.
        if (destination != null && destinationMap!=null) {
            MapNameless m = destinationMap.get(destination.id);
            if (m != null) {
                MobclickAgentUtil.onEvent("custom_add_point");
                if (m.sub_destinations.length > 0 || m.collections.size() > 1) {
                    String title = destination.name;
                    ActivityController.openAliasModelCardCategoryActivity(this, destination.id, dayId, title);
                } else if (m.collections.size() == 1) {
                    InspirationCategory inspirationCategory = m.collections.get(0);
                    ActivityController.openCardListActivity(this, inspirationCategory, dayId);
                }else {
                    showSimpleDialog("该目的地没有更多行程建议", null, "知道了");
                }
            }
        }
    }

    /**
     * 获得当前天的目的地
     * */
    private List<Destination> getDestinationsOfOneDay(){
        // Returns an empty list when no day is selected; the HashSet removes duplicate
        // destinations using Destination's equals and hashCode, so the list order does not follow
        // the order of the points.
        PlanDay planDay = getCurrentDisplayDay();
        List<Destination> list = new ArrayList<>();
        if(planDay!=null){
            List<PlanPoint> points=planDay.points;
            HashSet<Destination> hashSet = new HashSet<>();
            for(PlanPoint item:points){
                hashSet.add(item.inspiration_activity.destination);
            }
            list.addAll(hashSet);
        }
        return list;
    }

    private String getDisplayDayPlanPointsIds(){
        // Joins the selected day's point ids with commas, for example points 11, 12 and 15 give
        // "11,12,15"; returns an empty string when no day is selected.
        PlanDay planDay = getCurrentDisplayDay();
        if(planDay==null){
            return "";
        }else {
            List<PlanPoint> points=planDay.points;
            List<Long> ids=new ArrayList<>();
            for(PlanPoint item:points){
                ids.add(item.id);
            }
            return TextUtils.join(",",ids);
        }
    }

    private PlanDay getCurrentDisplayDay(){
        // Returns null for -1, for a null days list and for an index past the end, so callers only
        // need a null check.
        return displayDayIndex>=0&&days!=null&&displayDayIndex<days.size()?days.get(displayDayIndex):null;
    }

    private void resetTopTabViews() {
        // The nearby tabs are shown only in single-day mode.
        topTabLayout.setVisibility(isSingleDayMode()?View.VISIBLE:View.GONE);
        if(needResetTopTab) {
            sceneryView.setSelected(false);
            foodView.setSelected(false);
            mRecommendPoints = null;
        }
        needResetTopTab =true;
    }

    @Override
    public void onBackPressed() {
        // Tells other screens that this plan changed, but only if an edit happened here.
        if (mDataChanged) {
            EventBus.getDefault().post(new PlanUpdateEvent(destination_id));
        }
        super.onBackPressed();
    }

    @InjectView(R.id.tipLayout)
    public View tipLayout;
    @InjectView(R.id.tipView)
    public View tipView;
    public HCardListAdapter mCardAdapter;
    /**
     * Inspiration-activity ids whose membership is toggled by each add or remove on this screen;
     * the bottom adapter reads the same set.
     */
    private HashSet<Long> cardIds=new HashSet<>();

    private void getData() {
        ObjectRequest<PlanMapModel> request = AppClientManager.getBigMapData(destination_id, new Response.Listener<PlanMapModel>() {
            @Override
            public void onResponse(PlanMapModel response) {
                // The sort tip is shown only while its preference is still true and the plan has
                // at least 5 points; with 4 points the flag becomes false in memory, so a later
                // reload with 6 points will not show it on this screen, though the stored
                // preference stays true.
                if (show_plan_map_sort_tip) {
                    show_plan_map_sort_tip = response.getTotalPointCount() >= 5;
                    sortTipView.setVisibility(show_plan_map_sort_tip ? View.VISIBLE : View.GONE);
                }
                fillData(response);
            }
        }, new ObjectRequest.ObjectErrorListener<PlanMapModel>() {
            @Override
            public void onRequestError(VolleyError e, boolean isFromCache) {
                ToastUtil.show(R.string.network_error);
            }
        });
        // The request tag includes the plan id, so requests for different plans get different
        // tags.
        AppClientManager.addToRequestQueue(request, "getBigMapData:" + destination_id);
    }

    private void getRecommendPoints(String points_ids, final int index) {
        ObjectRequest<RecommendPoints> request = AppClientManager.getRecommendPoints(points_ids, new Response.Listener<RecommendPoints>() {
            @Override
            public void onResponse(RecommendPoints response) {
                // The whole recommendation object is replaced, so markers for both tabs come from
                // this latest response.
                mRecommendPoints = response;
                if(index==0&&(mRecommendPoints.sights==null||mRecommendPoints.sights.isEmpty())) {
                    ToastUtil.show("没找到附近旅行地");
                }
                if(index==1&&(mRecommendPoints.foods==null||mRecommendPoints.foods.isEmpty())) {
                    ToastUtil.show("没找到附近美食");
                }
                // Keeps the tab selections through the redraw that follows and recenters on the
                // new markers.
                standByCurrentView();
                addMarkers();
            }
        }, new ObjectRequest.ObjectErrorListener<RecommendPoints>() {
            @Override
            public void onRequestError(VolleyError e, boolean isFromCache) {
                // Cached points were already shown, and ObjectErrorListener shows the toast itself.
                if (!isFromCache) {
                    if (index == 0) {
                        sceneryView.setSelected(false);
                    } else {
                        foodView.setSelected(false);
                    }
                }
            }
        });
        AppClientManager.addToRequestQueue(request, "getRecommendPoints" + displayDayIndex);
    }

    private void autoSortPoints() {
        // Leaves day mode and returns to the full plan map with a recenter before the server
        // sorts; a reply that cannot be parsed leads to a plain reload.
        resetDisplayDay();
        mapDisplayType = MODEL_PLAN;
        needReloadMap =true;
        PlanMapUtils.autoSortPoints(destination_id, new OnResponseCallBack() {
            @Override
            public void back(JSONObject data) {
                try {
                    PlanMapModel planMapModel = GsonHelper.jsonToType(data.getString("data"), PlanMapModel.class);
                    fillData(planMapModel);
                    ToastUtil.show("行程已重置");
                    MobclickAgentUtil.onEvent("plan_sort", "map");
                } catch (JSONException e) {
                    ToastUtil.show(R.string.network_error);
                    getData();
                }
            }
        });
        // Marked as changed right away, before the server reply arrives.
        mDataChanged = true;
    }

    private void onMapMarkerClick(Object object) {
        // Only plan points react, in the full-plan and single-day map modes; destination markers,
        // tagged with PlanDay, are ignored here.
        if ((mapDisplayType ==MODEL_PLAN||mapDisplayType==MAP_DISPLAY_DAY )&& object instanceof PlanPoint) {
            PlanPoint item = (PlanPoint) object;
            onPointSelected(item);
        }
    }

    /**
     * 点击底部view响应逻辑
     *
     * @param object
     */
    private void onFooterViewItemTouched(Object object) {


        // Markers are keyed by the list objects themselves, so a tapped item finds its marker only
        // if it was drawn in the latest addMarkers pass.
        MarkerWrap mw = planPointToMarkers.get(object);
        if(mw!=null&&mw.getPosition()!=null) {
            mapFragment.getMap().moveCameraPosition(mw.getPosition());
            if(onlyDisplayDestination){
                mapFragment.getMap().showInfoWindow(mw);
            }
        }

        if (displayType == MODEL_PLAN) {
            if (object instanceof PlanPoint) {
                PlanPoint item = (PlanPoint) object;
                onPointSelected(item);

                // If the map shows one day and the tapped point belongs to another day, the map
                // switches to the whole plan and centers on that point.
                if (mapDisplayType !=MODEL_PLAN&&item.dayIndex!=displayDayIndex) {
                    resetDisplayDay();
                    mapDisplayType = MODEL_PLAN;
                    moveToPosition =new LatLng(item.poi.lat,item.poi.lng);
                    addMarkers();
                }
                mBottomAdapter.notifyDataSetChanged();
            } else if (object instanceof PlanDay) {
                PlanDay planDay = (PlanDay) object;
                cardRecyclerView.setVisibility(View.GONE);
                // Tapping the day that is already shown alone returns to the whole plan; tapping
                // any other day shows that day alone, using the index that fillPlan stored on it.
                if(mapDisplayType ==MAP_DISPLAY_DAY&&displayDayIndex==planDay.index) {
                    //取消按天显示
                    resetDisplayDay();
                    displayType=MODEL_PLAN;
                    mapDisplayType =MODEL_PLAN;
                    needReloadMap =true;
                    fillPlan(days);
                }else {
                    needReloadMap =true;
                    mapDisplayType = MAP_DISPLAY_DAY;
                    setDisPlayDay(planDay.index);
                    mBottomAdapter.notifyDataSetChanged();
                    addMarkers();
                }
            }
        } else if (displayType == MODEL_DESTINATION) {

        }
    }

    ////设置需要现实的天数
    public void setDisPlayDay(int index) {
        // Also sets the adapter's selectedDayIndex so the list highlight matches the map.
        displayDayIndex = index;
        if (mBottomAdapter != null) {
            mBottomAdapter.selectedDayIndex = displayDayIndex;
        }
    }

    ///重置需要现实的天数
    private void resetDisplayDay() {
        // -1 means no day is selected, for both this screen and the adapter.
        displayDayIndex = -1;
        if (mBottomAdapter != null) {
            mBottomAdapter.selectedDayIndex = displayDayIndex;
        }
    }

    private void onPointSelected(PlanPoint item) {
        if (item != null) {
            if(item.inspiration_activity!=null) {
                // Selecting a point clears its new-point mark in the bottom list.
                mBottomAdapter.removeNewPointId(item.inspiration_activity.id);
            }

            List<PlanPoint> points = null;
            // The nearby maps are filled only from mRecommendPoints during addMarkers, which
            // clears them at the start of every pass, so a hit here means those recommendations
            // were present when the markers were drawn.
            if (nearFoodToMarkers.containsKey(item)) {
                points = PlanMapUtils.getNearbyRelatedPoints(item, mRecommendPoints.foods);
                mCardAdapter.setDisplayType(justShowPoint?2:4);
            } else if (nearSightsToMarkers.containsKey(item)) {
                points = PlanMapUtils.getNearbyRelatedPoints(item, mRecommendPoints.sights);
                mCardAdapter.setDisplayType(justShowPoint?2:3);
            } else {
                // A plan point shows cards related to it from the plan's days, and nearby points
                // show cards from their own recommendation list; the card list is then scrolled
                // back to its start.
                points = PlanMapUtils.getRelatedPoints(item, days);
                mCardAdapter.setDisplayType(justShowPoint?2:1);
            }
            mCardAdapter.setPoints(points);
            cardRecyclerView.scrollToPosition(0);
            cardRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void fillData(PlanMapModel response) {
        // A null response is ignored and keeps the current state.
        if (response != null) {
            mixed = response.mixed;
            days = response.days;
            destinationMap = response.destinations;
            fillCustomDays(days);
        }
    }

    private void fillCustomDays(List<PlanDay> days) {
        // Sends the data to the list mode currently shown, then hides the card strip and the
        // loading view.
        if(displayType==MODEL_PLAN) {
            fillPlan(days);
        }else {
            fillDestination(days);
        }
        cardRecyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    private void fillDestinations(List days){
        // currentDisplay 1 is the same adapter mode that fillDestination uses; the list from the
        // extras is passed to the adapter as it is.
        mBottomAdapter.currentDisplay = 1;
        mBottomAdapter.setContentData(days);
        mapDisplayType=MAP_DISPLAY_DESTINATION;
        addMarkers();
        createDistanceView();
        cardRecyclerView.setVisibility(View.GONE);
        // Scrolls to the position passed in the extras.
        mBottomRecyclerView.scrollToPosition(bottomViewScrollToIndex);
        loadingView.setVisibility(View.GONE);
    }

    private void fillPlan(List<PlanDay> days) {
        // Flattens the plan into each day header followed by its points, and numbers the points
        // across the whole plan. Example: day 0 with 2 points and day 1 with 3 gives
        // [D0,p0,p1,D1,p2,p3,p4], positions 0 to 4, and scrollIndex 3 when day 1 is selected.
        if (days != null) {
            List<Object> data = new ArrayList<Object>();
            int totalCount = 0;
            int pointIndex = 0;
            int scrollIndex=-1;
            for (int i = 0, count = days.size(); i < count; i++) {
                PlanDay planDay = days.get(i);
                data.add(planDay);
                if (displayDayIndex == i) {
                    scrollIndex = totalCount;
                }
                planDay.index = i;
                List<PlanPoint> points = planDay.points;
                for (int k = 0, point_count = points.size(); k < point_count; k++) {
                    PlanPoint planPoint = points.get(k);
                    planPoint.position = (long) pointIndex;
                    planPoint.dayIndex = i;
                    data.add(planPoint);
                    pointIndex++;
                    totalCount++;
                }
                // Day titles count from 1, so index 0 becomes DAY1.
                planDay.title = "DAY" + (i + 1);
                totalCount++;
            }
            // currentDisplay 0 marks the plan list; addMarkers and onDrop expect the mixed list of
            // day headers and points built above.
            mBottomAdapter.currentDisplay = 0;
            mBottomAdapter.setContentData(data);
            if(scrollIndex>=0) {
                mBottomRecyclerView.scrollToPosition(scrollIndex);
            }
            addMarkers();
            createDistanceView();
            cardRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * 目的地方式显示
     */
    private void fillDestination(List<PlanDay> days){
        if (days != null) {
            mBottomAdapter.currentDisplay = 1;
            // addMarkers casts every list item to PlanDay in destination mode, so this list must
            // contain only PlanDay entries.
            mBottomAdapter.setContentData(PlanMapUtils.getDestinationsFromDay(days));
            mapDisplayType=MAP_DISPLAY_DESTINATION;
            addMarkers();
            createDistanceView();
        }
    }

    private void createDistanceView() {
        // Adds one label for each pair of neighbouring list items, so n items get n-1 labels.
        // Example: [D0,p0,p1,D1,p2] gives blank, the distance from p0 to p1, blank and blank.
        List<Object> items = mBottomAdapter.getContentData();
        mDistanceContainer.removeAllViews();
        if (items == null || items.size() == 0) {
            return;
        }
        int margin = getResources().getDimensionPixelSize(R.dimen.default_big_big_padding);
        for (int i = 0,count = items.size()-1; i < count; i++) {
            Object currentObject = items.get(i);
            Object nextObject = items.get(i + 1);
            View view = mDistanceContainer.getChildAt(i);
            if (view == null) {
                view =PlanMapUtils.createDistanceView(this,margin,i);
                mDistanceContainer.addView(view);
            }
            TextView textView = (TextView) view.findViewById(R.id.distanceView);
            if (currentObject instanceof PlanPoint && nextObject instanceof PlanPoint) {
                PlanPoint currentPoint = (PlanPoint) currentObject;
                PlanPoint nextPoint = (PlanPoint) nextObject;
                textView.setText(PlanMapUtils.get2PlanPointDistance(this,currentPoint, nextPoint));
            } else if (currentObject instanceof PlanDay && nextObject instanceof PlanDay) {
                PlanDay currentDestination = (PlanDay) currentObject;
                PlanDay nextDestination = (PlanDay) nextObject;
                textView.setText(PlanMapUtils.get2PlanDayDistance(this,currentDestination, nextDestination));
            } else {
                textView.setText(null);
            }
        }
        // Realigns the new labels with the list's current scroll offset.
        mDistanceScrollView.setScrollX(mBottomRecyclerView.computeHorizontalScrollOffset());
    }

   private void removeNearByPoint(){
       // Removes only the markers of a tab that is now unselected; the entries stay in the maps
       // until the next addMarkers clears them.
       if(!sceneryView.isSelected()){
           for(MarkerWrap markerWrap:nearSightsToMarkers.values()){
               mapFragment.getMap().removeMarker(markerWrap);
           }
       }
       if(!foodView.isSelected()){
           for(MarkerWrap markerWrap:nearFoodToMarkers.values()){
               mapFragment.getMap().removeMarker(markerWrap);
           }
       }
   }

    /**
     * 操作过卡片之后的状态更新逻辑
     */
    private void standByCurrentView(){
        // Makes the next addMarkers recenter the camera and keep the nearby tab selections and
        // mRecommendPoints for that one pass.
        needReloadMap =true;
        needResetTopTab =false;
    }

    private void addMarkers() {
        // Redraws the whole map from the adapter content: it resets the tabs and the sort control,
        // clears every marker and line, and rebuilds the marker maps.
        resetTopTabViews();
        checkNeedDisplaySortLayout();
        Map map = mapFragment.getMap();
        map.clear();
        List<Object> items = mBottomAdapter.getContentData();
        planPointToMarkers.clear();
        nearFoodToMarkers.clear();
        nearSightsToMarkers.clear();
        LatLngBounds.Builder builder = LatLngBounds.builder();
        int markersCount = 0;
        List<PolylineOptions> lines = new ArrayList<PolylineOptions>();
        // Full-plan mode: each day header starts a new route line, and the points after it join
        // that line. Markers are numbered across the whole plan, and points with icon_type 0 get
        // the food icon.
        if (mapDisplayType == MODEL_PLAN) {
            PolylineOptions polylineOptions = null;
            int markerIndex = 0;
            for (int i = 0, count = items.size(); i < count; i++) {
                Object object = items.get(i);
                //一天的轨迹
                if (object instanceof PlanDay) {
                    polylineOptions = PlanMapUtils.getPolylineOptions(this);
                    lines.add(polylineOptions);
                } else if (object instanceof PlanPoint) {
                    PlanPoint planPoint = (PlanPoint) object;
                    LatLng position =planPoint.poi.location();
                    String markerName = "";
                    String snippet = "";
                    markerIndex++;
                    String iconMarker;
                    if (planPoint.inspiration_activity.icon_type==0) {
                        iconMarker = MapUtils.getFoodWebMarker(String.valueOf(markerIndex));
                    } else {
                        iconMarker = MapUtils.getWebMarker(String.valueOf(markerIndex));
                    }
                    MarkerWrap markerWrap = PlanMapUtils.getMarkerWrap(map,builder,polylineOptions,position,markerName,snippet,iconMarker);
                    if(markerWrap!=null){
                        markerWrap.setInfoWindowClickable(true);
                        markerWrap.setTag(planPoint);
                        planPointToMarkers.put(planPoint, markerWrap);
                    }
                    markersCount++;
                }
            }
        }else if(mapDisplayType ==MAP_DISPLAY_DAY&&displayDayIndex>=0){
            PolylineOptions polylineOptions = PlanMapUtils.getPolylineOptions(this);
            lines.add(polylineOptions);
            try {
                PlanDay planDay = days.get(displayDayIndex);
                List<PlanPoint> points=planDay.points;
                if(points!=null) {
                    for (PlanPoint item : points) {
                        LatLng position =item.poi.location();
                        String markerName = "";
                        String snippet = "";
                        String iconMarker = item.inspiration_activity.icon_type == 0 ? MapUtils.getFoodWebMarker(String.valueOf(item.position+1)) : MapUtils.getWebMarker(String.valueOf(item.position+1));
                        MarkerWrap markerWrap = PlanMapUtils.getMarkerWrap(map,builder,polylineOptions,position,markerName,snippet,iconMarker);
                        if(markerWrap!=null){
                            markerWrap.setInfoWindowClickable(true);
                            markerWrap.setTag(item);
                            planPointToMarkers.put(item, markerWrap);
                        }
                        markersCount++;
                    }
                }
            }catch (Exception e){}
        }else if (mapDisplayType == MODEL_DESTINATION) {
            int markerIndex=0;
            PolylineOptions polylineOptions = PlanMapUtils.getPolylineOptions(this);
            lines.add(polylineOptions);
            for (int i = 0, count = items.size(); i < count; i++) {
                PlanDay planDestination = (PlanDay) items.get(i);
                LatLng position =planDestination.destination.location();
                if (position != null) {
                    markerIndex++;
                    String markerName = onlyDisplayDestination?planDestination.destination.name:"";
                    String snippet = "";
                    String iconMarker = MapUtils.getWebMarker(String.valueOf(markerIndex));
                    MarkerWrap markerWrap = PlanMapUtils.getMarkerWrap(map,builder,polylineOptions,position,markerName,snippet,iconMarker);
                    if(markerWrap!=null){
                        markerWrap.setInfoWindowClickable(true);
                        markerWrap.setTag(planDestination);
                        planPointToMarkers.put(planDestination, markerWrap);
                        // When entering with a moveToPosition, the info window opens on the
                        // destination at exactly that position.
                        if(onlyDisplayDestination&&moveToPosition!=null&&position.equals(moveToPosition)){
                            //定位到具体天的某个景点
                            mapFragment.getMap().showInfoWindow(markerWrap);
                        }
                    }
                    markersCount++;
                }
            }
        }
        // Recommended markers are drawn only in single-day mode and are not added to any route
        // line.
        if(isSingleDayMode()&&mRecommendPoints!=null){
            if(sceneryView.isSelected()&&mRecommendPoints.sights!=null) {
                for (PlanPoint item : mRecommendPoints.sights) {
                    LatLng position = item.poi.location();
                    String markerName = "";
                    String snippet = "";
                    String iconMarker =MapUtils.getMapMarkerWebScenery();
                    MarkerWrap markerWrap = PlanMapUtils.getMarkerWrap(map, builder, null, position, markerName, snippet, iconMarker);
                    if (markerWrap != null) {
                        markerWrap.setInfoWindowClickable(true);
                        markerWrap.setTag(item);
                        nearSightsToMarkers.put(item, markerWrap);
                    }
                }
            }
            if(foodView.isSelected()&&mRecommendPoints.foods!=null) {
                for (PlanPoint item : mRecommendPoints.foods) {
                    LatLng position = item.poi.location();
                    String markerName = "";
                    String snippet = "";
                    String iconMarker = MapUtils.getMapMarkerWebFood();
                    MarkerWrap markerWrap = PlanMapUtils.getMarkerWrap(map, builder, null, position, markerName, snippet, iconMarker);
                    if (markerWrap != null) {
                        markerWrap.setInfoWindowClickable(true);
                        markerWrap.setTag(item);
                        nearFoodToMarkers.put(item, markerWrap);
                    }
                }
            }
        }
        try {
            // Route lines are left off in destination-only mode.
            if (!onlyDisplayDestination) {
                for (PolylineOptions item : lines) {
                    mapFragment.getMap().addPolyline(item);
                }
            }
            setBestZoomLevel(builder.build(), markersCount);
            // A one-shot target from a drop, an add or the extras wins over the center set by
            // setBestZoomLevel.
            if(moveToPosition!=null){
                mapFragment.getMap().moveCameraPosition(moveToPosition);
                moveToPosition=null;
            }
        }catch (Exception e){}
    }

    /**
     * 移动地图，以完整显示视口内的位于不同地点的图钉
     *
     * @param latLngBounds
     * @param markersCount
     */
    private void setBestZoomLevel(LatLngBounds latLngBounds, int markersCount) {
        // Runs only when a recenter was requested. The height is the screen height minus twice the
        // action bar size and minus plan_item_default_size, and a single marker gets a fixed zoom
        // of 12 instead of the computed level.
        if ( latLngBounds != null &&needReloadMap) {
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels - getActionBarSize() * 2 - getResources().getDimensionPixelSize(R.dimen.plan_item_default_size);
            float zoomLevelInSize = MapUtils.getZoomLevelInSizeFromLatLngBounds(width, height, latLngBounds);
            mapFragment.getMap().moveCameraPosition(latLngBounds.getCenter());
            mapFragment.getMap().setCameraZoomLevel(markersCount == 1 ? 12 : zoomLevelInSize);
            // Clearing this means later redraws keep the camera until something asks for a
            // recenter again.
            needReloadMap =false;
        }
    }

    @Override
    public void onCandidate(PlanPoint currentPoint,int position) {
        // Toggling the candidate flag removes a point from the plan or adds it back (see
        // addOrRemovePoint).
        addOrRemovePoint(currentPoint);
        MobclickAgentUtil.onEvent("set_plan_point_candidate", "map");
    }

    @Override
    public void addNearbyToPlan(final PlanPoint point, int position, final int displayType) {
        // Needs a selected day, since the point is added to days.get(displayDayIndex); nearby
        // cards come only from markers drawn in single-day mode.
        mDataChanged = true;
        PlanDay planDay = days.get(displayDayIndex);
        PlanMapUtils.addNearByPoint(destination_id, planDay.id, point.inspiration_activity.id , new OnResponseCallBack() {
            @Override
            public void back(JSONObject data) {
                LogUtils.d("addNearbyToPlan");
                // 4 and 3 are the card display types that onPointSelected sets for nearby food and
                // sights; the added point is taken out of that recommendation list so it is not
                // drawn again as nearby.
                switch (displayType) {
                    case 4: {
                        if(mRecommendPoints !=null&&mRecommendPoints.foods !=null){
                            mRecommendPoints.foods.remove(point);
                        }
                        MobclickAgentUtil.onEvent("add_nearby_food_point_in_map");
                    }
                    break;
                    case 3: {
                        if(mRecommendPoints !=null&& mRecommendPoints.sights !=null){
                            mRecommendPoints.sights.remove(point);
                        }
                        MobclickAgentUtil.onEvent("add_nearby_point_in_map");
                    }
                    break;
                }
                addOrRemoveCardId(point.inspiration_activity.id);
                // Keeps the nearby tabs through the reload, so the remaining recommendations are
                // drawn again.
                standByCurrentView();
                getData();
            }
        });
    }

    private void addOrRemoveCardId(long cardId){
        // Flips membership; for example, id 42 is added the first time and removed the next time.
        if(cardIds.contains(cardId)){
            cardIds.remove(cardId);
        }else {
            cardIds.add(cardId);
        }
    }

    @Override
    public void openCardDetail(long cardId) {
        // Sends day id 0 when no day is selected.
        long dayId=0;
        PlanDay day = getCurrentDisplayDay();
        if(day!=null){
            dayId=day.id;
        }
        ActivityController.openCardDetailActivity(this,  cardId, dayId);
        MobclickAgentUtil.onEvent("click_inspiration_in_plan", "map");
    }

    @Override
    public void showTopCardView(boolean show) {
        cardRecyclerView.setVisibility(show?View.VISIBLE:View.GONE);
    }

    private List<PlanDay> convert2DayArray(){
        // Rebuilds the day list from the reordered flat list in the adapter; in destination mode
        // there is no day list to rebuild, so it returns null.
        if(displayType==MODEL_PLAN) {
            List<Object> items = mBottomAdapter.getContentData();
            return PlanMapUtils.convert2DayArray(items);
        }else {
            return null;
        }
    }

    /**
     * Gettting MoveTo and MoveFrom parameters in onItemMove Called method of the adapter
     *
     * @param mFrom
     * @param mTo
     */
    public void onDrop(Integer mFrom, Integer mTo) {
        // Receives the drag's first source position and last target position from clearView, after
        // the adapter has already moved the item.
        LogUtils.d("onDrop+" + mFrom + "____" + mTo);
        mDataChanged = true;
        if (displayType == MODEL_PLAN) {
            MobclickAgentUtil.onEvent("move_plan_point", "map");
            PlanPoint movePoint = (PlanPoint) mBottomAdapter.getContentData().get(mTo);
            moveToPosition =movePoint.poi.location();
            long point_id = movePoint.id;
            long after_point_id = 0;
            long day_id = 0;
            // Walks back from the drop position to the nearest item before it: a point means the
            // moved point goes after that point, and a day header means it becomes that day's
            // first point. Example: dropping p2 at index 3 of [D0,p0,D1,p2,p1] finds D1, so day_id
            // is D1's id and after_point_id is 0.
            for (int i = mTo - 1; i >= 0; i--) {
                Object object = mBottomAdapter.getItem(i);
                if (object instanceof PlanPoint) {
                    PlanPoint item = (PlanPoint) object;
                    after_point_id = item.id;
                    break;
                } else if (object instanceof PlanDay) {
                    PlanDay planDay = (PlanDay) object;
                    day_id = planDay.id;
                    break;
                }
            }
            // The server call takes no callback; the local day list is rebuilt from the reordered
            // adapter content right away.
            PlanMapUtils.movePoint(destination_id, point_id, after_point_id, day_id);
            days = convert2DayArray();
            fillPlan(days);
        } else {
            MobclickAgentUtil.onEvent("move_destination");
            PlanDay planDestination = (PlanDay) mBottomAdapter.getItem(mTo);
            moveToPosition =planDestination.destination.location();
            // A moved destination sends all its point ids and the last point id of the destination
            // now before it, or 0 when that destination has no points; the server reply then
            // refills the screen.
            List<Long> ids = new ArrayList<Long>();
            for (PlanPoint planPoint : planDestination.points) {
                ids.add(planPoint.id);
            }
            long after_point_id = 0;
            PlanDay tmdDestination = (PlanDay) mBottomAdapter.getItem(mTo - 1);
            if (tmdDestination != null && tmdDestination.points != null && tmdDestination.points.size() > 0) {
                after_point_id = tmdDestination.points.get(tmdDestination.points.size() - 1).id;
            }
            PlanMapUtils.sortDestination(destination_id, TextUtils.join(",", ids), after_point_id, new OnResponseCallBack() {
                @Override
                public void back(JSONObject data) {
                    try {
                        PlanMapModel planMapModel = GsonHelper.jsonToType(data.getString("data"), PlanMapModel.class);
                        fillData(planMapModel);
                    } catch (JSONException e) {
                        ToastUtil.show(R.string.network_error);
                        getData();
                    }
                }
            });
        }

    }

    /**
     * 添加候选点到行程／移除行程点的候选点
     *
     * @param point
     */
    private void addOrRemovePoint(final PlanPoint point) {
        // Toggles the candidate flag. A point that becomes a candidate is removed from the plan
        // locally and on the server, and a point that stops being one is added back through the
        // server.
        cardRecyclerView.setVisibility(View.GONE);
        mDataChanged = true;
        point.candidate = !point.candidate;
        addOrRemoveCardId(point.inspiration_activity.id);
        if (point.candidate) {
            //移除当前点
            try {
                if (days != null) {
                    // Removes the point only from the first day that contains it.
                    Loop:
                    for (PlanDay planDay : days) {
                        int index = planDay.points.indexOf(point);
                        if (index != -1) {
                            planDay.points.remove(index);
                            break Loop;
                        }
                    }
                }
                PlanUtils.deleteCard(point.inspiration_activity.id);
                //移除空行程
                if (days != null) {
                    Iterator<PlanDay> iterator = days.iterator();
                    while (iterator.hasNext()) {
                        PlanDay planDay = iterator.next();
                        // Days left empty are dropped, and the selection is kept on the same day.
                        // Example: with day 3 selected, emptying day 1 changes the selection to 2,
                        // and emptying day 3 itself clears the selection and shows the whole plan.
                        if (planDay.points == null || planDay.points.size() == 0) {
                            if (planDay.index == displayDayIndex) {
                                resetDisplayDay();
                                mapDisplayType = MAP_DISPLAY_ALL;
                            } else if (planDay.index < displayDayIndex) {
                                setDisPlayDay(displayDayIndex - 1);
                            }
                            iterator.remove();
                        }
                    }
                }
                //如果是美食，加到推荐数据中
                if (point.inspiration_activity.icon_type == 0) {
                    if(mRecommendPoints!=null&& mRecommendPoints.foods !=null){
                        mRecommendPoints.foods.add(point);
                    }
                } else {
                    if(mRecommendPoints!=null&& mRecommendPoints.sights!=null){
                        mRecommendPoints.sights.add(point);
                    }
                }
                standByCurrentView();
                // Redraws from the local list, which keeps the tabs and recenters the map; in plan
                // mode fillPlan also renumbers the days that remain.
                fillCustomDays(days);
            }catch (Exception e){
                LogUtils.d("code");
            }

        } else {
            //刷新页面，网络加载数据增添点
            if(point.poi!=null) {
                // The camera moves to the added point once the server reply has been drawn.
                moveToPosition = point.poi.location();
            }
            PlanMapUtils.addPoint(destination_id, point.id, new OnResponseCallBack() {
                @Override
                public void back(JSONObject data) {
                    try {
                        PlanMapModel planMapModel = GsonHelper.jsonToType(data.getString("data"), PlanMapModel.class);
                        fillData(planMapModel);
                    } catch (JSONException e) {
                    }
                }
            });
        }

    }

    public void onEvent(PlanSortEvent event) {
        // Only sort events for this plan cause a reload.
        if (destination_id == event.destination_id) {
            getData();
            ToastUtil.show("行程已重新排序");
        }
    }

    public void onEvent(UserWishListUpdate event){
        mDataChanged=true;
        // Only positive card ids are toggled; any wish list update still marks the plan as
        // changed.
        if (event.cardId > 0) {
            addOrRemoveCardId(event.cardId);
        }
    }
    public void onEvent(BackToRootActivity event){
        // Closes this screen when an event asks to go back to the root screen.
        finish();
    }
    /**
     * An implementation of ItemTouchHelper.Callback that enables drag & drop.
     * Drag events are automatically started by an item long-press.<br/>
     * <br/>
     * Expects the <code>RecyclerView.Adapter</code> to listen for {@link com.bradalor.inspiration.view.gridview.helper.ItemTouchHelperAdapter}
     * callbacks and the <code>RecyclerView.ViewHolder</code> to implement
     * {@link com.bradalor.inspiration.view.gridview.helper.ItemTouchHelperViewHolder}.
     */
    public class PlanItemTouchHelperCallback extends ItemTouchHelper.Callback {

        /**
         * Full opacity, used to restore a view after a drag.
         */
        public static final float ALPHA_FULL = 1.0f;
        private final ItemTouchHelperAdapter mAdapter;
        /**
         * mFrom is kept from the first onMove of a drag and mTo is updated on every move;
         * clearView passes both to onDrop and then clears them. Example: dragging from 4 through 3
         * to 2 gives mFrom 4 and mTo 2.
         */
        private Integer mTo = null;
        private Integer mFrom = null;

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
            final ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            // Only holders that allow dragging can move, in any direction, and never in view-only
            // mode; swipe flags are always 0.
            if (itemViewHolder.canDrag() &&!justShowPoint) {
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(dragFlags, 0);
            } else {
                return makeMovementFlags(0, 0);
            }
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) target;
            // The target holder can refuse a drop before the default check runs.
            if (!itemViewHolder.canDropOver()) {
                return false;
            }
            return super.canDropOver(recyclerView, current, target);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Items of different view types cannot swap, so a drag across such an item stops
            // there.
            if (source.getItemViewType() != target.getItemViewType()) {
                return false;
            } else {
                if (mFrom == null) {
                    mFrom = source.getAdapterPosition();
                }
                mTo = target.getAdapterPosition();
            }
            // The adapter moves the item at each step; the server and the map are updated only
            // once, when the drag ends.
            mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // Fade out the view as it is swiped out of the parent's bounds
                final float alpha = ALPHA_FULL - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
                viewHolder.itemView.setAlpha(alpha);
                viewHolder.itemView.setTranslationX(dX);
            } else {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // When a drag starts, the picked item grows to 1.2 times its size.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                if (viewHolder instanceof ItemTouchHelperViewHolder) {
                    ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                    ViewCompat.animate(viewHolder.itemView)
                            .scaleX(1.2f)
                            .scaleY(1.2f)
                            .setDuration(200)
                            .start();
                    itemViewHolder.onItemSelected();
                }
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);

            // Restores opacity and size, then reports the drop only if at least one move happened,
            // and clears the positions for the next drag.
            viewHolder.itemView.setAlpha(ALPHA_FULL);

            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemClear();
                ViewCompat.animate(viewHolder.itemView)
                        .scaleX(1)
                        .scaleY(1)
                        .setDuration(200)
                        .start();
                if (mFrom != null && mTo != null) {
                    onDrop(mFrom, mTo);
                }
                mTo = null;
                mFrom = null;
            }
        }
    }
}
