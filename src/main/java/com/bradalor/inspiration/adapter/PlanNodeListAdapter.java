/*
 * Shows a plan as a draggable RecyclerView strip whose rows are either plan days or plan points,
 * switching how days are drawn with currentDisplay. onBindViewHolder picks a config method by item
 * type, and each config method sets the holder's canDrag and canDropOver flags, which the drag
 * helper then reads through the ItemTouchHelperViewHolder interface. onItemMove and onItemDismiss
 * change the shared mContents list directly and then notify the RecyclerView. The caller must set
 * cardIds before any point row is bound, because configPoint reads it to mark new points.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.model.V2.plan.PlanDay;
import com.bradalor.inspiration.model.V2.plan.PlanPoint;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.view.gridview.helper.ItemTouchHelperAdapter;
import com.bradalor.inspiration.view.gridview.helper.ItemTouchHelperViewHolder;
import com.bradalor.inspiration.view.holder.BaseViewHolder;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class PlanNodeListAdapter extends RecyclerView.Adapter<PlanNodeListAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Holds PlanDay and PlanPoint objects mixed in display order; any other type binds nothing.
     * The list is used and changed in place, so it must be mutable for drags and dismissals.
     */
    public List<Object> mContents;
    private Context mContext;
    /**
     * Compared with PlanDay.index, not with the row position, to decide which day row is
     * highlighted.
     */
    public int selectedDayIndex = -1;
    /**
     * Ids of activities to flag as new; point rows test membership here, and removeNewPointId
     * locks on this same set.
     */
    public HashSet<Long> cardIds;
    /**
     * Chooses how PlanDay rows are drawn, as day headers (0) or as numbered destination rows (1);
     * any other value leaves day rows unbound.
     */
    public int currentDisplay;

    public PlanNodeListAdapter(Context context, List<Object> content){
        this.mContents = content;
        this.mContext = context;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plan_map_h_item_view, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        // Dragging is enabled for every holder here; whether a given row moves is decided later by
        // its own canDrag and canDropOver flags.
        itemViewHolder.setIsDragEnabled(true);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {

        Object object = getItem(position);
        // A null from an out-of-range position, or an object of another type, matches neither
        // branch and leaves the holder's views as they were.
        if (object instanceof PlanDay) {

            PlanDay planDay = (PlanDay) object;
            // 0: days, 1: destinations
            switch (currentDisplay){
                case 0:
                    holder.configDay(planDay, position);
                    break;
                case 1:
                    holder.configDestination(planDay, position);
                    break;
            }

        } else if (object instanceof PlanPoint) {

            PlanPoint planPoint = (PlanPoint) object;
            holder.configPoint(planPoint, position);

        }


    }

    @Override
    public void onItemDismiss(int position) {
        // Removes from the backing list first so that getItemCount already reports the smaller
        // size when the removal is notified.
        mContents.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onMovedFinished() {}

    @Override
    public void onDrop(Integer mFrom, Integer mTo) {}

    @Override
    public void onStartDrag() {}

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Exchanges just the two entries without shifting the rows between them, e.g. swapping 1
        // and 3 in [A,B,C,D] gives [A,D,C,B]. Returning true reports the move as accepted.
        Collections.swap(mContents, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        return mContents == null ? 0 : mContents.size();
    }

    /**
     * Keeps the given list itself rather than a copy and redraws every row.
     */
    public void setContentData(List<Object> listData){
        this.mContents = listData;
        notifyDataSetChanged();
    }

    public List<Object> getContentData(){
        return this.mContents;
    }

    /**
     * Returns null instead of throwing when the list is missing or the position is outside
     * 0..size-1.
     */
    public Object getItem(int position){
        if (mContents == null || position < 0 || position >= mContents.size()){
            return null;
        }else {
            return mContents.get(position);
        }
    }

    public void removeNewPointId(long pointId) {
        synchronized (cardIds) {
            cardIds.remove(pointId);
        }
    }

    public class ItemViewHolder extends BaseViewHolder implements ItemTouchHelperViewHolder {
        public View dayView;
        public View pointView;
        public TextView tv_day;
        public TextView tv_position;
        public TextView tv_name;
        public View bgView;
        public View newImageView;

        public boolean canDrag = true;
        public boolean canDropOver = true;

        public ItemViewHolder(View itemView) {
            super(itemView);

            bgView = itemView.findViewById(R.id.bgView);
            dayView = itemView.findViewById(R.id.dayView);
            tv_day = (TextView) dayView.findViewById(R.id.tv_day);

            pointView = itemView.findViewById(R.id.pointView);
            tv_position = (TextView) pointView.findViewById(R.id.tv_position);
            tv_name = (TextView) pointView.findViewById(R.id.tv_name);
            newImageView = pointView.findViewById(R.id.newImageView);
        }

        @Override
        public void onItemSelected() {}

        @Override
        public void onItemClear() {}

        @Override
        public boolean canDrag() {
            return canDrag;
        }

        @Override
        public boolean canDropOver() {
            return canDropOver;
        }


        public void configDay(PlanDay day, int position){
            dayView.setVisibility(View.VISIBLE);
            pointView.setVisibility(View.GONE);

            // Day rows can never be dragged, and the first row refuses drops, so nothing can be
            // placed ahead of it.
            canDropOver = (position != 0);
            canDrag = false;

            tv_day.setText(day.title);
            // The selected day gets the highlight background with white text; every other day
            // falls back to the normal background, which a recycled holder needs.
            if (day.index == selectedDayIndex){
                bgView.setBackgroundResource(R.drawable.plan_map_item_bg_h);
                tv_day.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            }else {
                bgView.setBackgroundResource(R.drawable.plan_map_item_bg_n);
                tv_day.setTextColor(ContextCompat.getColor(mContext, R.color.app_highlight_color));
            }
        }

        public void configPoint(PlanPoint planPoint, int position){

            bgView.setBackgroundResource(R.drawable.plan_map_item_bg_n);
            canDrag = true;
            canDropOver = true;

            dayView.setVisibility(View.GONE);
            pointView.setVisibility(View.VISIBLE);
            // The point's own zero-based position is shown one-based, e.g. 0 is shown as "1",
            // independent of its row index.
            tv_position.setText(String.valueOf(planPoint.position+1));
            tv_name.setText(planPoint.poi.name);
            // The new-point marker is visible only while the point's activity id is still in
            // cardIds.
            boolean isNewPoint = cardIds.contains(planPoint.inspiration_activity.id);
            newImageView.setVisibility(isNewPoint ? View.VISIBLE : View.GONE);

        }

        public void configDestination(PlanDay destination, int position){

            canDrag = true;
            canDropOver = true;
            bgView.setBackgroundResource(R.drawable.plan_map_item_bg_n);
            dayView.setVisibility(View.GONE);
            pointView.setVisibility(View.VISIBLE);

            // Destinations are numbered by adapter row instead, e.g. row 2 shows "3".
            tv_position.setText(String.valueOf(position + 1));
            tv_name.setText(destination.destination.name);
            LogUtils.d(destination.destination.name);
        }

    }

}
