/*
 * Shows one destination's travel plan as a flat list of day rows and point rows under a static-map
 * header, lets the user reorder it by long-press drag, and writes the new order back to the
 * server. Server data arrives in getData, passes through fillData, and is flattened by
 * updateAdapter into the adapter's content list. Drag callbacks rebuild that list with
 * getOutputData and push it with syncToServer. The flag needSyncToServer decides whether a sync
 * request is really sent. Actions that leave the screen sync first and continue in a
 * PlanSyncCallBack, while EventBus events reload the plan or refresh the footers.
 */
package com.bradalor.inspiration.activities.plan;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.manager.ActivityController;
import com.bradalor.inspiration.activities.manager.PlanManager;
import com.bradalor.inspiration.adapter.V2.PlanNodeAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V2.DestinationPlans;
import com.bradalor.inspiration.model.V2.PlanDay;
import com.bradalor.inspiration.model.V2.PlanPoint;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.model.event.HomePlanUpdate;
import com.bradalor.inspiration.model.event.PlanAddPoint;
import com.bradalor.inspiration.model.event.PlanPointRemove;
import com.bradalor.inspiration.model.event.PlanUpdateEvent;
import com.bradalor.inspiration.model.event.UserWishListUpdate;
import com.bradalor.inspiration.ui.PlanFooterItem;
import com.bradalor.inspiration.ui.PlanTipItem;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.sharedpreferences.SharedPrefHelper;
import com.bradalor.inspiration.view.gridview.helper.ItemTouchHelperAdapter;
import com.bradalor.inspiration.view.gridview.helper.ItemTouchHelperViewHolder;
import com.bradalor.map.ui.LatLngUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives drag results from PlanNodeAdapter through ItemDragCallBack, and is also the EventBus
 * subscriber for the onEvent methods below.
 */
public class PlanListActivity extends BaseActivity implements PlanNodeAdapter.ItemDragCallBack {
    /**
     * Stays 0 when the intent carries no destination, so requests and event filters then use id 0.
     */
    private long destination_id;
    private Destination destination;
    private RecyclerView mRecyclerView;
    private PlanNodeAdapter mAdapter;
    private LinearLayoutManager layoutManager;
    private ItemTouchHelper mItemTouchHelper;

    private TextView menuButton;
    private View loadingView;

    /**
     * Set only by syncPlan and cleared after a successful sync; while false, syncToServer sends
     * nothing and runs its callback at once.
     */
    private boolean needSyncToServer = false;
    /**
     * Once true it stays true for the rest of this activity's life, so finish posts
     * HomePlanUpdate.
     */
    private boolean dataChanged = false;
    private boolean showAddPlan = true;
    private SharedPrefHelper mPref;

    /**
     * Hold the points shown in the two footers; fillData swaps a null list for an empty one, but
     * both stay null until the first response arrives.
     */
    private List<PlanPoint> removed_points;
    private List<PlanPoint> invalid_points;

