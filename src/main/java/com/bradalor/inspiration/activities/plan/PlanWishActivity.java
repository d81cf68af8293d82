/*
 * Lists the plan points passed in as "invalid_points". Each row shows the point's activity topic,
 * plus a detail line made of the destination name and the activity's collection topics. The row's
 * more button opens a popup whose delete entry calls PlanManager.wish for that activity, removes
 * the row at once, and posts a PlanPointRemove only when the call reports success. Tapping the row
 * itself opens the activity's card detail.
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
import com.bradalor.inspiration.activities.manager.ActivityController;
import com.bradalor.inspiration.activities.manager.PlanManager;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.model.V1.ActivityCollection;
import com.bradalor.inspiration.model.V2.PlanPoint;
import com.bradalor.inspiration.model.event.PlanPointRemove;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PlanWishActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private PointListAdapter mAdapter;
    private long destination_id;
    /**
     * Taken from the intent and read directly by the adapter; deletions remove entries from this
     * list in place.
     */
    private List<PlanPoint> invalid_points;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_candidate_plan);
        configToolBar();
        setTitle("愿望清单");
        destination_id = getLongFromBundle("destination_id");
        // Requires intent extras; a missing list leaves the field null, which getItemCount shows
        // as zero rows.
        invalid_points = getIntent().getExtras().getParcelableArrayList("invalid_points");
        mRecyclerView = (RecyclerView) findView(R.id.mRecyclerView);
        mAdapter = new PointListAdapter();
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);

    }

    public class PointListAdapter extends RecyclerView.Adapter<PointListAdapter.ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.plan_candidate_item, parent, false));
        }


        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {
            final PlanPoint point = invalid_points.get(position);
            holder.titleView.setText(point.inspiration_activity.topic);
            // The destination name comes first, then each collection topic, joined with " · ".
            // Example: destination X with topics A and B gives "X · A · B"; with neither, the
            // detail text is empty.
            List<String> infors = new ArrayList<>();
            if (point.inspiration_activity.destination != null) {
                infors.add(point.inspiration_activity.destination.name);
            }
            if (point.inspiration_activity.activity_collections != null) {
                for (ActivityCollection ac : point.inspiration_activity.activity_collections) {
                    infors.add(ac.topic);
                }
            }
            holder.detailView.setText(TextUtils.join(" · ", infors));
            // Listeners are set again on every bind because holders are recycled across points.
            holder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popupMenu = new PopupMenu(PlanWishActivity.this, v);
                    // The item id 102 is the value matched in the switch below.
                    popupMenu.getMenu().add(10, 102, 10, "删除");
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case 102:
                                    PlanManager.wish(point.inspiration_activity.id, true, new PlanManager.PlanCallBack() {
                                        @Override
                                        public void onSuccess() {
                                            // Only this success callback posts the removal event;
                                            // the local row is removed whether or not the call
                                            // succeeds.
                                            EventBus.getDefault().post(new PlanPointRemove(point.id, 3));
                                        }
                                    });
                                    // The row disappears right away, without waiting for
                                    // PlanManager.wish to finish.
                                    invalid_points.remove(position);
                                    notifyDataSetChanged();
                                    break;
                            }
                            // Returns false for every item, including the handled delete.
                            return false;
                        }
                    });
                    popupMenu.show();

                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ActivityController.openCardDetailActivity(PlanWishActivity.this, "title", point.inspiration_activity.id, null);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows instead of throwing.
            return invalid_points == null ? 0 : invalid_points.size();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView, detailView;
            public View moreView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.title);
                detailView = (TextView) itemView.findViewById(R.id.detail);
                // Unlike the destination sort screen, this more button stays visible, because it
                // opens the delete popup.
                moreView = itemView.findViewById(R.id.contentMore);
            }

        }

    }

}
