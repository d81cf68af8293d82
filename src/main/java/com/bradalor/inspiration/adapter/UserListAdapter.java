/*
 * Fills a list of users, one row each with a round avatar, the name, the topic of the user's
 * latest activity and a level indicator, reusing row views through a tagged ViewHolder.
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
import com.bradalor.inspiration.utils.StringUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class UserListAdapter extends AbstractListAdapter<UserModel> {

    public UserListAdapter(Context context, List<UserModel> content) {
        super(context, content);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // A new row is inflated without a parent, and its views are looked up once and cached
            // in the tag; a reused row skips findViewById.
            convertView = mInflater.inflate(R.layout.act_user_friend_item, null);
            viewHolder = new ViewHolder();
            viewHolder.userImageview = (CircleImageView) convertView.findViewById(R.id.profile_image);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.infoView = (TextView) convertView.findViewById(R.id.infoView);
            viewHolder.v_indicator = convertView.findViewById(R.id.v_indicator);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final UserModel data = getItem(position);
        viewHolder.userName.setText(data.name);
        // The info text is cleared first because the row may be reused. It stays empty when there
        // is no latest activity or when its topic is empty.
        viewHolder.infoView.setText(null);
        if (data.latest_activity != null && !StringUtil.isEmpty(data.latest_activity.topic)) {
            viewHolder.infoView.setText(data.latest_activity.topic);
        }
        // The indicator shows from level 3 upward: level 2 hides it, while levels 3 and 4 show it.
        viewHolder.v_indicator.setVisibility(data.level >= 3 ? View.VISIBLE : View.GONE);
        ImageLoaderUtils.displayPic(data.photoUrl, viewHolder.userImageview, R.drawable.avtar_placeholder_middle);
        return convertView;
    }

    static class ViewHolder {
        CircleImageView userImageview;
        TextView userName;
        TextView infoView;
        View v_indicator;

    }

}
