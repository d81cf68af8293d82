/*
 * Drives a RecyclerView whose positions run from header views, through a mixed content list of
 * PlanDay and PlanPoint objects, to footer views. View types encode a header or footer index as an
 * offset from a negative base, and all content rows share one type. Content rows use a single
 * layout, and config turns its sections on or off for a day or a point. Dragging goes through
 * ItemTouchHelperAdapter: onStartDrag sets isDragging, onItemMove swaps content entries, onDrop
 * reports the target content index to the callback, and onMovedFinished clears the flag and
 * rebinds. Menu choices and clicks are passed to ItemDragCallBack.
 */
package com.bradalor.inspiration.adapter.V2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.v2.plan.PlanUtils;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.POIModel;
import com.bradalor.inspiration.model.V2.plan.PlanDay;
import com.bradalor.inspiration.model.V2.plan.PlanPoint;
import com.bradalor.inspiration.model.V2.wiki.PageObject;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.view.gridview.helper.ItemTouchHelperAdapter;
import com.bradalor.inspiration.view.gridview.helper.ItemTouchHelperViewHolder;
import com.bradalor.inspiration.view.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlanNodeAdapter extends RecyclerView.Adapter<BaseViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Holds PlanDay and PlanPoint entries in display order. A null list counts as empty, and
     * indices into it are adapter positions minus the header count.
     */
    public List<Object> mContent;

    /**
     * Header i gets view type -1000 + i and footer i gets -3000 + i. The two ranges and
     * CONTENT_VIEW_TYPE stay apart only while there are fewer than 1100 headers and 2000 footers.
     */
    public static final int HEADER_VIEW_TYPE = -1000;

    public static final int FOOTER_VIEW_TYPE = -3000;

    public static final int CONTENT_VIEW_TYPE = 100;

    public List<View> mHeaders = new ArrayList<>();

    public List<View> mFooters = new ArrayList<>();

    public Context mContext;

    public ItemDragCallBack callBack;

    /**
     * Read when a fake PlanDay is bound, so placeholder day headers appear only during a drag.
     */
    public boolean isDragging = false;

    public int dayItemHeight;

    /**
     * The day arguments are PlanDay.index values. syncPlan receives a content index, not an
     * adapter position.
     */
    public interface ItemDragCallBack {
        void sortDestination(int day);

        void openSortList(int day);

        void removePoint(PlanPoint point);

        void syncPlan(int to);

        void openMapWithDisplayType();

        void removePointToCandidate(PlanPoint point);
    }

    public PlanNodeAdapter(Context context, ItemDragCallBack callBack) {
        mContext = context;
        this.callBack = callBack;
        dayItemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.default_big_padding) * 2;
    }

    public void addHeader(@NonNull View view) {
        if (view == null)
            throw new IllegalArgumentException("You can't have a null header!");
        mHeaders.add(view);
    }

    public void addHeader(@NonNull List<View> views) {
        if (views == null)
            throw new IllegalArgumentException("You can't have a null header!");
        mHeaders.addAll(views);
    }

    /**
     * Indices at or past the header count are ignored.
     */
    public void removeHeaderView(int index) {
        if (index < getHeaderCount()) {
            mHeaders.remove(index);
        }
    }

    public void removeHeaderView(View tipsView) {
        if (tipsView != null && mHeaders.contains(tipsView)) {
            mHeaders.remove(tipsView);
        }
    }

    public void clearHeaderViews() {
        mHeaders.clear();
    }

    public void addFooter(@NonNull View view) {
        if (view == null)
            throw new IllegalArgumentException("You can't have a null footer!");
        mFooters.add(view);
    }

    public void clearFooterViews() {
        mFooters.clear();
    }

    public int getHeaderCount() {
        return mHeaders.size();
    }

    public int getFooterCount() {
        return mFooters.size();
    }

    public int getContentCount() {
        return (mContent == null) ? 0 : mContent.size();
    }

    public View getHeader(int index) {
        return (index < mHeaders.size()) ? mHeaders.get(index) : null;
    }

    public View getFooter(int index) {
        return (index < mFooters.size()) ? mFooters.get(index) : null;
    }

    /**
     * With two headers, types -1000 and -999 count as headers and -998 does not.
     */
    public boolean isHeader(int viewType) {
        return viewType >= HEADER_VIEW_TYPE && viewType < mHeaders.size() + HEADER_VIEW_TYPE;
    }

    public boolean isFooter(int viewType) {
        return viewType >= FOOTER_VIEW_TYPE && viewType < mFooters.size() + FOOTER_VIEW_TYPE;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getCount() + getFooterCount();
    }

    public int getCount() {
        return (mContent == null) ? 0 : mContent.size();
    }

    /**
     * Counts content and footers but leaves out the headers.
     */
    public int getTotalCount() {
        return getCount() + getFooterCount();
    }

    /**
     * With 2 headers, 5 content items and 1 footer, position 0 gives -1000, position 3 gives 100,
     * and position 7 gives 7 - 3000 - 2 - 5 = -3000.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < mHeaders.size()) {
            return position + HEADER_VIEW_TYPE;
        } else if (position < getHeaderCount() + getCount()) {
            return CONTENT_VIEW_TYPE;
        } else {
            return position + FOOTER_VIEW_TYPE - getHeaderCount() - getCount();
        }
    }

    public int getItemCellRes() {
        return R.layout.plan_list_rich_item2;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder vh;
        if (isHeader(viewType)) {
            // viewType is never below the base here, so the absolute value is just the index, e.g.
            // -999 gives header 1.
            int whichHeader = Math.abs(viewType - HEADER_VIEW_TYPE);
            // The stored header view itself becomes the holder's item view and is not inflated
            // again.
            View headerView = mHeaders.get(whichHeader);
            vh = new HeaderFooterHolder(headerView);
        } else if (isFooter(viewType)) {
            int whichFooter = Math.abs(viewType - FOOTER_VIEW_TYPE);
            View footerView = mFooters.get(whichFooter);
            vh = new HeaderFooterHolder(footerView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(getItemCellRes(), parent, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(view);
            vh = itemViewHolder;
            // Only content rows are enabled for dragging; header and footer holders refuse both
            // drag and drop.
            itemViewHolder.setIsDragEnabled(true);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Header and footer positions are skipped because their views arrive already filled. A
        // content entry that is neither a PlanPoint nor a PlanDay is left unbound.
        if (position >= getHeaderCount() && position < getHeaderCount() + getCount()) {
            int contentPosition = position - getHeaderCount();
            Object item = mContent.get(contentPosition);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            if (item instanceof PlanPoint) {
                PlanPoint planPoint = (PlanPoint) item;
                itemViewHolder.config(planPoint, contentPosition);
            } else if (item instanceof PlanDay) {
                PlanDay planDay = (PlanDay) item;
                itemViewHolder.config(planDay, contentPosition);
            }
        }
    }

    /**
     * One inflated layout serves both day rows and point rows. The config overloads store the
     * bound model and its content index, which the click listeners and the menus then read.
     */
    public class ItemViewHolder extends BaseViewHolder implements ItemTouchHelperViewHolder {


        @InjectView(R.id.headerView)
        public View headerView;

        @InjectView(R.id.dayView)
        public TextView dayView;

        @InjectView(R.id.destinationsView)
        public TextView destinationsView;

        @InjectView(R.id.wikiPagesLayout)
        public LinearLayout wikiPagesLayout;

        @InjectView(R.id.addPlanView)
        public View addPlanView;

        @InjectView(R.id.poiView)
        public View poiView;

        @InjectView(R.id.contentView)
        public View contentView;
        @InjectView(R.id.title)
        public TextView itemTitleView;
        @InjectView(R.id.detail)
        public TextView itemDetailView;
        @InjectView(R.id.typeImageView)
        public ImageView typeImageView;

        @InjectView(R.id.contentMore)
        public View contentMore;

        public PlanDay day;

        public PlanPoint point;

        /**
         * Content index of the bound entry, used by the menu actions to remove it from mContent.
         */
        public int position;

        @InjectView(R.id.maskView)
        public View maskView;

        @InjectView(R.id.topSpaceView)
        public View topSpaceView;

        public boolean canDrag = true;

        public boolean canDropOver = true;

        public ItemViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        public void initViews(View itemView) {
            // Injection has to come first, because the view fields stay null until it runs and the
            // listeners below use them.
            ButterKnife.inject(this, itemView);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (day != null) {
                        callBack.sortDestination(day.index);
                    }
                }
            });
            maskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Custom points and points without an inspiration activity do nothing on tap.
                    if (point != null && point.inspiration_activity != null && !point.is_custom) {
                        ActivityController.openCardDetailActivity(mContext, point.inspiration_activity.id);
                        MobclickAgentUtil.onEvent("click_inspiration_in_plan", "plan");
                    }
                }
            });
            addPlanView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popupMenu = new PopupMenu(mContext, v);
                    popupMenu.getMenu().add(10, 100, 10, "添加今日行程");
                    popupMenu.getMenu().add(10, 102, 10, "新增或移动一天");
                    popupMenu.getMenu().add(10, 103, 10, "城市排序");
                    popupMenu.show();
                    MobclickAgentUtil.onEvent("clicked_add_button_in_plan");

                    // The listener is attached after show(), which still works because it is only
                    // consulted when an item is tapped. Returning false leaves the click
                    // unconsumed.
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case 100:
                                    // These options read day.index, so they assume a PlanDay has
                                    // been bound to this holder.
                                    callBack.sortDestination(day.index);
                                    MobclickAgentUtil.onEvent("clicked_add_point_to_today");
                                    break;
                                case 102:
                                    callBack.openSortList(day.index);
                                    break;
                                case 103:
                                    callBack.openMapWithDisplayType();
                                    MobclickAgentUtil.onEvent("click_ctiy_sort");
                                    break;
                            }
                            return false;
                        }
                    });
                }
            });
            contentMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popupMenu = new PopupMenu(mContext, v);

                    popupMenu.getMenu().add(10, 100, 10, "导航");
                    popupMenu.getMenu().add(10, 101, 10, "移到候选");
                    popupMenu.getMenu().add(10, 102, 10, "删除");
                    popupMenu.show();
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case 100:
                                    POIModel poi = point.poi;
                                    if (poi != null) {
                                        try {
                                            // Builds a geo URI, e.g. lat 31.2, lng 121.5 and name
                                            // X give geo:0,0?q=31.2,121.5(X). If no app can handle
                                            // it, the exception path shows the no_map_service
                                            // toast instead.
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + poi.lat + "," + poi.lng + "(" + poi.name + ")"));
                                            mContext.startActivity(intent);
                                            MobclickAgentUtil.onEvent("map_route_in_plan", "plan");
                                        } catch (Exception e) {
                                            ToastUtil.show(R.string.no_map_service);
                                        }
                                    }
                                    break;
                                case 101:
                                    // Removes by the holder's stored content index without
                                    // notifying the adapter, so the display update is left to the
                                    // callback.
                                    mContent.remove(position);
                                    callBack.removePointToCandidate(point);
                                    MobclickAgentUtil.onEvent("set_plan_point_candidate", "plan");
                                    break;
                                case 102:
                                    mContent.remove(position);
                                    callBack.removePoint(point);
                                    MobclickAgentUtil.onEvent("delete_plan_point");
                                    break;
                            }
                            return false;
                        }
                    });
                }
            });
        }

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

        public void config(PlanPoint planPoint, int contentPosition) {
            this.point = planPoint;
            this.position = contentPosition;
            headerView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);

            // Fake points can be neither dragged nor dropped onto.
            canDropOver = !planPoint.isFake;
            canDrag = !planPoint.isFake;

            // Dereferences inspiration_activity without a check, so a bound point must have one.
            itemTitleView.setText(planPoint.inspiration_activity.topic);
            itemDetailView.setText(planPoint.detail);
            typeImageView.setBackgroundResource(PlanUtils.getPointType(point.inspiration_activity.icon_type));

        }

        public void config(PlanDay day, int contentPosition) {
            this.day = day;
            this.position = contentPosition;
            // The first content row cannot be a drop target and has no top spacer.
            if (contentPosition == 0) {
                canDropOver = false;
                topSpaceView.setVisibility(View.GONE);
            } else {
                canDropOver = true;
                topSpaceView.setVisibility(View.VISIBLE);
            }
            // Day rows are never draggable, and hiding contentView leaves only the day header
            // part.
            canDrag = false;
            contentView.setVisibility(View.GONE);
            dayView.setText(day.title);
            destinationsView.setText(day.description);
            boolean hasWikiPages = day.wiki_pages != null && day.wiki_pages.size() > 0;
            wikiPagesLayout.setVisibility(hasWikiPages ? View.VISIBLE : View.GONE);
            if (day.isFake) {
                // a placeholder day header is only shown while dragging
                headerView.setVisibility(isDragging ? View.VISIBLE : View.GONE);
            } else {
                headerView.setVisibility(View.VISIBLE);
                // 只显示wiki详情
                if (hasWikiPages) {
                    // Clears the views added by an earlier bind so that rebinding a recycled
                    // holder does not duplicate the wiki links.
                    wikiPagesLayout.removeAllViews();
                    for (final PageObject item : day.wiki_pages) {
                        View convertView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.layout_wiki_page_item, null);
                        ImageView typeImageView = (ImageView) convertView.findViewById(R.id.typeImageView);
                        TextView titleTextView = (TextView) convertView.findViewById(R.id.wikiTitleView);
                        // Fills each link title with the page's alias name.
                        titleTextView.setText(String.format("到达%s攻略", item.getAliasName()));
                        typeImageView.setImageResource(item.getCategoryRes());
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityController.openWikiRelatedContentActivity(itemView.getContext(), item, true);
                                MobclickAgentUtil.onEvent("click_wiki_page_in_plan");
                            }
                        });
                        wikiPagesLayout.addView(convertView);
                    }
                }
            }

        }

    }

    /**
     * Wraps a header or footer view that never takes part in dragging, either as the dragged item
     * or as a drop target.
     */
    public class HeaderFooterHolder extends BaseViewHolder implements ItemTouchHelperViewHolder {
        public HeaderFooterHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }

        @Override
        public boolean canDrag() {
            return false;
        }

        @Override
        public boolean canDropOver() {
            return false;
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the entry at the given index of mContent and reports that same index as removed.
        mContent.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onMovedFinished() {
        // A full rebind is needed so that fake day headers shown during the drag are hidden again.
        isDragging = false;
        notifyDataSetChanged();
    }

    @Override
    public void onDrop(Integer mFrom, Integer mTo) {
        // Does nothing unless both ends are known. The target is converted to a content index,
        // e.g. with 1 header an mTo of 4 gives 3.
        if (mFrom != null && mTo != null) {
            isDragging = false;
            int realTo = mTo - getHeaderCount();
            LogUtils.d("drag over!!!!");
            callBack.syncPlan(realTo);
            MobclickAgentUtil.onEvent("move_plan_point");
        }
    }

    @Override
    public void onStartDrag() {
        isDragging = true;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        LogUtils.d(String.format("onItemMove %d -->%d ", fromPosition, toPosition));
        // With 1 header, a move from 3 to 4 swaps content entries 2 and 3, while notifyItemMoved
        // keeps the adapter positions.
        int realFrom = fromPosition - getHeaderCount();
        int realTo = toPosition - getHeaderCount();
        LogUtils.d(String.format("onItemMove %d -->%d ", realFrom, realTo));
        Collections.swap(mContent, realFrom, realTo);
        notifyItemMoved(fromPosition, toPosition);
        // Always accepts the move.
        return true;
    }

    /**
     * Stores the list reference rather than a copy, so swaps and menu removals change the caller's
     * list.
     */
    public void setContentData(List data) {
        this.mContent = data;
        notifyDataSetChanged();
    }

    public List getContent() {
        return mContent;
    }

    /**
     * Takes a content index, not an adapter position, and returns null for a null list or an
     * out-of-range index.
     */
    public Object getContentItem(int position) {
        if (mContent == null || position < 0 || position >= mContent.size()) {
            return null;
        }
        return mContent.get(position);
    }

}
