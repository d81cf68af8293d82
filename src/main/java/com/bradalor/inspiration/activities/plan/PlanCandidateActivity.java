/*
 * Lists the plan points taken out of a destination's plan as candidates and lets the user restore
 * or delete each one. onCreate reads the destination id and the removed points from the intent,
 * configData writes each point's detail line, and PointListAdapter binds rows from that same list.
 * Both menu actions remove the row from the shared list and refresh the adapter. Restoring calls
 * PlanManager.addPoint; deleting calls PlanManager.wish and posts a PlanPointRemove event once
 * that succeeds.
 */
package com.bradalor.inspiration.activities.plan;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.activities.manager.PlanManager;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.model.V2.PlanPoint;
import com.bradalor.inspiration.model.event.PlanPointRemove;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PlanCandidateActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private PointListAdapter mAdapter;
    /**
     * configData fills each point's detail, the adapter binds rows from this list, and the menu
     * actions remove entries from it.
     */
    private List<PlanPoint> removed_points;
    private long destination_id;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_candidate_plan);

        configToolBar();
        setTitle("备选计划");

        destination_id = getLongFromBundle("destination_id");

        // getParcelableArrayList returns null when the key is absent, and configData and
        // getItemCount both treat null as an empty list.
        removed_points = getIntent().getExtras().getParcelableArrayList("removed_points");

        // Runs before the adapter is attached, so rows show the detail text on their first bind.
        configData();

        mRecyclerView = (RecyclerView) findView(R.id.mRecyclerView);
        mAdapter = new PointListAdapter();
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Writes each point's subtitle as the destination name, followed by the suggested visit time
     * when visit_tip is non-empty, joined with a middle dot. For example, name Kyoto with
     * visit_tip 2h gives "Kyoto · 建议玩2h", and an empty visit_tip gives just "Kyoto".
     */
    private void configData() {
        if (removed_points != null) {
            int pCount = removed_points.size();
            PlanPoint point;
            for (int j = 0; j < pCount; j++) {
                point = removed_points.get(j);
                List<String> info = new ArrayList<>();
                info.add(point.inspiration_activity.destination.name);
                if (!StringUtil.emptyOrNull(point.inspiration_activity.visit_tip)) {
                    info.add("建议玩" + point.inspiration_activity.visit_tip);
                }
                point.detail = TextUtils.join(" · ", info);
            }
        }
    }

    public class PointListAdapter extends RecyclerView.Adapter<PointListAdapter.ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.plan_candidate_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder viewholder, final int position) {
            // position is fixed when the row is bound; notifyDataSetChanged after each removal
            // rebinds the rows, so later clicks use refreshed positions.
            final PlanPoint point = removed_points.get(position);
            viewholder.titleView.setText(point.inspiration_activity.topic);
            viewholder.detailView.setText(point.detail);

            viewholder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popupMenu = new PopupMenu(PlanCandidateActivity.this, view);
                    // 100: add back to the plan, 102: delete
                    popupMenu.getMenu().add(10, 100, 10, "添加");
                    popupMenu.getMenu().add(10, 102, 10, "删除");
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case 100:
                                    // Restores the point to this destination's plan, then drops it
                                    // from the candidates and logs the event.
                                    PlanManager.addPoint(destination_id, point.id);
                                    removed_points.remove(position);
                                    mAdapter.notifyDataSetChanged();
                                    MobclickAgentUtil.onEvent("add_plan_point_from_candidate", "plan");
                                    break;
                                case 102:
                                    // The PlanPointRemove event is posted only when wish reports
                                    // success, but the row below is removed at once, whatever the
                                    // outcome.
                                    PlanManager.wish(point.inspiration_activity.id, true, new PlanManager.PlanCallBack() {
                                        @Override
                                        public void onSuccess() {
                                            EventBus.getDefault().post(new PlanPointRemove(point.id, PlanPointRemove.DELETE_FROM_CANDIDATE));
                                        }
                                    });
                                    removed_points.remove(position);
                                    mAdapter.notifyDataSetChanged();
                                    break;
                                default:
                                    break;
                            }
                            // Returning false reports the menu click as not consumed.
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            });

            viewholder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the activity's detail screen.
                    ActivityController.openCardDetailActivity(PlanCandidateActivity.this, point.inspiration_activity.id);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero rows when no removed points were passed in.
            return removed_points == null ? 0 : removed_points.size();
        }


        /**
         * Caches the title, detail and more-button views of one row, so binding skips the lookups.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView, detailView;
            public View moreView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.title);
                detailView = (TextView) itemView.findViewById(R.id.detail);
                moreView = itemView.findViewById(R.id.contentMore);
            }
        }
    }
}
