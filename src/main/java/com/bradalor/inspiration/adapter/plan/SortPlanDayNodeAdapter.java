/*
 * RecyclerView adapter for reordering plan days, built on PlanNodeAdapter with its own row layout
 * and holder. onCreateViewHolder turns offset view types into header or footer holders, and
 * otherwise inflates a drag-enabled ItemViewHolder. onBindViewHolder skips header and footer
 * positions, shifts the position by the header count and configures the holder from the item in
 * mContent. Pressing a row's sort handle starts a drag through mDragStartListener, and
 * long-pressing the row calls callBack.sortDestination(0). mDragStartListener is dereferenced
 * without a check, so it must be assigned before any handle is touched.
 */
package com.bradalor.inspiration.adapter.plan;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.V2.PlanNodeAdapter;
import com.bradalor.inspiration.model.V2.plan.PlanDay;
import com.bradalor.inspiration.model.V2.plan.PlanPoint;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.view.gridview.helper.ItemTouchHelperViewHolder;
import com.bradalor.inspiration.view.holder.BaseViewHolder;

public class SortPlanDayNodeAdapter extends PlanNodeAdapter{

    @Override
    public int getItemCellRes() {
        return R.layout.plan_day_sort_item;
    }

    public class ItemViewHolder extends BaseViewHolder implements ItemTouchHelperViewHolder {

        @InjectView(R.id.title)
        public TextView itemTitleView;

        @InjectView(R.id.detail)
        public TextView itemDetailView;

        @InjectView(R.id.sortView)
        public View sortView;

        public PlanPoint point;

        public PlanDay day;

        public int position;

        /**
         * Returned by canDrag(); this class never changes it, so every day row stays draggable.
         */
        public boolean canDrag = true;

        /**
         * Returned by canDropOver(); this class never changes it, so every day row accepts drops.
         */
        public boolean canDropOver = true;

        public void initViews() {
            // Starts the drag as soon as a finger touches the handle, with no long-press wait.
            sortView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat
                            .getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(ItemViewHolder.this);
                    }
                    // Returning false leaves the touch unconsumed, so the event keeps propagating.
                    return false;
                }
            });
        }

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Injection must run before initViews, because initViews uses sortView.
            ButterKnife.inject(this, itemView);
            initViews();
        }

        /**
         * Does nothing, so a row bound to a PlanPoint keeps whatever text it showed before.
         */
        public void config(PlanPoint point, int position) {

        }

        public void config(PlanDay day, int position) {
            this.day = day;
            this.position = position;
            itemTitleView.setText(day.title);
            itemDetailView.setText(day.description);
            // Re-set on every bind, so recycled rows always use this holder's listener.
            itemView.setOnLongClickListener(onLongClickListener);
        }

        private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // callBack comes from the constructor and may be null; the call always passes 0,
                // whatever row was pressed.
                if(callBack != null) {
                    callBack.sortDestination(0);
                }
                // Returns false, leaving the long click unconsumed.
                return false;
            }
        };

        @Override
        public void onItemSelected() {
            LogUtils.d("onItemSelected");
        }

        @Override
        public void onItemClear() {
            LogUtils.d("onItemClear");
        }

        @Override
        public boolean canDrag() {
            return canDrag;
        }

        @Override
        public boolean canDropOver() {
            return canDropOver;
        }
    }

    /**
     * Header and footer view types are offsets. The header index is |viewType - HEADER_VIEW_TYPE|
     * and the footer index is |viewType - FOOTER_VIEW_TYPE|, e.g. viewType -1002 maps to header 2.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder vh = null;

        // Header and footer types are checked before item rows, so only the remaining types
        // inflate the item layout.
        if (isHeader(viewType)) {
            int whichHeader = Math.abs(viewType - HEADER_VIEW_TYPE);
            View view = mHeaders.get(whichHeader);
            vh = new HeaderFooterHolder(view);
        } else if (isFooter(viewType)) {
            int whichFooter = Math.abs(viewType - FOOTER_VIEW_TYPE);
            View view = mFooters.get(whichFooter);
            vh = new HeaderFooterHolder(view);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(getItemCellRes(), parent, false);

            // Each item holder is enabled for dragging as soon as it is created.
            vh = new ItemViewHolder(v);
            ((ItemViewHolder)vh).setIsDragEnabled(true);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Header rows and footer rows need no binding. Example: with 1 header and 5 items,
        // positions 1 to 5 are items, and position 3 maps to mContent index 2.
        if (position < getHeaderCount()) {
            return;
        } else if (position >= getHeaderCount()
                + getCount()) {
            return;
        }

        position = position - getHeaderCount();
        // mContent holds mixed PlanPoint and PlanDay objects, so binding dispatches on the runtime
        // type.
        Object item = mContent.get(position);
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        // An item of any other type leaves the holder as it was.
        if (item instanceof PlanPoint) {
            PlanPoint point = (PlanPoint) item;
            viewHolder.config(point, position);
        } else if (item instanceof PlanDay) {
            PlanDay day = (PlanDay) item;
            viewHolder.config(day, position);
        }
    }

    public interface OnStartDragListener {

        /**
         * Called when a view is requesting a start of a drag.
         *
         * @param viewHolder
         *            The holder of the view to drag.
         */
        void onStartDrag(RecyclerView.ViewHolder viewHolder);

    }

    /**
     * Receives the drag request from a pressed sort handle.
     */
    public OnStartDragListener mDragStartListener;

    /**
     * callBack is passed to the base class and later used by the holders' long-click listener.
     */
    public SortPlanDayNodeAdapter(Context context, ItemDragCallBack callBack) {
        super(context, callBack);
    }
}
