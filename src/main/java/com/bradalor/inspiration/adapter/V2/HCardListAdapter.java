/*
 * Supplies a horizontal RecyclerView with one card per plan point, showing the activity title,
 * type icon and a one-line summary. All of a card's buttons share one click listener, which
 * forwards actions to the OnLogicCallBack passed in at construction. A display type set by the
 * caller controls the candidate button's label and which callback and analytics event that button
 * triggers. Points are replaced as a whole through setPoints.
 */
package com.bradalor.inspiration.adapter.V2;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.v2.plan.PlanUtils;
import com.bradalor.inspiration.model.V2.InspirationActivity;
import com.bradalor.inspiration.model.V2.plan.PlanPoint;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向卡片列表
 */
public class HCardListAdapter extends RecyclerView.Adapter<HCardListAdapter.ItemViewHolder> {

    /**
     * Card data in display order; null means no cards.
     */
    private List<PlanPoint> points;

    /**
     * Receives every card action. The listener calls it without a null check, so it must not be
     * null when a card is tapped.
     */
    private OnLogicCallBack callBack;

    public HCardListAdapter(OnLogicCallBack callBack){
        this.callBack = callBack;
    }

    public void setPoints(List<PlanPoint> points) {
        this.points = points;
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_h_card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        PlanPoint item = points.get(position);
        holder.configItem(item);
    }

    @Override
    public int getItemCount() {
        return points == null ? 0 : points.size();
    }

    /**
     * Decides the candidate button: with 1 its label follows item.candidate, 3 and 4 add nearby
     * points to the plan, and 2 hides it; other values leave the label as it is. Changing it does
     * not rebind cards that are already shown.
     */
    private int displayType;

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{

        public ImageView pointTypeView;
        public View titleLayout;
        public TextView titleView;
        public TextView detailView;
        public TextView candidateBtn;
        public TextView navigationBtn;
        public TextView viewWikiBtn;
        public View arrowView;

        /**
         * Point and activity last bound to this holder, read by the shared click listener. They
         * stay null until configItem runs, and clicks are ignored while either is null.
         */
        public PlanPoint item;
        public InspirationActivity ia;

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
            viewWikiBtn.setOnClickListener(onClickListener);
            titleLayout.setOnClickListener(onClickListener);
            arrowView.setOnClickListener(onClickListener);


            // Visibility is decided once, when the holder is created, from displayType at that
            // moment. A holder created before a later setDisplayType keeps its earlier visibility.
            candidateBtn.setVisibility(displayType == 2 ? View.GONE : View.VISIBLE);
        }

        /**
         * Requires a non-null inspiration_activity, since its topic is read before any null check.
         */
        public void configItem(PlanPoint item){
            this.item = item;
            this.ia = item.inspiration_activity;
            titleView.setText(ia.topic);
            // setBackground exists only from Jelly Bean on; older versions get the same drawable
            // through setBackgroundDrawable.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                pointTypeView.setBackground(ContextCompat.getDrawable(itemView.getContext(), PlanUtils.getPointType(ia.icon_type)));
            }else {
                pointTypeView.setBackgroundDrawable(ContextCompat.getDrawable(itemView.getContext(), PlanUtils.getPointType(ia.icon_type)));
            }
            switch (getDisplayType()){
                case 1:{
                    candidateBtn.setText(item.candidate ? "加入旅行计划" : "删除");
                }break;
                case 3:{
                    candidateBtn.setText("加入旅行计划");
                }break;
                case 4:{
                    candidateBtn.setText("加入旅行计划");
                }break;
                default:
                    break;
            }

            // Builds the summary line. Custom points show only the custom label; others show the
            // destination name and the suggested visit time when present, joined by a middle dot.
            // For example, destination Hangzhou with tip 2h gives "Hangzhou · 建议玩2h".
            List<String> infos = new ArrayList<String>();
            if (item.is_custom){
                infos.add("自定义地点");
            }else{
                if(ia != null && ia.destination != null){
                    infos.add(ia.destination.name);
                }
                if(StringUtil.isNotEmpty(ia.visit_tip)){
                    infos.add("建议玩" + ia.visit_tip);
                }
            }
            viewWikiBtn.setVisibility(item.is_custom ? View.GONE : View.VISIBLE);
            detailView.setText(TextUtils.join(" · ", infos));
        }


        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item != null && ia != null){
                    switch (v.getId()) {
                        case R.id.titleLayout:
                        case R.id.viewWikiBtn: {
                            // 查看卡片详情
                            if(!item.is_custom){
                                // Custom points have no card to open, so these taps do nothing for
                                // them.
                                callBack.openCardDetail(ia.id);
                            }
                            break;
                        }case R.id.arrowView:
                            callBack.showTopCardView(false);
                            break;
                        case R.id.navigationBtn:{
                            //路线规划
                            try {
                                // Hands a geo URI to any installed map app, querying the point's
                                // coordinates with its name as the label. For example, lat 30.2,
                                // lng 120.1 and name Lake give geo:0,0?q=30.2,120.1(Lake). Any
                                // exception, such as no app handling the intent, is logged and
                                // reported with a toast.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + item.poi.lat+ "," + item.poi.lng +"("+item.poi.name+")"));
                                itemView.getContext().startActivity(intent);
                                MobclickAgentUtil.onEvent("map_route_in_plan", "map");
                            }catch (Exception e){
                                LogUtils.d(e.getMessage());
                                ToastUtil.show(R.string.no_map_service);
                            }
                            break;
                        }case R.id.candidateBtn:{
                            //删除或加入旅程
                            switch (getDisplayType()){
                                case 1:{
                                    // Passes the adapter position at click time, so the callback
                                    // gets the card's current place even if items shifted after
                                    // binding.
                                    callBack.onCandidate(item, getAdapterPosition());
                                    MobclickAgentUtil.onEvent("add_plan_point_from_candidate", "map");
                                }break;
                                case 3:{
                                    callBack.addNearbyToPlan(item, getAdapterPosition(), getDisplayType());
                                    MobclickAgentUtil.onEvent("add_nearby_point_in_map");
                                }break;
                                case 4:{
                                    callBack.addNearbyToPlan(item, getAdapterPosition(), getDisplayType());
                                    MobclickAgentUtil.onEvent("add_nearby_food_point_in_map");
                                }break;
                                default:
                                    break;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        };
    }

    /**
     * Actions a card can request from its host. Plan changes carry the point together with its
     * current position.
     */
    public interface OnLogicCallBack{

        void openCardDetail(long id);

        void showTopCardView(boolean selected);

        void addNearbyToPlan(PlanPoint planPoint, int pos, int displayType);

        void onCandidate(PlanPoint planPoint, int pos);
    }

}
