/*
 * Shows custom places as cards in a RecyclerView, each card giving the place name, a fixed
 * point-type icon and a "custom place" label. setPoints swaps in the whole list and redraws it.
 * Clicks go through one listener per holder: the arrow collapses the card view and the candidate
 * button adds the place to the plan, both through OnLogicCallBack, while the navigation button
 * opens a geo intent. displayType is read when a holder is built and again on each click, so it
 * should be set before the first holders are created.
 */
package com.bradalor.inspiration.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.v2.plan.PlanUtils;
import com.bradalor.inspiration.model.V2.GoogleResultItem;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.ToastUtil;

import java.util.List;

// 自定义卡片列表
public class HCustomCardListAdapter extends RecyclerView.Adapter<HCustomCardListAdapter.ItemViewHolder> {

    /**
     * Stays null until setPoints is called; getItemCount reports 0 in that case, so binding never
     * reads the null list.
     */
    private List<GoogleResultItem> points;
    /**
     * 2 hides the candidate button when a holder is built, and 1 is the only value for which
     * tapping that button does anything.
     */
    private int displayType;
    /**
     * Used without a null check on each arrow or candidate click, so the constructor needs a
     * non-null callback.
     */
    private OnLogicCallBack callBack;

    public HCustomCardListAdapter(OnLogicCallBack c) {
        callBack = c;
    }

    /**
     * The list reference is kept as given rather than copied, and notifyDataSetChanged rebinds
     * every visible card.
     */
    public void setPoints(List<GoogleResultItem> points) {
        this.points = points;
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_h_card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        GoogleResultItem item = points.get(position);
        holder.configItem(item);
    }

    @Override
    public int getItemCount() {
        return points == null ? 0 : points.size();
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Null until configItem runs; the click listener returns early while it is null.
         */
        public GoogleResultItem item;
        public View titleLayout;
        public ImageView pointTypeView;
        public TextView titleView;
        public TextView detailView;
        public TextView candidateBtn;
        public TextView navigationBtn;
        public TextView viewWikiBtn;
        public View arrowView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            pointTypeView = (ImageView) itemView.findViewById(R.id.pointTypeView);
            titleLayout = itemView.findViewById(R.id.titleLayout);
            titleView = (TextView) itemView.findViewById(R.id.titleView);
            detailView = (TextView) itemView.findViewById(R.id.detailView);
            candidateBtn = (TextView) itemView.findViewById(R.id.candidateBtn);
            navigationBtn = (TextView) itemView.findViewById(R.id.navigationBtn);
            viewWikiBtn = (TextView) itemView.findViewById(R.id.viewWikiBtn);
            arrowView = itemView.findViewById(R.id.arrowView);

            candidateBtn.setOnClickListener(onClickListener);
            navigationBtn.setOnClickListener(onClickListener);
            titleLayout.setOnClickListener(onClickListener);
            // The title area and the arrow share one listener, and the listener switches on the
            // clicked view's id.
            arrowView.setOnClickListener(onClickListener);

            viewWikiBtn.setVisibility(View.GONE);
            // The visibility is fixed here, once per holder, so changing displayType later does
            // not update cards that already exist.
            candidateBtn.setVisibility(displayType == 2 ? View.GONE : View.VISIBLE);
            candidateBtn.setText("加入旅行计划");
        }

        // 配置 item 内容
        public void configItem(GoogleResultItem item) {
            this.item = item;
            titleView.setText(item.name);
            // setBackground exists only from API 16 (JELLY_BEAN); older devices take the
            // setBackgroundDrawable branch. Both branches load the same resource for every item.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                pointTypeView.setBackground(ContextCompat.getDrawable(itemView.getContext(),
                        PlanUtils.getPointType(0)));
            } else {
                pointTypeView.setBackgroundDrawable(ContextCompat.getDrawable(itemView.getContext(),
                        PlanUtils.getPointType(0)));
            }
            detailView.setText("自定义地点");
        }

        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == ItemViewHolder.this.item) {
                    return;
                }
                switch (view.getId()) {
                    case R.id.arrowView:
                        callBack.showTopCardView(false);
                        break;
                    case R.id.candidateBtn:
                        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) if the item
                        // was removed before the click was handled.
                        switch (getDisplayType()) {
                            case 1:
                                callBack.addCustomToPlan(ItemViewHolder.this.item, getAdapterPosition());
                                break;
                        }
                        break;
                    case R.id.navigationBtn:
                        try {
                            // For lat 31.2, lng 121.5 and name "Cafe", this builds
                            // "geo:0,0?q=31.2,121.5(Cafe)", which asks a map app to search for and
                            // label that point.
                            Uri gmmIntentUri = Uri.parse("geo:0,0?q="+ItemViewHolder.this.item.geometry.location.lat+","+ItemViewHolder.this.item.geometry.location.lng+"("+ItemViewHolder.this.item.name+")");
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            itemView.getContext().startActivity(mapIntent);
                            MobclickAgentUtil.onEvent("map_route_in_plan","map");
                        } catch (Exception e){
                            LogUtils.d(e.getMessage());
                            ToastUtil.show(R.string.no_map_service);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Implemented by the screen that owns the cards; the adapter calls it only from click
     * handling.
     */
    public interface OnLogicCallBack {

        void addCustomToPlan(GoogleResultItem item, int pos);

        void showTopCardView(boolean isForward);
    }
}
