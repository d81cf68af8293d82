/*
 * Lets the user reorder points within a plan, building on PlanListActivity's screen. updateAdapter
 * flattens every PlanDay and its points into one adapter list and fills each point's detail with
 * its destination, the distance from the previous stop and its visit tip. The toolbar "日期排序"
 * action and sortDestination both open SortPlanDayListActivity with "sorted" set to true and the
 * current destination. On the first fill the list scrolls to the day whose index matches the
 * "position" extra. Back posts a PlanUpdateEvent when dataChanged is set.
 */
package com.bradalor.inspiration.activities.v2.plan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.V2.PlanNodeAdapter;
import com.bradalor.inspiration.adapter.plan.SortPlanNodeAdapter;
import com.bradalor.inspiration.model.V2.plan.PlanDay;
import com.bradalor.inspiration.model.V2.plan.PlanPoint;
import com.bradalor.inspiration.model.event.PlanUpdateEvent;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.map.ui.LatLngUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SortPlanListActivity extends PlanListActivity {
    /**
     * Built once on the first onCreateOptionsMenu and reused when the menu is recreated.
     */
    private TextView toolBarMenu;
    private int position;
    /**
     * Makes the scroll to the requested day happen on the first updateAdapter call only, not on
     * later refreshes.
     */
    private boolean firstTime = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configToolBar();
        position = getIntFromBundle("position");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (toolBarMenu == null) {
            toolBarMenu = getToolBarMenu();
            toolBarMenu.setText("日期排序");
            toolBarMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSortDayView();
                }
            });
        }
        // An empty-titled item hosts the custom view and is always shown in the toolbar.
        menu.add("").setActionView(toolBarMenu).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public PlanNodeAdapter getAdapter() {
        return new SortPlanNodeAdapter(this, this);
    }

    @Override
    public void updateFooterViews() {

    }

    @Override
    public void syncPlan(int toPosition) {
        super.syncPlan(toPosition);
    }

    @Override
    public void sortDestination(int index) {
        openSortDayView();
    }

    private void openSortDayView() {
        Intent intent = new Intent(this, SortPlanDayListActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("sorted", true);
        b.putParcelable("destination", destination);
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (dataChanged) {
            EventBus.getDefault().post(new PlanUpdateEvent(destination_id));
        }
        super.onBackPressed();
    }

    @Override
    public void updateAdapter(List<PlanDay> days, boolean updateFooter) {
        // The flat list runs day, its points, an optional fake end day, then the next day, with
        // one fake PlanPoint appended at the very end.
        List<Object> data = new ArrayList<>();
        // index counts points across all days from -1, so index + 1 is the total; totalItem is the
        // adapter position of the last row added.
        int index = -1;
        int totalItem = -1;
        int scrollToIndex = 0;
        int count = days.size();
        PlanPoint prePoint = null;
        for (int i = 0; i < count; i++) {
            totalItem++;
            PlanDay day = days.get(i);
            List<PlanPoint> points = day.points;
            day.index = i;
            data.add(day);
            List<String> destinations = new ArrayList<>();
            // With days of 2 and 3 points and position 1, day 1 lands at adapter position 3, or at
            // 4 when sorted adds a fake row after day 0.
            if (day.index == position) {
                scrollToIndex = totalItem;
            }
            int pCount = points.size();
            for (int j = 0; j < pCount; j++) {
                totalItem++;
                index++;
                PlanPoint point = points.get(j);
                data.add(point);
                if (!destinations.contains(point.inspiration_activity.destination.name))
                    destinations.add(point.inspiration_activity.destination.name);
                // position is the point's order within its day and dayIndex the day's order, both
                // 0-based.
                point.position = (long) j;
                point.dayIndex = i;
                List<String> info = new ArrayList<>();
                info.add(point.inspiration_activity.destination.name);
                // prePoint is not reset per day, so the first point of a day measures its distance
                // from the last point of the previous day.
                if (prePoint != null) {
                    // The gps2m result is divided by 1000 and raised to at least 0.1 before being
                    // formatted with around_poi_distance.
                    double distance = LatLngUtils.gps2m(prePoint.poi.lat, prePoint.poi.lng, point.poi.lat, point.poi.lng) / 1000;
                    if (distance < 0.1) {
                        distance = 0.1f;
                    }
                    info.add("距上一站" + getString(R.string.around_poi_distance, distance));
                }
                if (!StringUtil.emptyOrNull(point.inspiration_activity.visit_tip)) {
                    info.add("建议玩" + point.inspiration_activity.visit_tip);
                }
                // Gives "destination · distance · tip", dropping the distance for the very first
                // point and the tip when it is empty or null.
                point.detail = TextUtils.join(" · ", info);
                prePoint = point;
            }
            day.title = "DAY" + (i + 1) + ":";
            day.description = TextUtils.join("-", destinations);
            // When sorted is set, each day is followed by a fake PlanDay with the hint text as its
            // title.
            if (sorted) {
                PlanDay endDay = new PlanDay();
                endDay.isFake = true;
                endDay.title = "长按行程拖到下方新增一天";
                data.add(endDay);
                totalItem++;
            }
        }
        // The trailing fake PlanPoint is added only when at least one day exists.
        if (data.size() > 0) {
            PlanPoint point = new PlanPoint();
            point.isFake = true;
            data.add(point);
        }
        mAdapter.setContentData(data);
        if (!sorted) {
            // Days of 2 and 3 points give "2天，5条旅行计划", since index ends at 4.
            mapDetailView.setText(String.format("%d天，%d条旅行计划", days.size(), index + 1));
            addMarkers();
        }
        // The jump happens at once; the post runs after it, and the extra smooth scroll by
        // plan_item_default_size2 applies only when the target is past the first row.
        if (firstTime) {
            mRecyclerView.scrollToPosition(scrollToIndex);
            final int finalScrollToIndex = scrollToIndex;
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (finalScrollToIndex > 0) {
                        mRecyclerView.smoothScrollBy(0, getResources().getDimensionPixelSize(R.dimen.plan_item_default_size2));
                    }
                }
            });
            firstTime = false;
        }
        setTitle("日期管理");
    }
}
