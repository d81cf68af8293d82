/*
 * RecyclerView adapter for reordering plan points across days, using a rich cell in which one
 * holder shows either a day header or a point's content. Rows come from mContent and are either
 * PlanDay headers or PlanPoint entries. Each config call re-sets visibility, long-click and drag
 * flags, because holders are recycled between both kinds. Fake points show a placeholder header
 * and neither drag nor accept drops. Days never drag, and the first position never accepts drops.
 * Long-pressing a real day header calls callBack.sortDestination(0).
 */
package com.bradalor.inspiration.adapter.plan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.v2.plan.PlanUtils;
import com.bradalor.inspiration.adapter.V2.PlanNodeAdapter;
import com.bradalor.inspiration.model.V2.plan.PlanDay;
import com.bradalor.inspiration.model.V2.plan.PlanPoint;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.view.gridview.helper.ItemTouchHelperViewHolder;
import com.bradalor.inspiration.view.holder.BaseViewHolder;

public class SortPlanNodeAdapter extends PlanNodeAdapter {

    @Override
    public int getItemCellRes() {
        // Rich cell holding both the header section and the content section; config toggles which
        // one shows.
        return R.layout.plan_rich_cell;
    }

    public SortPlanNodeAdapter(Context context, ItemDragCallBack callBack) {
        super(context, callBack);
    }

    public class ItemViewHolder extends BaseViewHolder implements ItemTouchHelperViewHolder {

        @InjectView(R.id.title)
        public TextView itemTitleView;

        @InjectView(R.id.detail)
        public TextView itemDetailView;

        @InjectView(R.id.headerView)
        public View headerView;

        @InjectView(R.id.maskView)
        public View maskView;

        @InjectView(R.id.headerItemView)
        public View headerItemView;

        @InjectView(R.id.contentMore)
        public View contentMore;

        @InjectView(R.id.destinationsView)
        public TextView destinationsView;

        @InjectView(R.id.dayView)
        public TextView dayView;

        @InjectView(R.id.fakeContent)
        public View fakeContent;

        @InjectView(R.id.contentView)
        public View contentView;

        @InjectView(R.id.typeImageView)
        public ImageView typeImageView;

        public PlanPoint point;

        public PlanDay day;

        public int position;

        public boolean canDrag = true;

        public boolean canDropOver = true;

        public void initViews() {
            // Hidden once when the holder is created, and no config call shows it again.
            contentMore.setVisibility(View.GONE);
        }

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            // Runs after injection, because initViews needs contentMore to be bound.
            initViews();
        }

        /**
         * Sets both drag flags on every path, so a recycled holder never keeps a day's or a fake
         * point's flags.
         */
        public void config(PlanPoint point, int position) {
            this.point = point;
            this.position = position;
            if(point.isFake) {
                canDrag = false;
                canDropOver = false;
                headerView.setVisibility(View.VISIBLE);
                // Clears any long-click listener left from an earlier day binding of this holder.
                headerView.setOnLongClickListener(null);
                headerItemView.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                fakeContent.setVisibility(View.VISIBLE);
            } else {
                // Real point: hides the header and shows the content, so the row reads as a point.
                headerView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                canDropOver = true;
                canDrag = true;
                if(!point.isFake) {
                    itemTitleView.setText(point.inspiration_activity.topic);
                    itemDetailView.setText(point.detail);
                    // The background resource is chosen by PlanUtils.getPointType from the
                    // activity's icon_type.
                    typeImageView.setBackgroundResource(PlanUtils.getPointType(point.inspiration_activity.icon_type));
                }
            }
        }

        public void config(PlanDay day, int position) {
            this.day = day;
            // Day rows are never draggable; only points move.
            canDrag = false;
            this.position = position;
            headerView.setVisibility(View.VISIBLE);
            headerItemView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            // Position is the item index after the header shift, so isFirst means the first item
            // in mContent. Example: position 0 gives canDropOver false, and position 3 gives true.
            boolean isFirst = position == 0;
            canDropOver = isFirst ? false : true;
            headerView.setOnLongClickListener(null);
            // A fake day shows its title in destinationsView with no day label and no placeholder,
            // and it has no long-click.
            if(day.isFake) {
                dayView.setVisibility(View.GONE);
                destinationsView.setText(day.title);
                fakeContent.setVisibility(View.GONE);
            } else {
                dayView.setVisibility(View.VISIBLE);
                dayView.setText(day.title);
                destinationsView.setText(day.description);
                // The placeholder under a real day header is hidden only for the first item.
                fakeContent.setVisibility(isFirst ? View.GONE : View.VISIBLE);
                // Only real days get the long-click, because it is set after the listener was
                // cleared above.
                headerView.setOnLongClickListener(onLongClickListener);
            }
        }

        private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // callBack may be null; the call always passes 0, whatever header was pressed.
                if(callBack != null) {
                    callBack.sortDestination(0);
                }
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
     * Uses the same header and footer mapping as SortPlanDayNodeAdapter: header index
     * |viewType - HEADER_VIEW_TYPE|, footer index |viewType - FOOTER_VIEW_TYPE|.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder vh = null;

        // Same offset mapping as in the day-sort adapter, and item holders are drag-enabled when
        // created.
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

            vh = new ItemViewHolder(v);
            ((ItemViewHolder)vh).setIsDragEnabled(true);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Header and footer positions need no binding, because their holders wrap ready-made
        // views.
        if (position < getHeaderCount()) {
            return;
        } else if (position >= getHeaderCount()
                + getCount()) {
            return;
        }

        // Shifts the position past the headers; this shifted index is also what config uses to
        // decide isFirst.
        position = position - getHeaderCount();
        Object item = mContent.get(position);
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        if (item instanceof PlanPoint) {
            PlanPoint point = (PlanPoint) item;
            viewHolder.config(point, position);
        } else if (item instanceof PlanDay) {
            PlanDay day = (PlanDay) item;
            viewHolder.config(day, position);
        }
    }
}
