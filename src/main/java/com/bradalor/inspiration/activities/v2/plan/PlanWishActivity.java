/*
 * Shows the plan points handed over in the launching intent's "invalid_points" extra, one row
 * each, with the activity topic as title and a detail line built from its destination and
 * collection topics. The inner adapter reads the activity's list field directly, so a delete from
 * a row's popup menu changes that shared list and then rebinds every row. A delete calls
 * PlanUtils.wish with the activity id and true, and posts a PlanPointRemove tagged
 * DELETE_FROM_INVALID on the default EventBus only from that call's success callback. Tapping a
 * row opens the card detail screen for the point's activity id.
 */
package com.bradalor.inspiration.activities.v2.plan;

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
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.ActivityCollection;
import com.bradalor.inspiration.model.V2.plan.PlanPoint;
import com.bradalor.inspiration.model.event.PlanPointRemove;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PlanWishActivity  extends BaseActivity{

    /**
     * Stays null unless the intent carries the "invalid_points" key; getItemCount maps null to
     * zero rows.
     */
    private List<PlanPoint> invalid_points;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_candidate_plan);
        configToolBar();
        setTitle("愿望清单");
        if(isContainsKey("invalid_points")){
            invalid_points = getIntent().getExtras().getParcelableArrayList("invalid_points");
        }
        RecyclerView mRecyclerView = (RecyclerView) findView(R.id.mRecyclerView);
        PointListAdapter mAdapter = new PointListAdapter();
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    public class PointListAdapter extends RecyclerView.Adapter<PointListAdapter.ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.plan_candidate_item,parent,false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // The point and its index are captured as finals so the click listeners created below
            // act on the row that was bound here.
            final PlanPoint point = invalid_points.get(position);
            final int finalPosition = position;
            holder.titleView.setText(point.inspiration_activity.topic);
            // Holds the destination name first, if present, then every collection topic in order;
            // a destination "A" with collections "B" and "C" gives the detail "A · B · C", and
            // with neither the detail is empty.
            List<String> infors = new ArrayList<String>();
            if(point.inspiration_activity.destination!=null)
                infors.add(point.inspiration_activity.destination.name );
            if(point.inspiration_activity.activity_collections!=null){
                for(ActivityCollection ac:point.inspiration_activity.activity_collections){
                    infors.add(ac.topic );
                }
            }
            holder.detailView.setText(TextUtils.join(" · ", infors));
            holder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popupMenu = new PopupMenu(PlanWishActivity.this,v);
                    // Adds one item in group 10 with id 102 and order 10; 102 is the id the switch
                    // below matches.
                    popupMenu.getMenu().add(10, 102, 10, "删除");
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()){
                                case 102:
                                    // The success callback posts the point's own id, not the
                                    // activity id that the request is sent with.
                                    PlanUtils.wish(point.inspiration_activity.id, true, new PlanUtils.PlanCallBack() {
                                        @Override
                                        public void onSuccess() {
                                            EventBus.getDefault().post(new PlanPointRemove(point.id, PlanPointRemove.DELETE_FROM_INVALID));
                                        }
                                    });
                                    // The entry is removed by its bound index right after the
                                    // request is queued, without waiting for the callback, and
                                    // notifyDataSetChanged rebinds all rows so later rows pick up
                                    // their new indices.
                                    invalid_points.remove(finalPosition);
                                    notifyDataSetChanged();
                                    break;
                            }
                            // Returns false both for the delete item and for any other id.
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityController.openCardDetailActivity(PlanWishActivity.this,point.inspiration_activity.id);
                }
            });
        }

        @Override
        public int getItemCount() {
            return  invalid_points == null ? 0 : invalid_points.size();
        }

        /**
         * Looks up the title, detail and more-button views once per inflated row so
         * onBindViewHolder only sets text and listeners.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;
            public TextView detailView;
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