    private View headerView;
    private ImageView mapStaticView;
    private TextView mapTitleView;
    private TextView mapDetailView;
    private PlanFooterItem wishFooterView;
    private PlanFooterItem candidateFooterView;
    /**
     * Read from preferences in onCreate before initPlanView, which uses it to decide whether the
     * tip header is added at all.
     */
    boolean showLongTouchTip;
    private PlanTipItem longTouchTip;
    private View tipsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_plan_act);

        configToolBar();
        EventBus.getDefault().register(this);

        // Assumes the intent always has extras; a missing "destination" parcelable only skips the
        // title and id setup below.
        destination = getIntent().getExtras().getParcelable("destination");
        showAddPlan = getBooleanFromBundle("showAddPlan");

        if (destination != null) {
            setTitle(destination.name);
            destination_id = destination.id;
        }

        loadingView = findView(R.id.loadingView);
        mRecyclerView = (RecyclerView) findView(R.id.mRecyclerView);
        // Built before initPlanView, because that method adds the header to this adapter and
        // attaches it to the list.
        mAdapter = new PlanNodeAdapter(this, this, mRecyclerView);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        mPref = new SharedPrefHelper(getResources(), sp);
        // Must be read before initPlanView, which inflates the tip header only when this is true.
        showLongTouchTip = mPref.getBoolean(R.string.longTouchTip, true);
        initPlanView();
        // Runs after initPlanView, because the response path writes into views and footers created
        // there.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initPlanView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.plan_header_map, null);
        mapDetailView = (TextView) headerView.findViewById(R.id.mapDetail);
        mapStaticView = (ImageView) headerView.findViewById(R.id.mapStaticView);
        mapTitleView = (TextView) headerView.findViewById(R.id.mapTitle);
        View mapCoverView = headerView.findViewById(R.id.mapCoverView);

        // A tap on the map header first pushes any pending reorder, then opens the map only if the
        // adapter holds at least one item.
        mapCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncToServer(false, new PlanSyncCallBack() {
                    @Override
                    public void onSuccess() {
                        if (mAdapter != null && mAdapter.getTotalCount() != 0) {
                            ActivityController.openDestinationPlanMapActivity(PlanListActivity.this, destination_id, -1);
                            MobclickAgentUtil.onEvent("view_plan_map", "header");
                        }
                    }
                });
            }
        });

        mAdapter.addHeader(headerView);

        // The tip row is a second header placed under the map header, and it exists only while the
        // tip has not been dismissed.
        if (showLongTouchTip) {
            tipsView = LayoutInflater.from(this)
                    .inflate(R.layout.plan_mpa_tips, null);
            createTips(tipsView);
            mAdapter.addHeader(tipsView);
        }

        //未加入行程的景点
        wishFooterView = new PlanFooterItem(this);
        wishFooterView.getTitleView().setText("愿望清单");
        wishFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Syncs before opening the wish screen so that it sees the order just dragged; the
                // current invalid_points list is passed along.
                syncToServer(false, new PlanSyncCallBack() {
                    @Override
                    public void onSuccess() {
                        ActivityController.openPlanWishActivity(PlanListActivity.this, destination_id, invalid_points);
                        MobclickAgentUtil.onEvent("view_invalid_plan_points");
                    }
                });
            }
        });
        //被移除到备选
        candidateFooterView = new PlanFooterItem(this);
        candidateFooterView.getTitleView().setText("备选计划");
        candidateFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncToServer(false, new PlanSyncCallBack() {
                    @Override
                    public void onSuccess() {
                        ActivityController.openCandidateActivity(PlanListActivity.this, destination_id, removed_points);
                        MobclickAgentUtil.onEvent("view_candidate_plan_points");
                    }
                });
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        // The callback gets the adapter as ItemTouchHelperAdapter, while its clearView also
        // reaches this activity's adapter and RecyclerView directly.
        ItemTouchHelper.Callback callback = new PlanItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }


    /**
     * Creates the action-bar button lazily and reuses it every time the options menu is rebuilt.
     */
    private TextView getMenuButton() {
        if (menuButton == null) {
            menuButton = (TextView) getLayoutInflater().inflate(R.layout.menu_textview, null);
            menuButton.setText("添加行程");
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityController.openDestinationActivity(PlanListActivity.this, destination);
                    MobclickAgentUtil.onEvent("click_add_inspiration_button");
                }
            });
        }
        return menuButton;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The "add plan" action is offered only when the caller did not pass showAddPlan as false.
        if (showAddPlan) {
            menu.add(10, 100, 100, null).setActionView(getMenuButton()).setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The click on the "know it" view hides the tip, stores false under the longTouchTip
     * preference so the tip stays hidden on later launches, and removes the tip header from the
     * list.
     */
    public void createTips(View tipsView) {
        longTouchTip = (PlanTipItem) tipsView.findViewById(R.id.longTouchTip);
        if (showLongTouchTip) {
            longTouchTip.getTextView().setText("长按旅行日程可拖动排序");
            longTouchTip.getKnowItView()
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            longTouchTip.setVisibility(View.GONE);
                            showLongTouchTip = false;
                            mPref.applyBoolean(R.string.longTouchTip, showLongTouchTip);
                            updateTips(true);
                        }
                    });
        } else {
            longTouchTip.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the tip header only once showLongTouchTip is false; the auto argument has no effect
     * on the result.
     */
    private void updateTips(boolean auto) {
        if (mAdapter != null) {
            if (!showLongTouchTip) {
                mAdapter.removeHeaderView(tipsView);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 通过服务器获取数据
     */
    private void getData() {
        // With a pending reorder, the sync runs first with reload set, and its success handler
        // calls getData again after clearing the flag, so the fetch then happens on the second
        // pass.
        if (needSyncToServer) {
            syncToServer(true, null);
        } else {
            // The loading view is hidden on both success and error; on error the list keeps
            // whatever content it already had.
            ObjectRequest<DestinationPlans> request = AppClientManager.getPlanByDestinationId(destination_id,
                    new Response.Listener<DestinationPlans>() {
                        @Override
                        public void onResponse(DestinationPlans plans) {
                            fillData(plans);
                            loadingView.setVisibility(View.GONE);
                        }
                    },
                    new ObjectRequest.ObjectErrorListener<DestinationPlans>() {
                        @Override
                        public void onRequestError(VolleyError error, boolean isFromCache) {
                            loadingView.setVisibility(View.GONE);
                        }
                    });
            // The tag includes the destination id, so requests for different destinations carry
            // distinct tags.
            AppClientManager.addToRequestQueue(request, "getPlanByDestinationId" + destination_id);
        }
    }

    /**
     * A null response changes nothing; otherwise the footer lists are replaced and the days are
     * rebuilt together with the footers.
     */
    private void fillData(DestinationPlans destinationPlans) {
        if (destinationPlans != null) {
            removed_points = destinationPlans.removed_points;
            invalid_points = destinationPlans.invalid_points;
            if (removed_points == null) {
                removed_points = new ArrayList<>();
            }
            if (invalid_points == null) {
                invalid_points = new ArrayList<>();
            }
            updateAdapter(destinationPlans.days, true);
        }
    }

    /**
     * The argument is the drop position in the content list; the row just above it tells whether
     * the point landed under a placeholder "new day" row, which is logged as adding a day.
     */
    @Override
    public void syncPlan(int destination) {
        dataChanged = true;
        needSyncToServer = true;
        Object preObject = mAdapter.getContentItem(destination - 1);
        if (preObject != null && (preObject instanceof PlanDay) && ((PlanDay) preObject).isFake) {
            MobclickAgentUtil.onEvent("add_new_day");
        } else {
            MobclickAgentUtil.onEvent("move_plan_point", "plan");
        }
        // Rebuilding before syncing turns placeholder days into real days and appends fresh
        // placeholders, so syncToServer walks a list where every real day is followed by a PlanDay
        // row.
        updateAdapter(getOutputData(), false);
        syncToServer(false, null);
    }

    @Override
    public void removePoint(PlanPoint point) {
        dataChanged = true;
        // Calls PlanManager.wish with the point's activity id and true, then rebuilds the list
        // from the adapter's current content without touching the footers.
        PlanManager.wish(point.inspiration_activity.id, true, null);
        updateAdapter(getOutputData(), false);
    }

    @Override
    public void removePointToCandidate(PlanPoint point) {
        dataChanged = true;
        // Adds the point to the local candidate list as well, and rebuilds with footers so the
        // candidate footer shows it right away.
        PlanManager.removePointToCandidate(destination_id, point.id);
        if (removed_points != null) {
            removed_points.add(point);
        }
        updateAdapter(getOutputData(), true);
    }

    /**
     * Pending changes are synced before the map opens on the day at this index.
     */
    @Override
    public void sortDestination(final int index) {
        syncToServer(false, new PlanSyncCallBack() {
            @Override
            public void onSuccess() {
                ActivityController.openDestinationPlanMapActivity(PlanListActivity.this, destination_id, index);
                MobclickAgentUtil.onEvent("view_plan_map", "day");
            }
        });
    }

    /**
     * Turns the adapter's flat content back into days: every PlanDay row, placeholders included,
     * starts a fresh day with an empty point list, and each point joins the nearest PlanDay above
     * it. Example: after dragging p2 below the first placeholder, [D1, p1, F, D2, p2, F] becomes
     * [D1, p1, F, p2, D2, F], which yields D1 with p1, the former placeholder as a real day with
     * p2, and drops the empty D2 and the empty last placeholder.
     */
    private List<PlanDay> getOutputData() {
        List data = mAdapter.getContent();
        int count = data.size();
        List<PlanDay> days = new ArrayList<>();
        PlanDay currentDay = null;
        for (int i = 0; i < count; i++) {
            Object object = data.get(i);
            if (object instanceof PlanDay) {
                currentDay = (PlanDay) object;
                currentDay.points = new ArrayList<>();
                currentDay.isFake = false;
                days.add(currentDay);
            } else {
                // Expects the content to begin with a PlanDay, which updateAdapter always
                // produces; a point before any day would leave currentDay null.
                assert currentDay != null;
                currentDay.points.add((PlanPoint) object);
            }
        }

        // Days that ended up with no points are removed, so dragging the last point out of a day
        // deletes that day.
        Iterator<PlanDay> iterator = days.iterator();
        while (iterator.hasNext()) {
            PlanDay day = iterator.next();
            if (day.points == null || day.points.size() == 0) {
                iterator.remove();
            }
        }
        return days;
    }

    /**
     * Flattens days into the adapter's content as: day row, its points, then a placeholder
     * PlanDay. It also renumbers day.index, point.position and point.dayIndex, builds each point's
     * detail line and each day's title, and refreshes the map header.
     */
    private void updateAdapter(List<PlanDay> days, boolean syncFooter) {
        if (syncFooter) {
            updateFooterViews();
        }

        List<Object> data = new ArrayList<>();
        int dayCount = 0;
        // prePoint carries over from one day to the next, so the first point of a day shows its
        // distance from the last point of the previous day.
        PlanPoint prePoint = null;

        int count = days.size();
        for (int i = 0; i < count; i++) {
            PlanDay day = days.get(i);
            List<PlanPoint> points = day.points;
            day.index = i;
            data.add(day);
            // Collects the distinct destination names of this day in first-seen order; points in
            // A, B, A give the title "DAY1:A-B".
            List<String> destinations = new ArrayList<>();

            int pCount = points.size();
            for (int j = 0; j < pCount; j++) {
                PlanPoint point = points.get(j);
                data.add(point);

                if (!destinations.contains(point.inspiration_activity.destination.name)) {
                    destinations.add(point.inspiration_activity.destination.name);
                }
                point.position = j;
                point.dayIndex = i;

                List<String> info = new ArrayList<>();
                info.add(point.inspiration_activity.destination.name);
                if (prePoint != null) {
                    // The gps2m result is divided by 1000 and floored at 0.1; 50 gives 0.05, which
                    // is raised to 0.1 before it is formatted with around_poi_distance.
                    double distance = LatLngUtils.gps2m(prePoint.poi.lat, prePoint.poi.lng, point.poi.lat, point.poi.lng) / 1000.0;
                    if (distance < 0.1) {
                        distance = 0.1f;
                    }
                    info.add("距上一站" + getString(R.string.around_poi_distance, distance));
                }
                if (!StringUtil.emptyOrNull(point.inspiration_activity.visit_tip)) {
                    info.add("建议玩" + point.inspiration_activity.visit_tip);
                }
                // The detail line holds the destination name, the distance to the previous stop
                // unless this is the first point overall, and the visit tip when present, all
                // joined by " · ".
                point.detail = TextUtils.join(" · ", info);
                prePoint = point;
                // Despite its name, dayCount counts points across all days; the header text uses
                // it as the number of plan items.
                dayCount++;
            }

            StringBuilder sb = new StringBuilder();
            sb.append("DAY").append(i + 1).append(":").append(TextUtils.join("-", destinations));
            day.title = sb.toString();

            // Each real day is followed by this placeholder row; dropping a point below it creates
            // a new day in getOutputData.
            PlanDay endDay = new PlanDay();
            endDay.isFake = true;
            endDay.title = "拖到下方新增一天";
            data.add(endDay);
        }
        mAdapter.setContentData(data);
        addMarkers();
        // days.size() counts only real days, because placeholders are never added to the days
        // list.
        mapDetailView.setText(String.format("%d天，%d条旅行计划", days.size(), dayCount));
    }

    /**
     * Clears all footers and adds back only the ones with entries. Each footer shows at most three
     * topics, one per line, so a list of five points shows its first three.
     */
    public void updateFooterViews() {
        mAdapter.clearFooterViews();
        if (invalid_points != null && invalid_points.size() > 0) {
            int count = invalid_points.size();
            if (count > 3) {
                count = 3;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < count; i++) {
                if (i != 0) {
                    sb.append("\n");
                }
                sb.append(invalid_points.get(i).inspiration_activity.topic);
            }
            wishFooterView.getTextViewInfo().setText(sb.toString());
            mAdapter.addFooter(wishFooterView);
        }

        if (removed_points != null && removed_points.size() > 0) {
            int count = removed_points.size();
            if (count > 3) {
                count = 3;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < count; i++) {
                if (i != 0) {
                    sb.append("\n");
                }
                sb.append(removed_points.get(i).inspiration_activity.topic);
            }
            candidateFooterView.getTextViewInfo().setText(sb.toString());
            mAdapter.addFooter(candidateFooterView);
        }
    }

    private void addMarkers() {
        // A content count of exactly 1 is skipped; an empty list still enters the block but finds
        // no points, so the image is left unchanged.
        if (mAdapter.getContentCount() != 1) {//只有一个fake节点
            LatLngBounds.Builder builder = LatLngBounds.builder();
            boolean hasPoint = false;
            StringBuilder pointsSb = new StringBuilder();
            int count = mAdapter.getContentCount();
            int index = 0;
            // Points without a location are skipped; index counts included points, and the loop
            // stops right after the eleventh included point, so the map URL carries at most eleven
            // markers.
            for (int i = 0; i < count; i++) {
                Object object = mAdapter.getContentItem(i);
                if (object instanceof PlanPoint) {
                    PlanPoint point = (PlanPoint) object;
                    LatLng latlng = point.poi.location();
                    if (latlng != null) {
                        builder.include(latlng);
                        pointsSb.append("&markers=icon:http://assets.example/android-map/icon_map_digit_web_new.png%7C").append(latlng.latitude)
                                .append(",").append(latlng.longitude);
                        hasPoint = true;
                        if (index == 10) {
                            break;
                        } else {
                            index++;
                        }
                    }
                }
            }
            if (hasPoint) {
                // The map is centered on the middle of the bounds of all included points, with no
                // zoom given.
                LatLngBounds bounds = builder.build();
                StringBuilder sb = new StringBuilder();
                sb.append("http://www.google.cn/maps/api/staticmap?language=zh-CN&format=png");
                sb.append("&key=YOUR_GOOGLE_MAPS_API_KEY&language=zh-cn&maptype=roadmap&scale=1&sensor=false");
                sb.append("&center=").append(bounds.getCenter().latitude).append(",").append(bounds.getCenter().longitude);
                // The image is as wide as the screen and one third as tall; a 1080-wide screen
                // asks for 1080x360.
                sb.append("&size=").append(DeviceInfoUtil.getScreenWidth(this)).append("x").append(DeviceInfoUtil.getScreenWidth(this) / 3);
                sb.append(pointsSb);

                LogUtils.d("map URL:" + sb.toString());
                ImageLoaderUtils.displayPic(sb.toString(), mapStaticView);
            }
        }
    }

    /**
     * EventBus routes each event to the onEvent overload matching its type; plan changes for other
     * destinations are ignored.
     */
    public void onEvent(PlanUpdateEvent event) {
        LogUtils.d("PlanUpdateEvent");
        if (event.destination_id == destination_id) {
            getData();
        }
    }

    public void onEvent(PlanAddPoint event) {
        LogUtils.d("PlanAddPoint");
        if (event.destination_id == destination_id) {
            getData();
        }
    }

    /**
     * Any wish list update reloads the plan, whichever destination it concerns.
     */
    public void onEvent(UserWishListUpdate event) {
        getData();
    }

    /**
     * A posted DestinationPlans replaces the list directly, with no network request.
     */
    public void onEvent(DestinationPlans plans) {
        fillData(plans);
    }

    /**
     * Type 2 removes from the candidate list and type 3 from the wish list, taking out only the
     * first point with a matching id. Any other type changes no list, yet still marks the data as
     * changed.
     */
    public void onEvent(PlanPointRemove event) {
        dataChanged = true;
        List<PlanPoint> points = null;
        switch (event.type) {
            case 2:
                points = removed_points;
                break;
            case 3:
                points = invalid_points;
                break;
        }
        if (points != null) {
            Iterator<PlanPoint> iterator = points.iterator();
            while (iterator.hasNext()) {
                PlanPoint point = iterator.next();
                if (point.id == event.point_id) {
                    iterator.remove();
                    break;
                }
            }
            updateFooterViews();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The sync request is queued before the activity finishes; its success handler runs later and
     * can still call getData when reload is set.
     */
    public void onEvent(BackToRootActivity backToRootActivity) {
        syncToServer(false, null);
        finish();
    }

    /**
     * Drives long-press drag on the list, scales the held row while it is dragged, and hands the
     * result to the adapter when the gesture ends.
     */
    public class PlanItemTouchHelperCallback extends ItemTouchHelper.Callback {
        public static final float ALPHA_FULL = 1.0f;

        private final ItemTouchHelperAdapter mAdapter;

        public PlanItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        /**
         * Both hold adapter positions: mFrom is where the drag started, mTo the last place it
         * moved to. Both are reset to null in clearView.
         */
        private Integer mFrom = null;
        private Integer mTo = null;

        /**
         * Rows whose holder refuses dragging get no movement flags. Swipe flags are always zero,
         * so rows can be dragged in four directions but never swiped.
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            if (!itemViewHolder.canDrag()) {
                return makeMovementFlags(0, 0);
            }
            // Keeps the first position seen, because this method can run again while the row is
            // already moving.
            if (mFrom == null) {
                mFrom = viewHolder.getAdapterPosition();
            }
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) target;
            if (!itemViewHolder.canDropOver()) {
                return false;
            }
            return super.canDropOver(recyclerView, current, target);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Only rows of the same view type swap places; otherwise the move is refused and mTo
            // is not updated.
            if (source.getItemViewType() != target.getItemViewType()) {
                return false;
            }

            // Overwritten on every successful step, so after the gesture it holds the final
            // target.
            mTo = target.getAdapterPosition();
            // Notify the adapter of the move
            mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());

            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Notify the adapter of the dismissal
            mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Fade out the view as it is swiped out of the parent's bounds
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // Opacity falls linearly with horizontal offset: half the row width gives alpha
                // 0.5, a full width gives 0.
                final float alpha = ALPHA_FULL - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
                viewHolder.itemView.setAlpha(alpha);
                viewHolder.itemView.setTranslationX(dX);
            } else {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // We only want the active item to change
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                    // Resets the start position when a drag really begins, so an earlier value
                    // from getMovementFlags cannot stand.
                    mFrom = viewHolder.getAdapterPosition();
                }
                if (viewHolder instanceof ItemTouchHelperViewHolder) {
                    // Let the view holder know that this item is being moved or dragged
                    ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                    ViewCompat.animate(viewHolder.itemView).scaleX(1.2f).scaleY(1.2f).setDuration(200).start();
                    itemViewHolder.onItemSelected();
                }
            }

            super.onSelectedChanged(viewHolder, actionState);
        }

        /**
         * Runs once the gesture is over; it restores the row, corrects the scroll, then reports
         * the drop.
         */
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);

            viewHolder.itemView.setAlpha(ALPHA_FULL);
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                // Tell the view holder it's time to restore the idle state
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemClear();
                ViewCompat.animate(viewHolder.itemView).scaleX(1f).scaleY(1f).setDuration(200).start();

                // The scroll adjustment uses mTo, or mFrom when there was no move, and counts
                // placeholder day rows from the first visible content row up to that position. It
                // then scrolls up by that count times dayItemHeight. Example: two placeholders
                // before the drop point scroll the list up by 2 * dayItemHeight.
                int position = -1;
                try {
                    if (mTo != null) {
                        position = mTo;
                    } else if (mFrom != null) {
                        position = mFrom;
                    }
                    LogUtils.d("position：" + position);
                    if (position >= 0) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                        int firstVisibilityPosition = layoutManager.findFirstVisibleItemPosition();
                        int startPosition = 0;
                        // If the first visible row is still a header, counting starts at content
                        // index 0; if it lies past the content, startPosition also stays 0.
                        if (firstVisibilityPosition < PlanListActivity.this.mAdapter.getHeaderCount()) {
                            startPosition = 0;
                        } else if (firstVisibilityPosition < PlanListActivity.this.mAdapter.getHeaderCount() + PlanListActivity.this.mAdapter.getContentCount()) {
                            startPosition = firstVisibilityPosition - PlanListActivity.this.mAdapter.getHeaderCount();
                        }
                        int emptyItemCount = 0;
                        for (int i = startPosition; i < position; i++) {
                            Object object = PlanListActivity.this.mAdapter.getContentItem(i);
                            if (object != null && object instanceof PlanDay) {
                                PlanDay day = (PlanDay) object;
                                if (day.isFake) {
                                    emptyItemCount++;
                                }
                            }
                        }
                        mRecyclerView.scrollBy(0, -emptyItemCount * PlanListActivity.this.mAdapter.dayItemHeight);
                    }
                } catch (Exception e) {
                }
                // Only a drag that really moved reports both positions through onDrop; otherwise
                // the adapter is just told the move ended.
                if (mFrom != null && mTo != null) {
                    mAdapter.onDrop(mFrom, mTo);
                } else {
                    mAdapter.onMovedFinished();
                }
                // Both are cleared so the next gesture starts clean and getMovementFlags can
                // record a new start.
                mTo = null;
                mFrom = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Pushes a pending reorder before leaving; without a pending change this does nothing but
        // clear the flag.
        syncToServer(false, null);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Other screens learn about changes only through this event, which is posted on every kind
        // of finish, including the BackToRootActivity path.
        if (dataChanged) {
            EventBus.getDefault().post(new HomePlanUpdate());
        }
        super.finish();
    }

    /**
     * Sends the whole current order as a PUT. With nothing pending it clears the flag and runs the
     * callback at once, so callers can always chain navigation onto it.
     */
    public void syncToServer(final boolean reload, final PlanSyncCallBack callBack) {
        if (mAdapter != null && needSyncToServer) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("destination_id", destination_id);
                List data = mAdapter.getContent();
                int count = data.size();
                JSONArray days = new JSONArray();
                JSONArray points = null;
                PlanPoint point;
                // Each PlanDay row, placeholders included, closes the previous group; a group goes
                // into days only if it holds points. Example: [D1, p1, p2, F, D2, p3, F] becomes
                // days [[p1, p2], [p3]].
                for (int i = 0; i < count; i++) {
                    Object item = data.get(i);
                    if (item instanceof PlanDay) {
                        if (points != null && points.length() > 0) {
                            days.put(points);
                        }
                        points = new JSONArray();
                    } else if (item instanceof PlanPoint) {
                        point = (PlanPoint) item;
                        if (points != null) {
                            points.put(point.id);
                        }
                    }
                }

                jsonObject.put("days", days);

                LogUtils.d("sync_to_server：" + jsonObject.toString());

                AppClientManager.addToRequestQueue(AppClientManager.doBaseRequest(
                        Request.Method.PUT,
                        AppClientManager.BASE_V2 + "plans/sync.json",
                        jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                LogUtils.d("sync success");
                                // Cleared only on success; on a network error only a log line is
                                // written, the callback is not run and needSyncToServer stays
                                // true.
                                needSyncToServer = false;
                                if (callBack != null) {
                                    callBack.onSuccess();
                                }
                                if (reload) {
                                    getData();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LogUtils.d("sync error");
                            }
                        }), "points--sync");
            } catch (JSONException e) {
                // When building the JSON fails, the callback still runs, so the pending navigation
                // goes ahead without a sync.
                if (callBack != null) {
                    callBack.onSuccess();
                }
                LogUtils.d("sync_to_server：JSONException");
            }
        } else {
            needSyncToServer = false;
            if (callBack != null) {
                callBack.onSuccess();
            }
        }
    }

    /**
     * Runs after a sync succeeds, or at once when no sync was needed; no callback is made for a
     * failed request.
     */
    public interface PlanSyncCallBack {
        public void onSuccess();
    }
}
