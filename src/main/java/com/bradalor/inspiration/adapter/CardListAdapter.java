/*
 * Lists cards by topic, each with a heart icon that shows whether the card's id is in the ids set
 * of wished cards. A tap by an authorized user flips the icon and the set at once, then sends an
 * add or remove wish request. Success posts a UserWishListUpdate on the EventBus and logs
 * analytics; failure restores the earlier state and redraws. The set is filled from outside
 * through addLikesIds.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.CardModel;
import com.bradalor.inspiration.model.event.UserWishListUpdate;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.List;

public class CardListAdapter extends AbstractListAdapter<CardModel> {

    /**
     * Ids of the cards on the user's wish list; the single-id add and remove methods lock on this
     * set.
     */
    public HashSet<Long> ids = new HashSet<Long>();

    /**
     * Extra touch margin, in pixels, added to each side of the heart's hit area.
     */
    private int padding;

    public CardListAdapter(Context context, List<CardModel> content) {
        super(context, content);
        padding = context.getResources().getDimensionPixelSize(R.dimen.default_big_padding);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.act_card_list_item, null);
            holder = new ViewHolder();
            holder.cardName = (TextView) convertView.findViewById(R.id.cardName);
            holder.favImageView = (ImageView) convertView.findViewById(R.id.favImageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CardModel item = getItem(position);
        holder.cardName.setText(item.topic);
        final boolean isAddToWish = ids.contains(item.id);

        // The hit rectangle is only valid after layout, so it is read in a posted runnable;
        // growing it by padding on each side means a 48 px icon with 16 px padding accepts taps in
        // an 80 px box.
        final View parentView = (View) holder.favImageView.getParent();
        parentView.post(new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                holder.favImageView.getHitRect(r);
                r.left -= padding;
                r.right += padding;
                r.top -= padding;
                r.bottom += padding;
                parentView.setTouchDelegate(new TouchDelegate(r, holder.favImageView));
            }
        });

        holder.favImageView.setImageResource(isAddToWish?R.drawable.icon_card_fav_higlight:R.drawable.icon_card_fav_normal);
        holder.favImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without authorization nothing changes and no request is sent.
                if (ActivityController.checkAuthorization(mContext)) {
                    // Reads the set at tap time rather than using isAddToWish from bind time, so
                    // repeated taps before a rebind still alternate.
                    final boolean wasWished = ids.contains(item.id);
                    // The icon and the set change before the request is sent, so the UI reacts at
                    // once.
                    updateImte(holder,item,!wasWished);
                    // The method comes from the state before the tap: a card that was wished sends
                    // remove.
                    String method = wasWished?"remove":"add";
                    AppClientManager.addToRequestQueue(AppClientManager.doWishRequest(item.id, method, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Each success logs two events: one labeled with the list as its
                            // source and one without a label.
                            if (!wasWished) {
                                ToastUtil.show("已加入旅行心愿单");
                                MobclickAgentUtil.onEvent("wish_inspiration","list");
                            } else {
                                MobclickAgentUtil.onEvent("unwish_inspiration","list");
                            }
                            MobclickAgentUtil.onEvent(!wasWished?"wish_inspiration":"unwish_inspiration");
                            EventBus.getDefault().post(new UserWishListUpdate());
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Restores wasWished, the state read when this tap was handled.
                            if (wasWished) {
                                addLikesIds(item.id);
                            } else {
                                removeLikesIds(item.id);
                            }
                            notifyDataSetChanged();
                        }
                    }), "CardListAdapter");

                }
            }
        });
        return convertView;
    }

    /**
     * Keeps the set and the one visible icon in step without redrawing the whole list.
     */
    void updateImte(ViewHolder holder,CardModel item,boolean isAddToWish){
        if(isAddToWish){
            addLikesIds(item.id);
        }else{
            removeLikesIds(item.id);
        }
        holder.favImageView.setImageResource(isAddToWish?R.drawable.icon_card_fav_higlight:R.drawable.icon_card_fav_normal);

    }


    public void addLikesIds(long cardId){
        synchronized (ids){
            ids.add(cardId);
        }
    }
    public void removeLikesIds(long cardId){
        synchronized (ids){
            ids.remove(cardId);
        }
    }

    /**
     * Replaces the whole set and redraws; an empty input returns early and leaves the current ids
     * in place.
     */
    public void addLikesIds(HashSet<Long> likesIds){
        if(likesIds.size()==0){
            return;
        }
        ids.clear();
        synchronized (ids){
            ids.addAll(likesIds);
            notifyDataSetChanged();
        }
    }



    static class ViewHolder {
        TextView cardName;
        ImageView favImageView;
    }

}
