/*
 * Lists users in rows that show an avatar, the user's name, the topic of their latest activity,
 * and an indicator that depends on the user's level. Each row is inflated once and then reused
 * through a tagged ViewHolder.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.model.V1.UserModel;
import com.bradalor.inspiration.utils.ImageLoaderUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class HUserListAdapter extends AbstractListAdapter<UserModel> {

	public HUserListAdapter(Context context, List<UserModel> content) {
		super(context, content);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_user_list_item, null);

			holder = new ViewHolder();

			holder.imageView = (CircleImageView) convertView.findViewById(R.id.profile_image);
			holder.nameView = (TextView) convertView.findViewById(R.id.user_name);
			holder.descView = (TextView) convertView.findViewById(R.id.user_desc);
			holder.v_indicator = convertView.findViewById(R.id.v_indicator);
			convertView.setTag(holder);
		} else { 
			holder = (ViewHolder) convertView.getTag();
		}

		UserModel item = getItem(position);
        holder.nameView.setText(item.name);
        // A user with no latest activity gets an empty description.
        if (item.latest_activity != null) {
            holder.descView.setText(item.latest_activity.topic);
        } else {
            // The text is cleared explicitly so that a recycled row does not keep the topic of the
            // previous user.
            holder.descView.setText(null);
        }
        // The placeholder drawable is passed along with the URL, so every row, including one with
        // a null photoUrl, goes through the same display call.
        ImageLoaderUtils.displayPic(item.photoUrl, holder.imageView, R.drawable.avtar_placeholder_middle);
        // verified indicator for users of level 3 and above
        holder.v_indicator.setVisibility(item.level>=3 ? View.VISIBLE : View.GONE);

		return convertView;
	}

	protected class ViewHolder {
        public CircleImageView imageView;

        public TextView nameView;
        public TextView descView;
        public View v_indicator;
	}

}
