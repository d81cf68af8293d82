/*
 * Binds a list of cards to an expandable list in which each card is a group header row with
 * exactly one child row beneath it. The header shows the topic, a type icon, and either a distance
 * from the caller-set latitude and longitude or a wish count and visit tip with a wish toggle. The
 * child row shows the photo and introduction, and tapping it opens the card detail screen. The set
 * of wished card ids is shared state: a toggle changes it and the icon at once, then sends a
 * request, and the wish request's error path puts both back. Callers should set latitude,
 * longitude, dayId and the display mode before rows are bound, because every bind reads them.
 */
package com.bradalor.inspiration.adapter.V2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.v2.plan.OnResponseCallBack;
import com.bradalor.inspiration.activities.v2.plan.PlanMapUtils;
import com.bradalor.inspiration.activities.v2.plan.PlanUtils;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.manager.PlanMapManager;
import com.bradalor.inspiration.model.V1.CardModel;
import com.bradalor.inspiration.model.V1.POIModel;
import com.bradalor.inspiration.model.event.UserWishListUpdate;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.NetWorkManager;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.view.imageview.RatioProgressAbleImageView;
import com.bradalor.map.ui.LatLngUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class ExpandCardListAdapter extends BaseExpandableListAdapter {
	private Context mContext;
    private LayoutInflater mInflater ;
    public long categoryId;
    /**
     * Plan day id; when above zero, wish additions go to the plan's nearby-point call, and the id
     * is also passed to the card detail screen.
     */
    public long dayId;
    /**
     * Reference position used only in destination mode, to compute the header's distance to the
     * card's first POI.
     */
    public double latitude;
    public double longitude;
    /**
     * Notified on each wish tap with the heart icon and the new state, right after the request is
     * sent rather than when it answers.
     */
    OnWishCallBack callBack;



    /**
     * Ids of the cards currently wished; each header bind reads it to pick the heart icon, and
     * taps, updateItem and the addLikesIds overloads change it.
     */
    public HashSet<Long> ids;

    /**
     * Chooses the header layout: true shows the distance and hides the wish button, false shows
     * the wish count and visit tip with the wish button.
     */
    private boolean displayDestination=false;

    /**
     * Shared by each child row's button and image; every such view carries its CardModel as its
     * tag (set in getChildView), so one listener serves all rows.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            CardModel item=(CardModel)v.getTag();
            if(item!=null){
                ActivityController.openCardDetailActivity(mContext,item.id, dayId);
                MobclickAgentUtil.onEvent("enter_inspiration_detail");
            }
        }
    };
    private List<CardModel> mOriginItems;

    public ExpandCardListAdapter(Context context  ,OnWishCallBack c)
    {
        callBack=c;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        ids=new HashSet<Long>();

    }



    /**
     * Keeps the caller's list itself, not a copy, and redraws; a null or empty list gives zero
     * groups through isEmpty.
     */
    public void setData(List<CardModel> response){
        mOriginItems = response;
        notifyDataSetChanged();
    }

    public boolean isDisplayDestination() {
        return displayDestination;
    }

    public void setDisplayDestination(boolean displayDestination) {
        this.displayDestination = displayDestination;
    }

    @Override
    public boolean isEmpty(){
        return mOriginItems == null || mOriginItems.size()==0;
    }


    @Override
    public int getGroupCount() {
        return isEmpty()?0:mOriginItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each card group in a non-empty list has exactly one child, the detail row built by
        // getChildView.
        return isEmpty()?0:1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mOriginItems==null?null:mOriginItems.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // Reuses a recycled header and the holder kept in its tag; a new header is inflated only
        // when none is offered.
        if(convertView==null){
            convertView =  mInflater.inflate(R.layout.card_header_item, null);
            holder=new HeaderViewHolder(convertView);

            convertView.setTag(holder);
        }
        else
        {
            holder=(HeaderViewHolder) convertView.getTag();
        }

        final  CardModel item=(CardModel)getGroup(groupPosition);
        if(item!=null){
            holder.title.setText(item.topic);
            if(isDisplayDestination()) {

                final  POIModel firstPoi=item.getFirstPoi();
                if(firstPoi != null){
                    // The gps2m result divided by 1000 fills the kilometre label: 2360 gives 2.36,
                    // shown as 距离2.4公里, and anything under 0.1, such as 50 giving 0.05, is raised
                    // to 0.1.
                    double distance= LatLngUtils.gps2m(latitude, longitude, firstPoi.lat, firstPoi.lng)/1000.00;
                    if(distance<0.1){
                        distance=0.1f;
                    }


                    holder.cardDetail.setText(String.format("距离%.1f公里",distance));
                }else{
                    holder.cardDetail.setText(null);
                }
                // In this mode the money text is emptied but kept visible, and the wish button is
                // hidden.
                holder.moneyView.setText(null);
                holder.moneyView.setVisibility(View.VISIBLE);
                holder.favLy.setVisibility(View.GONE);
                holder.moneyView.setText(null);
            }else{
                holder.moneyView.setVisibility(View.GONE);
                holder.favLy.setVisibility(View.VISIBLE);

                // Joins only the parts that apply: 12 wishes and a visit tip of 2小时 give 12人想去 ·
                // 建议游玩2小时, and with neither the line is empty.
                List<String> strs = new ArrayList<>();



                // 想去
                if(item.wishes_count>0){
                    strs.add(String.format("%d人想去",item.wishes_count));
                }
                // 建议游玩
                if(StringUtil.isNotEmpty(item.visit_tip)){
                    strs.add(String.format("建议游玩%s",item.visit_tip));
                }
                // 清空文字
                holder.moneyView.setText(null);

                holder.cardDetail.setText(TextUtils.join(" · ", strs));
            }
            // The divider under the header shows only while the group is collapsed, since an open
            // group is followed by its child row.
            holder.divider.setVisibility(isExpanded?View.GONE:View.VISIBLE);


            // Wish state at bind time.
            final boolean isAddToWish = ids.contains(item.id);
            holder.favImageView.setImageResource(isAddToWish ? R.drawable.icon_card_fav_higlight
                    : R.drawable.icon_card_fav_normal);
            holder.typeImageView.setImageResource(PlanUtils.getPointType(item.icon_type));
            final HeaderViewHolder headerHolder=holder;
            // A new listener is set on every bind, so it captures this bind's item and holder.
            holder.favLy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(!NetWorkManager.isNetworkValid(mContext)) {
                        ToastUtil.show(R.string.network_error);
                        return;
                    }

                    // The tap flips the current state: an id not in ids means add, an id in ids
                    // means remove.
                    boolean add  = !ids.contains(item.id) ;


                    // Changes ids and the icon before any reply, so the heart switches at once.
                    updateItem(headerHolder, item, add);
                    // With a plan day set, an add goes to the nearby-point call for the current
                    // plan and that day; removals, and adds without a day, go through the wish
                    // request below.
                    if (dayId > 0 && add) {
                        PlanMapUtils.addNearByPoint(PlanMapManager.getInstance().getCurrentPlanId(), dayId,item.id,new OnResponseCallBack(){

                            @Override
                            public void back(JSONObject jsonObject) {
                                LogUtils.d("addNearByPoint:"+dayId);

                                // Posting UserWishListUpdate with the card id tells subscribers on
                                // the default bus that the wish list changed.
                                EventBus.getDefault().post(new UserWishListUpdate(item.id));
                                MobclickAgentUtil.onEvent("custom_add_point");
                            }
                        });

                    }else {
                         // Copied to a final local so the anonymous listeners can read which
                         // direction was tapped.
                         final boolean isAdd = add;
                                Request<String> request = AppClientManager.doWishRequest(item.id, add ? "add" : "remove",
                                        new Response.Listener<String>() {

                                            @Override
                                            public void onResponse(String response) {
                                                if(isAdd){
                                                    MobclickAgentUtil.onEvent("wish_inspiration", "list");
                                                } else {
                                                    MobclickAgentUtil.onEvent("unwish_inspiration", "list");
                                                }
                                                EventBus.getDefault().post(new UserWishListUpdate(item.id));
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A failed request puts ids and the icon back to the state
                                        // before this tap.
                                        updateItem(headerHolder, item, !isAdd);
                                        notifyDataSetChanged();
                                    }
                                });
                                // The request is queued under a tag built from the card id.
                                AppClientManager.addToRequestQueue(request, "CardListAdapter：" + item.id);
                    }
                    // Runs on every tap that passes the network check, whichever path was taken,
                    // and before any response arrives.
                    if(callBack!=null){
                       callBack.onWish(headerHolder.favImageView,add);
                    }
                }
            });



        }
        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching it, so the child row keeps its layout
            // params.
            convertView = mInflater.inflate(R.layout.card_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CardModel item=(CardModel)getGroup(groupPosition);
        // The width-to-height ratio is set before loading so the image view sizes to the photo; a
        // card without a photo hides the image.
        if(item.photo!=null){
            holder.headerImage.setWHRatio(item.photo.getRatio());
            ImageLoaderUtils.displayPic(item.photo.url,holder.headerImage);
            holder.headerImage.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.headerImage.setVisibility(View.GONE);
        }
        holder.cardDetail.setText(item.introduce);
        // The button label mentions travel notes only when the card has at least one user
        // activity.
        holder.viewCard.setText(item.user_activities_count>0?"查看攻略与游记":"查看攻略");
        // The tags hold the item for the shared onClickListener, which opens the detail screen
        // with the card id and dayId.
        holder.viewCard.setTag(item);
        holder.headerImage.setTag(item);
        holder.viewCard.setOnClickListener(onClickListener);
        holder.headerImage.setOnClickListener(onClickListener);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; the child row handles its own clicks on the button and the
        // image.
        return false;
    }



    /**
     * Lets the host react to a wish tap; it receives the heart view and whether the tap added or
     * removed.
     */
    public interface OnWishCallBack{
        void onWish(View v,boolean isAddToWish);
    }

    /**
     * Holds the header's views, looked up once per inflated header and kept in that header's tag.
     */
    public class HeaderViewHolder {
        public TextView title;
        public TextView cardDetail;
        public ImageView favImageView;
        public View divider ;
        public View favLy;
        public ImageView typeImageView;
        public TextView moneyView;

        public HeaderViewHolder(View convertView){
            title = (TextView)convertView.findViewById(R.id.cardName);
            cardDetail = (TextView)convertView.findViewById(R.id.cardDetail);
            favImageView = (ImageView) convertView.findViewById(R.id.favImageView);
            divider = convertView.findViewById(R.id.card_title_divider);
            favLy = convertView.findViewById(R.id.favLy);

            typeImageView=(ImageView) convertView.findViewById(R.id.typeImageView);
            moneyView=(TextView)convertView.findViewById(R.id.moneyView);
        }

    }
    /**
     * Adds or removes the id and sets the heart icon to match; used both for the immediate change
     * on a tap and for undoing it after a failed wish request.
     */
    void updateItem(HeaderViewHolder holder, CardModel item, boolean isAddToWish){
        if(isAddToWish){
            addLikesIds(item.id);
        } else {
            removeLikesIds(item.id);
        }
        holder.favImageView.setImageResource(isAddToWish ? R.drawable.icon_card_fav_higlight
                : R.drawable.icon_card_fav_normal);
    }


    /**
     * Locks on the set itself for a single-id change.
     */
    public void addLikesIds(long id) {
        synchronized (ids) {
            ids.add(id);

        }
    }


    public void removeLikesIds(long id) {
        synchronized (ids) {
            ids.remove(id);
        }
    }
    /**
     * Replaces the wished ids with the given set and redraws; an empty set returns early and
     * leaves the current ids and rows unchanged.
     */
    public void addLikesIds(HashSet<Long> likesIds) {
        if(likesIds.size()==0){
            return;
        }
        ids.clear();


        synchronized (ids) {
            ids.addAll(likesIds);

            notifyDataSetChanged();

        }
    }
    /**
     * Views of the child row: the introduction text, the detail button and the ratio-sized image.
     */
    protected class ViewHolder{
         TextView cardDetail;
         TextView viewCard;
        RatioProgressAbleImageView headerImage;

        public ViewHolder(View convertView){
            cardDetail = (TextView)convertView.findViewById(R.id.cardDetail);
            viewCard = (TextView)convertView.findViewById(R.id.viewCardDetail);
            headerImage = (RatioProgressAbleImageView)convertView.findViewById(R.id.headerImage);
        }
    }
}
