/*
 * Shows one destination's travel plan as a flat RecyclerView list of day rows, each followed by
 * its points, and lets the user reorder them by long-press drag and push the new order to the
 * server. getData fetches a PlanListDetail, fillData keeps its invalid points, and updateAdapter
 * flattens the days into adapter content while building per-point detail text, day titles, the
 * header summary and the share title. Adapter edits come back through the ItemDragCallBack
 * methods, which rebuild the day list from the adapter content and re-run updateAdapter. The
 * needSyncToServer flag gates syncToServer, and every navigation action syncs first and continues
 * in a PlanSyncCallBack. The dataChanged flag, also raised by EventBus events, triggers a refetch
 * in onResume and a HomePlanUpdate post in finish.
 */
package com.bradalor.inspiration.activities.v2.plan;

import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.V2.PlanNodeAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.manager.ShareManager;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V2.plan.PlanDay;
import com.bradalor.inspiration.model.V2.plan.PlanListDetail;
import com.bradalor.inspiration.model.V2.plan.PlanPoint;
import com.bradalor.inspiration.model.V2.wiki.PageObject;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.model.event.HomePlanUpdate;
import com.bradalor.inspiration.model.event.PlanAddPoint;
import com.bradalor.inspiration.model.event.PlanPointRemove;
import com.bradalor.inspiration.model.event.PlanUpdateEvent;
import com.bradalor.inspiration.model.event.UserWishListUpdate;
import com.bradalor.inspiration.ui.BaseTipView;
import com.bradalor.inspiration.ui.PlanFooterItem;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.view.gridview.helper.ItemTouchHelperAdapter;
import com.bradalor.inspiration.view.gridview.helper.ItemTouchHelperViewHolder;
import com.bradalor.map.ui.LatLngUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目的地的行程单（与服务端同步），可上下拖动排序
 */
public class PlanListActivity extends BaseActivity implements PlanNodeAdapter.ItemDragCallBack {
    /**
     * True when the runtime's org.json JSONArray has remove(int); syncToServer uses it to choose
     * between days.remove and GsonHelper.remove.
     */
    private static boolean jsonArrayNativeRemove = false;

    static {
        try {
            // getMethod throws NoSuchMethodException rather than returning null when the method is
            // absent, so the catch branch is what leaves the flag false.
            Method remove = JSONArray.class.getMethod("remove", int.class);
            jsonArrayNativeRemove = remove != null;
        } catch (NoSuchMethodException e) {
            jsonArrayNativeRemove = false;
        }
    }

    public RecyclerView mRecyclerView;
    public PlanNodeAdapter mAdapter;
    public Destination destination;
    /**
     * Id sent with the plan fetch, the sync payload and every screen opened from here; it is
     * copied from the "destination" extra and stays 0 if that extra is missing.
     */
    public long destination_id;
    /**
     * Id of an activity to scroll to; updateAdapter searches for it once and then resets it to 0,
     * so later refreshes keep the user's scroll position.
     */
    public long inspirationId;
    /**
     * Set from the response only outside sort mode; the share menu does nothing until it is
     * positive.
     */
    private long shareId;
    /**
     * Built at the end of each updateAdapter from the title, the day count and the destination
     * names.
     */
    private String shareTitle;
    private String shareImageUrl;
    public List<PlanPoint> invalid_points; // 失效的 point的集合，用于生成意愿清单
    public View loadingView;
    /**
     * Chooses which of the two tips, and which preference key, checkTip uses.
     */
    private boolean mixed;// 是否是多个地点合并的行程单

    private String title;

    /**
     * Raised only by syncPlan after a drop; syncToServer clears it after a successful sync, or
     * when it finds nothing to send.
     */
    public boolean needSyncToServer = false; // The mark for if need sync
    /**
     * Once raised, it makes onResume refetch the plan and makes finish post HomePlanUpdate.
     */
    public boolean dataChanged = false;// 行程单信息是否更新（用于返回主页面刷新参数）
    public boolean showAddPlan = true;

