/*
 * Displays home feed items by binding each one's activity into a TripViewHolder view. The holder
 * is both the row view and its own tag, so a recycled convertView is cast back to the holder and
 * reused.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.model.V1.HomeUserActivityModel;
import com.bradalor.inspiration.ui.TripViewHolder;

import java.util.HashSet;
import java.util.List;

public class NewHomeTripAdapter extends AbstractListAdapter<HomeUserActivityModel> {
    public NewHomeTripAdapter(Context context, List<HomeUserActivityModel> contents) {
        super(context, contents);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TripViewHolder mTripViewHolder;
        if (convertView == null) {
            // The holder is a View used directly as the row, and it is set as its own tag so
            // recycled rows can be cast back from getTag().
            mTripViewHolder = new TripViewHolder(mContext);
            convertView = mTripViewHolder;
            convertView.setTag(mTripViewHolder);
        } else {
            mTripViewHolder = (TripViewHolder) convertView.getTag();
        }

        HomeUserActivityModel mHomeUserActivityModel = getItem(position);
        // Only the nested activity is bound; other fields of the home item are not shown.
        mTripViewHolder.configUserActivity(mHomeUserActivityModel.activity);
        return convertView;
    }

    public void resetLikeAndCommentFlag() {

    }

    public void addFollowsIds(HashSet<Long> userActivityIds) {
    }

    public void resetData() {
    }
}
