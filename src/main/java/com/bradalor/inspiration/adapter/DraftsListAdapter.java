/*
 * Lists locally stored drafts from a Realm query, one row per draft with its title and add time.
 * The automaticUpdate flag goes to the Realm base adapter, which supplies the rows; getView only
 * builds or reuses a row and binds the current item to it.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.model.realm.ActivityObject;
import com.bradalor.inspiration.utils.DateUtils;
import com.bradalor.inspiration.utils.StringUtil;

import io.realm.RealmBaseAdapter;
import io.realm.RealmResults;

public class DraftsListAdapter extends RealmBaseAdapter<ActivityObject> implements ListAdapter{
	
	public DraftsListAdapter(Context context,
			RealmResults<ActivityObject> realmResults,
			boolean automaticUpdate) {
		super(context, realmResults, automaticUpdate);
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder mViewHolder ;
        if (convertView == null) {
            // Inflating against parent without attaching gives the row the parent's layout
            // parameters and leaves attachment to the list.
            convertView = inflater.inflate(R.layout.layout_drafts_item, parent,false);
            mViewHolder = new ViewHolder();
            mViewHolder.titleView = (TextView)convertView.findViewById(R.id.titleView);
            mViewHolder.timeView = (TextView)convertView.findViewById(R.id.timeView);
            convertView.setTag(mViewHolder);
        }
        else{
        	mViewHolder = (ViewHolder)convertView.getTag();
        }

        ActivityObject item = getItem(position);
        String title = item.getTitle();
        // Drafts with an empty or null title show a fixed placeholder title instead of a blank
        // row.
        if (StringUtil.emptyOrNull(title)) {
        	title = "无标题游记";
		}
        mViewHolder.titleView.setText(title);
        // Shows the draft's add time down to the second.
        mViewHolder.timeView.setText(DateUtils.dateToString(item.getAddTime(), "yyyy-MM-dd HH:mm:ss"));
        return convertView;
    }
    
    private static class ViewHolder {
        TextView titleView;
        TextView timeView;
    }

}