    public ItemTouchHelper mItemTouchHelper;
    public LinearLayoutManager layoutManager;
    public PlanFooterItem wishFooterView;
    /**
     * In sort mode there is no header, footer or share menu, and updateAdapter adds a fake "add a
     * day" row after every day.
     */
    public boolean sorted = false; // 是否为排序模式

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_plan_act);
        configToolBar();
        // Registers this activity so the onEvent methods below receive events posted by other
        // screens.
        EventBus.getDefault().register(this);
        MobclickAgentUtil.onEvent("view_plan_userO");
        if (isContainsKey("destination")) {
            destination = getIntent().getExtras().getParcelable("destination");
        }

        showAddPlan = getBooleanFromBundle("showAddPlan");
        sorted = getBooleanFromBundle("sorted");
        inspirationId = getLongFromBundle("inspirationId");

        if (destination != null) {
            // Clears the toolbar title until getData's response supplies the destination name.
            setTitle(null);
            destination_id = destination.id;
        }
        loadingView = findView(R.id.loadingView);
        mRecyclerView = findView(R.id.mRecyclerView);
        mAdapter = getAdapter();
        // The top tip stays possible while either tip has not been dismissed; this has to run
        // before initPlanView, which creates baseTipView only when showTopTip is true.
        showTopTip = getSharedPrefHelper().getBoolean(R.string.show_plan_list_mixed_tip, true) || getSharedPrefHelper().getBoolean(R.string.show_plan_list_tip, true);
        // initPlanView has to follow getAdapter, because it adds the header to the adapter and
        // attaches the adapter to the list.
        initPlanView();
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers edits made on screens opened from here, which raise dataChanged through events;
        // with an unsynced local order, getData syncs first and reloads afterwards.
        if (dataChanged) {
            getData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!sorted) {
            getMenuInflater().inflate(R.menu.menu_share, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (sorted) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.action_card_share:
                // Both values come from a loaded plan: shareId from the response and shareTitle
                // from updateAdapter.
                if (shareId <= 0 || StringUtil.emptyOrNull(shareTitle))
                    return false;
                View menuItemView = findViewById(R.id.action_card_share);
                PopupMenu popupMenu = new PopupMenu(PlanListActivity.this, menuItemView);
                popupMenu.getMenu().add(10, 101, 10, "分享给微信好友");
                popupMenu.getMenu().add(10, 102, 10, "分享到朋友圈");
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case 101:
                                // The friend share uses the header summary text (days and point
                                // count) as its description, while the moments share below passes
                                // null; both link to a page built from shareId.
                                ShareManager.shareToWechat(PlanListActivity.this, shareTitle,
                                        mapDetailView.getText().toString(), String.format("http://share.example/plans/%d.html", shareId), shareImageUrl, false);
                                MobclickAgentUtil.onEvent("share_my_plans", "friend");
                                break;
                            case 102:
                                ShareManager.shareToWechat(PlanListActivity.this, shareTitle, null,
                                        String.format("http://share.example/plans/%d.html", shareId), shareImageUrl, true);
                                MobclickAgentUtil.onEvent("share_my_plans", "moment");
                                break;
                        }
                        return false;
                    }
                });
                popupMenu.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initPlanView() {
        // header view
        if (!sorted) {
            // The header and the wish footer exist only outside sort mode, which is why
            // updateAdapter touches mapDetailView only when sorted is false.
            View headerView = LayoutInflater.from(this).inflate(R.layout.plan_header_map, null);
            mapDetailView = (TextView) headerView.findViewById(R.id.mapDetail);
            mapStaticView = (ImageView) headerView.findViewById(R.id.mapStaticView);
            View mapCoverView = headerView.findViewById(R.id.mapCoverView);
            mapCoverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Syncing first means the map screen reads the current order; the map opens
                    // only when the adapter has content.
                    syncToServer(false, new PlanListActivity.PlanSyncCallBack() {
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
            final View base_tip_view = headerView.findViewById(R.id.base_tip_view);
            // Hidden by default; checkTip shows it once the response tells whether the plan is
            // mixed.
            base_tip_view.setVisibility(View.GONE);
            if (showTopTip) {
                baseTipView = new BaseTipView(base_tip_view);
            }
            mAdapter.addHeader(headerView);

            // Created once and reused; updateFooterViews adds it to the adapter only when there
            // are invalid points.
            wishFooterView = new PlanFooterItem(this);
            wishFooterView.getTitleView().setText("愿望清单");
            wishFooterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlanListActivity.this.syncToServer(false, new PlanSyncCallBack() {
                        @Override
                        public void onSuccess() {
                            ActivityController.openPlanWishActivity(PlanListActivity.this, destination_id, invalid_points);
                            MobclickAgentUtil.onEvent("view_invalid_plan_points");
                        }
                    });
                }
            });
        }

        mRecyclerView.setAdapter(mAdapter);
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // The callback drives the adapter through the ItemTouchHelperAdapter interface and reports
        // one drop per drag gesture.
        ItemTouchHelper.Callback callback = new PlanItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    public PlanNodeAdapter getAdapter() {
        return new PlanNodeAdapter(this, this);
    }

    public void getData() {
        // Pending edits are pushed first with reload set, so the fetch runs in the sync success
        // handler and returns the saved order; if that sync fails, no fetch happens.
        if (needSyncToServer) {
            syncToServer(true, null);
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        ObjectRequest<PlanListDetail> request = AppClientManager
                .getPlanByDestinationId(destination_id, new Response.Listener<PlanListDetail>() {

                    @Override
                    public void onResponse(PlanListDetail response) {
                        // In sort mode the title, share fields and mixed flag are left as they
                        // were.
                        if (!sorted) {
                            title = response.destination.name;
                            shareImageUrl = response.destination.photo_url;
                            shareId = response.id;
                            setTitle(title + "行程单");
                            mixed = response.mixed;
                            // Called after mixed is set, because the tip text and pref key depend
                            // on it.
                            checkTip();
                        }
                        fillData(response);
                        loadingView.setVisibility(View.GONE);
                    }
                }, new ObjectRequest.ObjectErrorListener<PlanListDetail>() {

                    @Override
                    public void onRequestError(VolleyError error, boolean cacheDelivered) {
                        loadingView.setVisibility(View.GONE);
                    }
                });
        AppClientManager.addToRequestQueue(request, "getPlanByDestinationId" + destination_id + (sorted ? "yes" : "no"));
    }

    private void checkTip() {
        if (showTopTip && baseTipView != null) {
            // Two tips, one for mixed plans and one for single-destination plans; each is shown
            // until its own "know it" button writes false under its own preference key.
            baseTipView.setInfoText(mixed ? "可长按行程单拖动排序，或横滑删除" : "在行程地图可一键优化路线排序");
            if (mixed && getSharedPrefHelper().getBoolean(R.string.show_plan_list_mixed_tip, true)) {
                baseTipView.show();
                baseTipView.knowItView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseTipView.hidden();
                        showTopTip = false;
                        getSharedPrefHelper().applyBoolean(R.string.show_plan_list_mixed_tip, false);
                    }
                });
            }
            if (!mixed && getSharedPrefHelper().getBoolean(R.string.show_plan_list_tip, true)) {
                baseTipView.show();
                baseTipView.knowItView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseTipView.hidden();
                        showTopTip = false;
                        getSharedPrefHelper().applyBoolean(R.string.show_plan_list_tip, false);
                    }
                });
            }
        }
    }

    /**
     * 填充数据
     */
    public void fillData(PlanListDetail response) {
        if (null != response) {
            // Replaced from each response and never left null, so the footer code and the wish
            // screen can iterate it directly.
            invalid_points = response.invalid_points;
            if (invalid_points == null) {
                invalid_points = new ArrayList<>();
            }
            // The footer is rebuilt here because invalid_points was just replaced.
            updateAdapter(response.days, true);
        }
    }

    @Override
    public void syncPlan(int toPosition) {
        dataChanged = true;
        needSyncToServer = true;
        // The row just above the drop target tells whether the point was dropped under a fake "add
        // a day" row in sort mode, which is logged as a new day.
        Object preObject = mAdapter.getContentItem(toPosition - 1);
        if (preObject != null && preObject instanceof PlanDay && ((PlanDay) preObject).isFake) {
            MobclickAgentUtil.onEvent("add_new_day");
        } else {
            MobclickAgentUtil.onEvent("move_plan_point", "plan");
        }
        updateAdapter(getOutputData(), false);
        syncToServer(false, null);
    }

    @Override
    public void removePoint(PlanPoint point) {
        dataChanged = true;
        // Hands the activity id to PlanUtils.wish and re-renders from the adapter content;
        // needSyncToServer is not raised here.
        PlanUtils.wish(point.inspiration_activity.id, true, null);
        updateAdapter(getOutputData(), false);
    }

    @Override
    public void removePointToCandidate(PlanPoint point) {
        dataChanged = true;
        PlanUtils.removePointToCandidate(destination_id, point.id);
        // updateFooter is true so the wish footer is rebuilt from the current invalid_points.
        updateAdapter(getOutputData(), true);
    }

    @Override
    public void sortDestination(final int index) {
        // Navigation runs only in the success callback; if the sync request fails, the map screen
        // is not opened.
        syncToServer(false, new PlanSyncCallBack() {
            @Override
            public void onSuccess() {
                ActivityController.openDestinationPlanMapActivity(PlanListActivity.this, destination_id, index);
                MobclickAgentUtil.onEvent("view_plan_map", "day");
            }
        });
    }

    @Override
    public void openSortList(final int position) {
        // Same sync-then-open pattern; the sort screen receives the current destination and the
        // tapped position.
        syncToServer(false, new PlanSyncCallBack() {
            @Override
            public void onSuccess() {
                ActivityController.openSortPlanListActivity(PlanListActivity.this, destination, false, true, position);
            }
        });
    }

    @Override
    public void openMapWithDisplayType() {
        syncToServer(false, new PlanSyncCallBack() {
            @Override
            public void onSuccess() {
                ActivityController.openPlanMapActivity(PlanListActivity.this, destination_id, 2);
            }
        });
    }

    /**
     * 拖动后重新计算内容的输出的列表
     */
    private List<PlanDay> getOutputData() {
        // Turns the flat day/point rows, in their current dragged order, back into a list of days
        // so updateAdapter can recompute indexes and texts.
        List<Object> data = mAdapter.getContent();
        return PlanMapUtils.convert2DayArray(data);
    }

    public TextView mapDetailView;
    public ImageView mapStaticView;
    private BaseTipView baseTipView;
    public boolean showTopTip;

    /**
     * 根据服务端返回的数据实时计算展示数据
     */
    public void updateAdapter(List<PlanDay> days, boolean updateFooter) {
        if (updateFooter) {
            updateFooterViews();
        }
        List<Object> data = new ArrayList<>();

        int pointCount = 0;
        // Carried across days, so the first point of a day shows its distance from the last point
        // of the previous day.
        PlanPoint prePoint = null;
        // Keeps every destination name in first-seen order across the whole plan, for the share
        // title.
        LinkedHashSet<String> destinationSet = new LinkedHashSet<>();
        // Keyed by destination name and shared by all days, so a wiki page is attached only to the
        // first day where its destination appears.
        HashSet<String> wikiIDs = new HashSet<>();
        for (int i = 0, count = days.size(); i < count; i++) {
            PlanDay day = days.get(i);
            List<PlanPoint> points = day.points;
            day.index = i;
            day.wiki_pages = new ArrayList<>();
            data.add(day);
            List<String> destinations = new ArrayList<>();
            // Per day, destinations are deduplicated by id for the day description, e.g. points in
            // A, B, A give "A-B".
            HashSet<Long> ids = new HashSet<>();
            for (int j = 0, pCount = points.size(); j < pCount; j++) {
                PlanPoint point = points.get(j);
                data.add(point);
                destinationSet.add(point.inspiration_activity.destination.name);
                PageObject wikiPage = point.inspiration_activity.destination.wiki_page;
                Destination destination = point.inspiration_activity.destination;
                if (!ids.contains(destination.id)) {
                    destinations.add(destination.name);
                    if (wikiPage != null && !wikiIDs.contains(destination.name)) {
                        wikiPage.setAliasName(destination.name);
                        day.wiki_pages.add(wikiPage);
                        wikiIDs.add(destination.name);
                    }
                    ids.add(destination.id);
                }
                point.position = (long) j;
                point.dayIndex = i;

                List<String> info = new ArrayList<>();
                info.add(destination.name);
                if (prePoint != null) {
                    //计算距离
                    double diatance = LatLngUtils.gps2m(prePoint.poi.lat, prePoint.poi.lng, point.poi.lat, point.poi.lng) / 1000;
                    if (diatance < 0.1) {
                        // 少于 0.1 公里，展示 为 0.1
                        diatance = 0.100000001490116119384765625;
                    }
                    info.add("距上一站" + getString(R.string.around_poi_distance, diatance));
                }

                if (!StringUtil.emptyOrNull(point.inspiration_activity.visit_tip)) {
                    info.add("建议玩" + point.inspiration_activity.visit_tip);
                }
                if (point.is_custom) {
                    // 自定义地点
                    info.add("自定义地点");
                }
                // Parts are joined with " · ", e.g. "A · 距上一站… · 建议玩… · 自定义地点"; the first point of
                // the plan has no distance part.
                point.detail = TextUtils.join(" · ", info);
                prePoint = point;
                pointCount++;
            }
            StringBuilder sb = new StringBuilder();
            // Titles are 1-based, so the day at i = 0 is titled "DAY1:".
            sb.append("DAY").append(i + 1).append(":");
            day.title = sb.toString();
            day.description = TextUtils.join("-", destinations);
            if (sorted) {
                PlanDay endDay = new PlanDay();
                endDay.isFake = true;
                endDay.title = "拖至下方新增一天";
                data.add(endDay);
            }
        }

        boolean foundScrollInspiration = false;
        int inspirationIdIndex = 0;
        if (inspirationId > 0) {
            // Searches the flattened rows for the first point whose activity id matches; the index
            // found is a row index, not a day or point index.
            for (int i = 0, count = data.size(); i < count; i++) {
                Object object = data.get(i);
                if (object instanceof PlanPoint) {
                    PlanPoint point = (PlanPoint) object;
                    if (point.inspiration_activity != null && point.inspiration_activity.id == inspirationId) {
                        foundScrollInspiration = true;
                        inspirationIdIndex = i;
                        break;
                    }
                }
            }
            inspirationId = 0;
        }

        mAdapter.setContentData(data);
        // For example, 2 days visiting A then B give "我亲手制作的" + title + "2天行程：A-B".
        shareTitle = String.format("我亲手制作的%s%d天行程：%s", title, days.size(), TextUtils.join("-", destinationSet));
        if (!sorted) {
            // Counts every point across all days; the friend share reuses this text.
            mapDetailView.setText(String.format("%d天，%d条旅行计划", days.size(), pointCount));
            addMarkers();
        }
        if (foundScrollInspiration) {
            // One is added for the header row that initPlanView places before the content, so a
            // match at row 3 scrolls to position 4 with a 10 px offset.
            final int finalInspirationIdIndex = inspirationIdIndex + 1;
            LogUtils.d("finalInspirationIdIndex: " + finalInspirationIdIndex);
            // Posted so the scroll runs after the RecyclerView has laid out the new content.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    layoutManager.scrollToPositionWithOffset(finalInspirationIdIndex, 10);
                }
            });
        }
    }

    public void updateFooterViews() {
        // update footer view
        mAdapter.clearFooterViews();
        if (invalid_points != null && invalid_points.size() > 0) {
            int count = invalid_points.size();
            // Only the first three topics are listed, one per line; for example, five invalid
            // points show three lines.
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
    }

    public void addMarkers() {
        if (mAdapter.getContentCount() != 1) {
            // Markers are drawn from the full flattened content into the static map image in the
            // header.
            PlanMapUtils.addMarkers(this, mAdapter.getContent(), mapStaticView);
        }
    }

    public void onEvent(PlanUpdateEvent event) {
        LogUtils.d("PlanUpdateEvent");
        // Events from other screens only mark the plan as changed; the refetch is left to
        // onResume.
        dataChanged = true;
    }

    public void onEvent(PlanAddPoint event) {
        LogUtils.d("PlanAddPoint");
        dataChanged = true;
    }

    public void onEvent(UserWishListUpdate event) {
        LogUtils.d("UserWishListUpdate");
        dataChanged = true;
    }

    /**
     * A plan posted directly refills the list without a network request.
     */
    public void onEvent(final PlanListDetail data) {
        fillData(data);
    }

    public void onEvent(PlanPointRemove event) {
        // dataChanged is raised for every removal type, even those not handled below.
        dataChanged = true;
        List<PlanPoint> points = null;
        // Only DELETE_FROM_INVALID, which removes an invalid point, is handled here. The first
        // point with a matching id is dropped and the footer is rebuilt.
        switch (event.type) {
            // 移除失效地点
            case PlanPointRemove.DELETE_FROM_INVALID:
                points = invalid_points;
                break;
        }
        if (points != null) {
            for (Iterator<PlanPoint> it = points.iterator(); it.hasNext(); ) {
                PlanPoint point = it.next();
                if (point.id == event.point_id) {
                    it.remove();
                    break;
                }
            }
            updateFooterViews();
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onEvent(BackToRootActivity event) {
        // The sync is started without waiting for its result; finish then posts HomePlanUpdate if
        // anything changed.
        syncToServer(false, null);
        finish();
    }

    /**
     * Success-only continuation: it runs after a successful sync, at once when there is nothing to
     * send, and after a JSONException, but never after a network error.
     */
    public static interface PlanSyncCallBack {

        public void onSuccess();
    }

    public void syncToServer(final boolean reload, final PlanSyncCallBack callBack) {
        if (mAdapter != null && needSyncToServer) {
            try {
                // Payload shape is {"destination_id": id, "days": [[pointId, ...], ...]}, built by
                // walking the flat adapter rows in display order.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("destination_id", destination_id);
                List<Object> data = mAdapter.getContent();
                JSONArray days = new JSONArray();
                JSONArray points = null;
                for (int i = 0, count = data.size(); i < count; i++) {
                    Object item = data.get(i);
                    if (item instanceof PlanDay) {
                        // When a day row arrives and the previous day's array is still empty, that
                        // array is removed, which drops empty days: rows [Day1, P5, Day2, Day3,
                        // P9] give [[5], [9]].
                        if (points != null && points.length() == 0) {
                            if (jsonArrayNativeRemove) {
                                days.remove(days.length() - 1);
                            } else {
                                days = GsonHelper.remove(days, days.length() - 1);
                            }
                        }
                        points = new JSONArray();
                        days.put(points);
                    } else if (item instanceof PlanPoint) {
                        PlanPoint point = (PlanPoint) item;
                        // Points that appear before any day row are skipped, as are fake points.
                        if (points != null) {
                            if (!point.isFake) {
                                points.put(point.id);
                            }
                        }
                    }
                }
                jsonObject.put("days", days);
                LogUtils.d("sync_to_server：" + jsonObject.toString());
                AppClientManager.addToRequestQueue(AppClientManager.doBaseRequest(2, AppClientManager.BASE_V2 + "plans/sync.json", jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.d("sync success");

                        // Cleared only on success, so after a failed request the next call sends
                        // the order again.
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
                    public void onErrorResponse(VolleyError volleyError) {
                        LogUtils.d("sync error");
                    }
                }), "points--sync");
            } catch (JSONException e) {
                // A JSON failure still lets the caller continue, with needSyncToServer left set.
                if (callBack != null) {
                    callBack.onSuccess();
                }
                LogUtils.d("sync_to_server：JSONException");
            }
        } else {
            // Nothing pending: the flag is cleared and the caller continues straight away, without
            // a request.
            needSyncToServer = false;
            if (callBack != null) {
                callBack.onSuccess();
            }
        }
    }

    /**
     * Bridges ItemTouchHelper to the adapter. mFrom holds the position where a drag started and
     * mTo the last target it moved over, so that clearView can report a single onDrop for the
     * whole gesture.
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
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            if (!itemViewHolder.canDrag()) {
                return makeMovementFlags(0, 0);
            }

            if (mFrom == null) {
                // onSelectedChanged also sets mFrom, so this only fills it in when selection has
                // not done so yet.
                mFrom = viewHolder.getAdapterPosition();
            }

            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, 0);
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
            // Rows move only over rows of the same view type. mTo keeps the latest target, so
            // dragging from 3 over 4 and then 5 ends in onDrop(3, 5).
            if (source.getItemViewType() != target.getItemViewType()) {
                return false;
            }
            mTo = target.getAdapterPosition();
            mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                                boolean isCurrentlyActive) {

            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // Opacity falls linearly with swipe distance, e.g. a swipe of half the row width
                // gives alpha 0.5.
                float alpha = ALPHA_FULL - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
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
                if (viewHolder instanceof ItemTouchHelperViewHolder) {
                    // Let the view holder know that this item is being moved or dragged
                    ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                    // Resets the start position at the beginning of each drag and enlarges the row
                    // to 1.2 times its size while held.
                    mFrom = viewHolder.getAdapterPosition();
                    ViewCompat.animate(viewHolder.itemView).scaleX(1.2f).scaleY(1.2f).setDuration(200).start();
                    itemViewHolder.onItemSelected();
                }
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setAlpha(ALPHA_FULL);

            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                // Tell the view holder it's time to restore the idle state
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemClear();

                ViewCompat.animate(viewHolder.itemView).scaleX(1f).scaleY(1f).setDuration(200).start();

                // A gesture that moved reports onDrop(from, to), and one that never moved reports
                // onMovedFinished; both fields are then cleared so the next gesture starts fresh.
                if (mFrom != null && mTo != null) {
                    mAdapter.onDrop(mFrom, mTo);
                } else {
                    mAdapter.onMovedFinished();
                }
                mTo = null;
                mFrom = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Starts pushing pending edits, then leaves without waiting for the response.
        syncToServer(false, null);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // This also covers the BackToRootActivity path, which ends here through finish.
        if (dataChanged) {
            EventBus.getDefault().post(new HomePlanUpdate());
        }
        super.finish();
    }
}
