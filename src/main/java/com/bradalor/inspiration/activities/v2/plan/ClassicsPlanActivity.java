/*
 * Shows a curated travel plan as an expandable list of days and stops, with a static map header,
 * and lets the user merge it into their own plan. onCreate reads the plan from the extras, wires
 * the views and starts loadData; the detail response goes through fillData, which flattens days
 * into list rows, builds the map through addMarkers and stores planDetailModel. The add, share and
 * map actions all depend on that stored model or the share image URL, so they do nothing until the
 * detail request succeeds. The add action first fetches a preview of days in a bottom sheet, then
 * addToPlan sends the merge request and opens the plan list.
 */
package com.bradalor.inspiration.activities.v2.plan;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.PlanDayListAdapter;
import com.bradalor.inspiration.adapter.V2.ExpandPlanDetailAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.api.object.JSONRequest;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.manager.ShareManager;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.plan.PlanModel;
import com.bradalor.inspiration.model.V2.plan.PlanDay;
import com.bradalor.inspiration.model.V2.plan.PlanDetailModel;
import com.bradalor.inspiration.model.V2.plan.PlanPoint;
import com.bradalor.inspiration.model.V2.wiki.PageObject;
import com.bradalor.inspiration.model.event.UserWishListUpdate;
import com.bradalor.inspiration.ui.BaseTipView;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.view.imageview.RatioImageView;
import com.bradalor.map.ui.LatLngUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives section clicks from the adapter through onSectionClick, which opens the map at that
 * day.
 */
public class ClassicsPlanActivity extends BaseActivity implements ExpandPlanDetailAdapter.OnSectionCallBack {

    @InjectView(R.id.addToPlanView)
    public View addToPlanView;
    @InjectView(R.id.loadingView)
    public View loadingView;
    @InjectView(R.id.sortTipView)
    public View sortTipView;
    @InjectView(R.id.expandList)
    public ExpandableListView expandList;

    /**
     * Stays 0 when the intent carries no "plan" extra, and loadData then requests id 0.
     */
    private long planId;
    private PlanModel planModel;

    private RatioImageView mapStaticView;
    private TextView mapDetail;
    private View mapCoverView;

    /**
     * Group rows alternate between one fake day header per day and that day's real stops, as built
     * by fillData.
     */
    private ExpandPlanDetailAdapter mAdapter;
    /**
     * Starts at 0, so the first group click collapses group 0, which has no effect if it was not
     * expanded.
     */
    private int lastClickedPosition;

