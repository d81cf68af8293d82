/*
 * Lets the user reorder the days of one destination's plan, building on PlanListActivity's screen.
 * getData fetches the plan for destination_id, fillData turns each PlanDay into a row titled "DAY
 * n" with a "-"-joined list of its distinct destination names, and the SortPlanDayNodeAdapter
 * routes drag starts back to onStartDrag. After a move, syncPlan sets dataChanged and
 * needSyncToServer and sends the adapter's current order of day ids to plans/move_days.json. On
 * back, a PlanUpdateEvent for the destination is posted if any move happened. Several inherited
 * hooks are overridden with empty bodies.
 */
package com.bradalor.inspiration.activities.v2.plan;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.adapter.V2.PlanNodeAdapter;
import com.bradalor.inspiration.adapter.plan.SortPlanDayNodeAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.model.V2.plan.PlanDay;
import com.bradalor.inspiration.model.V2.plan.PlanListDetail;
import com.bradalor.inspiration.model.V2.plan.PlanPoint;
import com.bradalor.inspiration.model.event.PlanUpdateEvent;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SortPlanDayListActivity extends PlanListActivity implements
        SortPlanDayNodeAdapter.OnStartDragListener {
    /**
     * Holds only the PlanDay rows from the last non-empty fetch; it is replaced as a whole, not
     * merged.
     */
    private List<Object> data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configToolBar();
    }

    @Override
    public void getData() {
        // Success and error both hide loadingView; on error the list keeps whatever it showed
        // before.
        ObjectRequest<PlanListDetail> request = AppClientManager.getPlanByDestinationId(destination_id, new Response.Listener<PlanListDetail>() {

            @Override
            public void onResponse(PlanListDetail response) {
                fillData(response);
                loadingView.setVisibility(View.GONE);
            }
        }, new ObjectRequest.ObjectErrorListener<PlanListDetail>() {

            @Override
            public void onRequestError(VolleyError error, boolean cacheDelivered) {
                LogUtils.d("getPlanByDestinationId error");
                loadingView.setVisibility(View.GONE);
            }
        });
        // The queue tag includes destination_id, so each destination gets its own tag.
        AppClientManager.addToRequestQueue(request, "getPlanByDestinationId_sort_day" + destination_id);
    }

    @Override
    public void fillData(PlanListDetail response) {
        List<PlanDay> days = response.days;
        // With null or empty days nothing changes: the adapter keeps its old content and the title
        // is not set.
        if (days != null && !days.isEmpty()) {
            this.data = new ArrayList<>();
            int count = days.size();
            for (int i = 0; i < count; i++) {
                PlanDay day = days.get(i);
                List<PlanPoint> points = day.points;
                // index records the day's position in server order, before any drag.
                day.index = i;
                data.add(day);
                // Collects distinct destination names in first-seen order; points in A, B, A give
                // the description "A-B".
                List<String> destinations = new ArrayList<>();
                int pCount = points.size();
                for (int j = 0; j < pCount; j++) {
                    PlanPoint point = points.get(j);
                    if (!destinations.contains(point.inspiration_activity.destination.name))
                        destinations.add(point.inspiration_activity.destination.name);
                }
                // Titles are 1-based: the first day is "DAY1".
                day.title = "DAY" + (i + 1);
                day.description = TextUtils.join("-", destinations);
            }
            mAdapter.setContentData(data);
            setTitle("日期排序");
        }
    }

    @Override
    public PlanNodeAdapter getAdapter() {
        // The activity is handed to the constructor twice and then also set as mDragStartListener,
        // so drag starts reach onStartDrag.
        SortPlanDayNodeAdapter mAdapter = new SortPlanDayNodeAdapter(this, this);
        mAdapter.mDragStartListener = this;
        return mAdapter;
    }

    @Override
    public void updateFooterViews() {

    }

    @Override
    public void syncPlan(int toPosition) {
        // dataChanged drives the event in onBackPressed; needSyncToServer lets syncToServer
        // actually send.
        dataChanged = true;
        needSyncToServer = true;
        // Passes reload false and no callback, so a move does not refetch the plan.
        syncToServer(false, null);
        MobclickAgentUtil.onEvent("move_day");
    }

    @Override
    public void sortDestination(int index) {

    }

    @Override
    public void onBackPressed() {
        if (dataChanged) {
            EventBus.getDefault().post(new PlanUpdateEvent(destination_id));
        }
        super.onBackPressed();
    }

    @Override
    public void syncToServer(final boolean reload, final PlanSyncCallBack callBack) {
        // When there is no adapter or nothing pending, no request is made; the flag is cleared and
        // the callback, if any, runs at once.
        if (mAdapter != null && needSyncToServer) {
            // Reads the adapter content in its current dragged order and keeps only PlanDay ids,
            // skipping any other row types.
            List data = mAdapter.getContent();
            int count = data.size();
            List<Long> days = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                Object object = data.get(i);
                if (object instanceof PlanDay) {
                    PlanDay day = (PlanDay) object;
                    days.add(day.id);
                }
            }
            StringBuilder sb = new StringBuilder();
            // For destination 7 and days dragged into order 3, 1, 2 the query becomes
            // "plans/move_days.json?destination_id=7&day_ids=3,1,2" after BASE_V2.
            sb.append(AppClientManager.BASE_V2).append("plans/move_days.json?destination_id=").append(destination_id).append("&day_ids=").append(TextUtils.join(",", days));
            LogUtils.d("sync_to_server：" + sb.toString());
            AppClientManager.addToRequestQueue(AppClientManager.doBaseRequest(2, sb.toString(), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtils.d("sync success");
                    // Only success clears the pending flag and calls the callback; on error the
                    // flag stays true and the callback never runs.
                    needSyncToServer = false;
                    if(callBack !=null) {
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
            }), "points--sync-days");
        }else{
            needSyncToServer = false;
            if(callBack !=null) {
                callBack.onSuccess();
            }
        }
    }

    @Override
    public void updateAdapter(List<PlanDay> days, boolean updateFooter) {

    }

    @Override
    public void onEvent(PlanUpdateEvent data) {

    }

    /**
     * mItemTouchHelper is inherited from PlanListActivity; this starts dragging the touched row.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }
}