    /**
     * Share menu works only once this is set from the destination photo in the detail response and
     * shareId is positive.
     */
    private String shareImageUrl;
    private long shareId;
    private String shareTitle;
    /**
     * Null until the detail request succeeds; every action that needs days or destination checks
     * it first.
     */
    private PlanDetailModel planDetailModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.classics_plan_detail);

        // Injection must follow setContentView, since the views are looked up in the inflated
        // layout.
        ButterKnife.inject(this);

        configToolBar();
        if (isContainsKey("plan")) {
            planModel = extras_.getParcelable("plan");
            planId = planModel.id;

            setTitle(planModel.name);

            shareId = planId;
            shareTitle = planModel.name;
        }

        // The sort tip shows until the user first taps the add button, which stores false under
        // the same key.
        boolean show_tip = getSharedPrefHelper().getBoolean(R.string.classics_plan_tip_new, true);
        sortTipView.setVisibility(show_tip ? View.VISIBLE : View.GONE);

        View headerView = LayoutInflater.from(this).inflate(R.layout.plan_header_map, null);
        mapStaticView = (RatioImageView) headerView.findViewById(R.id.mapStaticView);
        mapDetail = (TextView) headerView.findViewById(R.id.mapDetail);
        mapCoverView = headerView.findViewById(R.id.mapCoverView);
        // The header is added before setAdapter is called, as older ListView implementations
        // reject headers added after an adapter is set. It also shifts every flat position by one.
        expandList.addHeaderView(headerView);

        addToPlanView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //向计划中添加数据
                showPlanGeneratorDialog();
                getSharedPrefHelper().applyBoolean(R.string.classics_plan_tip_new, false);
                sortTipView.setVisibility(View.GONE);
            }
        });

        expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Fake day-header groups ignore clicks, so only real stops expand.
                PlanPoint item = mAdapter.getGroup(groupPosition);
                if (!item.isFake) {
                    // Expansion state is read before collapsing, so clicking an open group only
                    // closes it. At most one group is open at a time.
                    Boolean shouldExpand = !expandList.isGroupExpanded(groupPosition);
                    expandList.collapseGroup(lastClickedPosition);
                    if (shouldExpand) {
                        expandList.expandGroup(groupPosition);
                        // Scrolls the opened group to the top. The +1 skips the map header, which
                        // works because every other group is collapsed at this point.
                        expandList.setSelectionFromTop(groupPosition + 1, 0);
                    }
                    lastClickedPosition = groupPosition;

                    //数据统计
                    MobclickAgentUtil.onEvent("clicked_expand_in_official_plan");
                }
                // Returning true consumes the click, so the list's own expand and collapse never
                // runs and only the logic above decides.
                return true;
            }
        });

        mAdapter = new ExpandPlanDetailAdapter(this);
        mAdapter.mOnSectionCallBack = this;
        expandList.setGroupIndicator(null);
        expandList.setAdapter(mAdapter);

        loadData();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Menu clicks are ignored until loadData has supplied the share image and the plan id is
        // positive.
        if (shareId > 0 && !StringUtil.emptyOrNull(shareImageUrl)) {
            switch (item.getItemId()) {
                case R.id.action_card_share:
                    // The toolbar renders the menu item as a view with the same id, so the popup
                    // can anchor to it.
                    View menuItemView = findViewById(R.id.action_card_share); // SAME ID AS MENU ID
                    PopupMenu popupMenu = new PopupMenu(this, menuItemView);
                    popupMenu.getMenu().add(10, 101, 10, "分享给微信好友");
                    popupMenu.getMenu().add(10, 102, 10, "分享到朋友圈");
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case 101:

                                    // Item 101 sends the map summary text as the description with
                                    // false as the last argument. Item 102 sends a null
                                    // description with true.
                                    ShareManager.shareToWechat(ClassicsPlanActivity.this, shareTitle,
                                            mapDetail.getText().toString(),
                                            String.format("http://share.example/plans/%d.html", shareId),
                                            shareImageUrl,
                                            false);
                                    MobclickAgentUtil.onEvent("share_plan", "friend");
                                    break;
                                case 102:
                                    ShareManager.shareToWechat(ClassicsPlanActivity.this, shareTitle,
                                            null,
                                            String.format("http://share.example/plans/%d.html", shareId),
                                            shareImageUrl,
                                            true);
                                    MobclickAgentUtil.onEvent("share_plan", "moment");
                                    break;
                            }
                            // Returning false leaves the popup's menu item event unconsumed after
                            // sharing.
                            return false;
                        }
                    });
                    popupMenu.show();
                    break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    //底部将要入到愿望单
    private void showPlanGeneratorDialog() {
        // Does nothing until the plan detail has loaded.
        if (planDetailModel != null) {

            final View view = getLayoutInflater().inflate(R.layout.offical_plan_bottom_sheet, null);
            final ListView mListView = (ListView) view.findViewById(R.id.listView);
            View cancelView = view.findViewById(R.id.cancelView);
            View confirmView = view.findViewById(R.id.confirmView);
            // This local loadingView is the spinner inside the sheet and shadows the activity's
            // field of the same name.
            final View loadingView = view.findViewById(R.id.loadingView);

            final boolean tipOne = getSharedPrefHelper().getBoolean(R.string.show_bottom_plan_day_tip1, true);
            final boolean tipTwo = getSharedPrefHelper().getBoolean(R.string.show_bottom_plan_day_tip2, true);


            // Each of the two tips has its own preference. Which one appears depends on how many
            // days the preview returns.
            final boolean showTip = tipOne || tipTwo;
            final View tipHeaderView = getLayoutInflater().inflate(R.layout.base_tip_view, null);
            tipHeaderView.setVisibility(View.VISIBLE);

            final BaseTipView baseTipView = new BaseTipView(tipHeaderView);
            final View tipLayout = tipHeaderView.findViewById(R.id.tipLayout);
            // Shadows the activity's adapter; this one lists preview days in the sheet.
            final PlanDayListAdapter mAdapter = new PlanDayListAdapter(ClassicsPlanActivity.this, null);
            final Dialog mBottomSheetDialog = new Dialog(ClassicsPlanActivity.this,
                    R.style.MaterialDialogSheet);
            mBottomSheetDialog.setContentView(view);
            mBottomSheetDialog.setCancelable(true);
            mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
            // The sheet is shown at once with its spinner while the preview request runs.
            mBottomSheetDialog.show();
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                }
            });

            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity's loading view stays up until the PUT in addToPlan answers. The
                    // sheet closes without waiting for it.
                    showLoadingView();
                    addToPlan(planId);
                    mBottomSheetDialog.dismiss();
                }
            });

            StringBuilder url = new StringBuilder();
            // Builds BASE_V2 + "plans/{id}/mix_preview.json", for example
            // ".../plans/42/mix_preview.json" for planId 42.
            url.append(AppClientManager.BASE_V2).append("plans/").append(planId).append("/mix_preview.json");
            JSONRequest mix_preview = AppClientManager.doBaseRequest(Request.Method.GET, url.toString(), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        List<PlanDay> entityList = GsonHelper.jsonArrayToTypeList(response.getJSONArray("data"), PlanDay.class);
                        final int count = entityList.size();

                        // count 1 picks the first tip and count above 1 the second, so at most one
                        // header is added. With count 0 neither appears.
                        if (showTip) {
                            if (tipOne && count == 1) {

                                baseTipView.setInfoText(getString(R.string.classics_plan_tip));
                                baseTipView.knowItView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tipLayout.setVisibility(View.GONE);
                                        getSharedPrefHelper().applyBoolean(R.string.show_bottom_plan_day_tip1, false);
                                    }
                                });
                                // Headers are added before setAdapter below, keeping the same
                                // ordering rule as the activity's list.
                                mListView.addHeaderView(tipHeaderView);
                            }

                            if (tipTwo && count > 1) {
                                baseTipView.setInfoText(getString(R.string.classics_plan_tip2));
                                baseTipView.knowItView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tipLayout.setVisibility(View.GONE);
                                        getSharedPrefHelper().applyBoolean(R.string.show_bottom_plan_day_tip2, false);
                                    }
                                });
                                mListView.addHeaderView(tipHeaderView);
                            }
                        }
                        mListView.setAdapter(mAdapter);
                        mAdapter.setContents(entityList);
                        mAdapter.notifyDataSetChanged();

                        // Posting defers the scroll until the list has laid out its new rows, so
                        // getCount includes them and the view lands on the last row.
                        mListView.post(new Runnable() {
                            @Override
                            public void run() {
                                mListView.setSelection(mListView.getCount() - 1);
                            }
                        });

                        // On a JSONException the sheet's spinner stays visible.
                        loadingView.setVisibility(View.GONE);
                    } catch (JSONException e) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d("error");
                    loadingView.setVisibility(View.GONE);
                    ToastUtil.show(R.string.network_error);
                }
            });
            AppClientManager.addToRequestQueue(mix_preview, "mix_preview");
        }
    }

    //把此计划添加到Plan
    private void addToPlan(long planId) {
        //添加到计划
        StringBuilder url = new StringBuilder();
        // PUT to "plans/{id}/mix.json" merges this plan into the user's own plan.
        url.append(AppClientManager.BASE_V2).append("plans/").append(planId).append("/mix.json");
        JSONRequest mix_request = AppClientManager.doBaseRequest(Request.Method.PUT, url.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hiddenLoadingView();
                // The result is applied only while the activity is flagged visible, so no dialog
                // or navigation starts after the user has left.
                if (MyApplication.isClassicsPlanActivityVisible) {
                    //计划添加成功
                    MobclickAgentUtil.onEvent("mixed_official_plan");
                    try {
                        JSONArray array = response.getJSONArray("data");
                        final int length = array.length();
                        // A non-empty data array causes a notice dialog. Navigation and the
                        // wish-list event wait until its button is pressed, and the return skips
                        // the direct path below.
                        if (length > 0) {
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(ClassicsPlanActivity.this)
                                    .title("提示").
                                            content("系统自动删除了重复的旅行计划").
                                            positiveText("知道了");
                            final MaterialDialog dialog = builder.build();
                            dialog.show();

                            dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();

                                    if (planDetailModel != null) {
                                        ActivityController.openPlanListActivity(ClassicsPlanActivity.this, planDetailModel.destination, true);
                                    }
                                    EventBus.getDefault().post(new UserWishListUpdate());
                                }
                            });
                            return;
                        }
                    } catch (JSONException e) {

                    }

                    // Reached when the array is empty or unparsable: opens the destination's plan
                    // list at once and broadcasts the wish-list update.
                    if (planDetailModel != null) {
                        ActivityController.openPlanListActivity(ClassicsPlanActivity.this, planDetailModel.destination, true);
                    }
                    EventBus.getDefault().post(new UserWishListUpdate());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d("error");
                // On failure only the spinner is hidden, with no message and no navigation.
                hiddenLoadingView();
            }
        });
        AppClientManager.addToRequestQueue(mix_request, "add_plan_days");
    }


    private void loadData() {
        ObjectRequest<PlanDetailModel> modelObjectRequest = AppClientManager.getClassicsPlanDetail(
                planId,
                new Response.Listener<PlanDetailModel>() {
                    @Override
                    public void onResponse(PlanDetailModel response) {
                        // fillData runs before shareImageUrl is set. A null destination in the
                        // response throws before the spinner is hidden.
                        fillData(response);
                        shareImageUrl = response.destination.photo_url;
                        loadingView.setVisibility(View.GONE);
                    }
                }, new ObjectRequest.ObjectErrorListener<PlanDetailModel>() {
                    @Override
                    public void onRequestError(VolleyError error, boolean cacheDelivered) {
                        // On error the list stays empty and the share and add actions remain
                        // disabled.
                        loadingView.setVisibility(View.GONE);
                    }
                });
        AppClientManager.addToRequestQueue(modelObjectRequest, "getSearchDestinationDetail");
    }

    /**
     * Builds a static map image URL from the locations of real stops. Fake day rows and stops
     * without a location are skipped.
     */
    private void addMarkers(List<PlanPoint> dataList) {
        boolean validMap = false;
        LatLngBounds.Builder builder = LatLngBounds.builder();
        StringBuilder striaticMap = new StringBuilder();
        int length = dataList.size();
        int index = 0;
        for (int i = 0; i < length; i++) {
            PlanPoint pp = dataList.get(i);
            if (!pp.isFake) {
                LatLng latLng = pp.poi.location();
                //最多添加11个标记
                if (latLng != null) {
                    builder.include(latLng);
                    striaticMap.append("&markers=icon:http://cdn.example/android-map/icon_map_digit_web_new.png%7C").append(latLng.latitude).append(",").append(latLng.longitude);
                    validMap = true;
                    // index counts markers already added, so the loop stops right after the 11th
                    // marker. Stops with no location do not count.
                    if (index == 10) {
                        break;
                    }
                    index++;
                }
            }
        }

        // Without at least one location no URL is built, and the header image stays as inflated.
        if (validMap) {
            LatLngBounds bounds = builder.build();
            StringBuilder build = new StringBuilder();
            build.append("http://www.google.cn/maps/api/staticmap?language=zh-CN&format=png");
            build.append("&key=YOUR_API_KEY&language=zh-cn&maptype=roadmap&scale=1&sensor=false");
            // Centres on the middle of the bounds that cover all added markers.
            build.append("&center=").append(bounds.getCenter().latitude).append(",").append(bounds.getCenter().longitude);
            // Requests a 3:1 image from the screen width, for example 1080x360 on a
            // 1080-pixel-wide screen.
            build.append("&size=").append(DeviceInfoUtil.getScreenWidth(this)).append("x").append(DeviceInfoUtil.getScreenWidth(this) / 3);
            build.append(striaticMap);
            LogUtils.d("map URL:" + build.toString());
            ImageLoaderUtils.displayPic(build.toString(), mapStaticView);
        }
    }

    /**
     * Flattens the days into group rows and fills the map summary. With null or empty days it only
     * stores the model, leaving the list and map empty.
     */
    private void fillData(final PlanDetailModel response) {
        planDetailModel = response;
        if (response.days != null && !response.days.isEmpty()) {
            mapCoverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 is passed as the section index, unlike onSectionClick, which passes a day
                    // index.
                    ActivityController.openDestinationPlanMapActivity(ClassicsPlanActivity.this, response.days, -1);
                    //数据统计
                    MobclickAgentUtil.onEvent("clicked_map_in_official_plan", "image");
                }
            });

            // For days with 2 and 1 stops, data becomes [day0, stop, stop, day1, stop], and the
            // summary reads 2 days and 3 plans.
            List<PlanPoint> data = new ArrayList<>();
            int dayCount = 0;
            int planCount = 0;
            // pre carries over between days, so a day's first stop is measured from the previous
            // day's last stop.
            PlanPoint pre = null;
            // Wiki pages are deduplicated by destination name across the whole plan, so a later
            // day with an already-seen destination gets no page for it.
            HashSet<String> pageIds = new HashSet();
            for (int i = 0, count = response.days.size(); i < count; i++) {
                PlanDay day = response.days.get(i);
                PlanPoint fakeItem = new PlanPoint();
                fakeItem.isFake = true;
                fakeItem.wiki_pages = new ArrayList<>();
                fakeItem.dayIndex = i;
                data.add(fakeItem);


                List<String> titles = new ArrayList<>();
                // Titles are deduplicated by destination id within one day only.
                HashSet<Long> dests = new HashSet<>();
                for (PlanPoint point : day.points) {
                    data.add(point);

                    PageObject wikiPage = point.inspiration_activity.destination.wiki_page;
                    Destination destination = point.inspiration_activity.destination;
                    if (!dests.contains(destination.id)) {
                        titles.add(destination.name);
                        if (wikiPage != null && !pageIds.contains(destination.name)) {
                            wikiPage.setAliasName(destination.name);
                            fakeItem.wiki_pages.add(wikiPage);
                            pageIds.add(destination.name);
                        }
                        dests.add(destination.id);
                    }

                    List<String> info = new ArrayList<>();
                    info.add(destination.name);

                    if (pre != null) {
                        // Divides the gps2m result by 1000. A result of 50 gives 0.05, which the
                        // check below raises to 0.1.
                        double distance = LatLngUtils.gps2m(pre.poi.lat, pre.poi.lng, point.poi.lat, point.poi.lng) / 1000;
                        if (distance < 0.1) {
                            distance = 0.1f;
                        }
                        info.add("距上一站" + getString(R.string.around_poi_distance, distance));
                    }

                    if (!StringUtil.emptyOrNull(point.inspiration_activity.visit_tip)) {
                        info.add("建议玩" + point.inspiration_activity.visit_tip);
                    }

                    // Joins destination, distance and visit tip with " · ". Parts that do not
                    // apply are left out.
                    point.detail = TextUtils.join(" · ", info);
                    pre = point;
                }

                StringBuilder sb = new StringBuilder();
                // Day title is "DAY" plus the 1-based index and the destination names joined by
                // "-", for example "DAY1:A-B".
                sb.append("DAY").append(i + 1).append(":").append(TextUtils.join("-", titles));
                fakeItem.fake_title = sb.toString();

                if (StringUtil.isNotEmpty(day.description)) {
                    // Turns line breaks into <br> and text between a pair of # into bold, then
                    // strips leftover #. "see #Louvre#\r\n" becomes "see <b>Louvre</b><br>".
                    fakeItem.detail = day.description.replaceAll("\r", "").replaceAll("\n", "<br>").
                            replaceAll("#[^#]+#", "<b>$0</b>").replace("#", "");
                }

                dayCount++;
                planCount += day.points.size();
            }

            mapDetail.setText(String.format("%d天，%d条旅行计划", dayCount, planCount));
            // Rows go to addMarkers before the adapter, which skips fake rows by itself.
            addMarkers(data);
            mAdapter.setData(data);
        }

    }

    @Override
    public void onSectionClick(int index) {
        // Ignored until the detail has loaded. The index is forwarded unchanged to the map screen.
        if (planDetailModel != null) {
            ActivityController.openDestinationPlanMapActivity(this, planDetailModel.days, index);
            //数据统计
            MobclickAgentUtil.onEvent("clicked_map_in_official_plan", "section");
        }
    }
}
