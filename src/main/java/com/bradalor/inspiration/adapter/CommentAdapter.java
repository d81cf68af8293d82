/*
 * Lists the comments on a trip, each with the author's avatar, name, text, time since posting and
 * a level marker. A delete link appears for the comment's own author, or on every comment when the
 * trip belongs to the current user. Confirming a delete checks the network, removes the row at
 * once and asks the server to delete it. Success posts a TripStatusUpdate for tripId on the
 * EventBus, while failure puts the row back and shows an error.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.CommentModel;
import com.bradalor.inspiration.model.event.TripStatusUpdate;
import com.bradalor.inspiration.utils.DateUtils;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.NetWorkManager;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.utils.sqlite.SharedSqliteUtils;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.List;

public class CommentAdapter extends AbstractListAdapter<CommentModel> {

    public CommentAdapter(Context context, List<CommentModel> content) {
        super(context, content);
    }

    /**
     * Used only in the TripStatusUpdate sent after a successful delete; stays 0 unless the owner
     * sets it.
     */
    public long tripId;
    private boolean isCurrentUserTrip = false;

    /**
     * Read once when the adapter is created; every later author check compares against this value.
     */
    private long userId = SharedSqliteUtils.getCYUserId();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_comment_listt_item, null);
            mViewHolder.mUserImageView = (CircleImageView) convertView.findViewById(R.id.profile_image);
            mViewHolder.user_name = (TextView) convertView.findViewById(R.id.user_name);
            mViewHolder.commentText = (TextView) convertView.findViewById(R.id.commentText);
            mViewHolder.made_time = (TextView) convertView.findViewById(R.id.made_time);
            mViewHolder.deleteView = (TextView) convertView.findViewById(R.id.deleteView);
            mViewHolder.v_indicator = convertView.findViewById(R.id.v_indicator);
            convertView.setTag(mViewHolder);

        } else {
            mViewHolder = (ViewHolder) convertView.getTag();

        }
        final CommentModel item = getItem(position);
        ImageLoaderUtils.displayPic(item.user.photoUrl, mViewHolder.mUserImageView, R.drawable.avtar_placeholder_middle);
        mViewHolder.user_name.setText(item.user.name);
        mViewHolder.commentText.setText(item.comment);
        // created_at must match this ISO pattern with milliseconds and a literal Z, read as UTC;
        // its millisecond value is then turned into relative text.
        Date sendTime = DateUtils.stringtoDate(item.created_at, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "UTC");
        mViewHolder.made_time.setText(DateUtils.getTimeLeft(sendTime.getTime()));
        // The trip-owner flag lets an owner delete any comment, while other users see the link
        // only on their own comments.
        boolean isMatchUser = item.user.id == userId || isCurrentUserTrip();
        mViewHolder.deleteView.setVisibility(isMatchUser?View.VISIBLE:View.GONE);
        // The marker shows only for authors at level 3 or above.
        mViewHolder.v_indicator.setVisibility(item.user.level < 3?View.GONE:View.VISIBLE);
        mViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletion always asks first; the cancel button only dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("提示")
                        .setMessage("确认删除这条评论？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Without a network, nothing is removed and only a toast appears.
                                if(!NetWorkManager.isNetworkValid(mContext)){
                                    ToastUtil.show(R.string.network_error);
                                }else{
                                    // The row is removed before the server replies; on failure
                                    // it is put back at its place and a toast appears.
                                    final int index = mContent.indexOf(item);
                                    // The index is captured before removal so the failure path can
                                    // reinsert the comment at its old place.
                                    removeItem(item);
                                    notifyDataSetChanged();
                                    AppClientManager.addToRequestQueue(AppClientManager.deleteComment(item.id, new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            // The update event is posted only after the server
                                            // confirms; the list row was already gone.
                                            EventBus.getDefault().post(new TripStatusUpdate(tripId));
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // The saved index is clamped to the current list: -1
                                            // from a missing item becomes 0, and an index of 5 in
                                            // a list that has shrunk to 3 rows becomes 3, which
                                            // appends.
                                            addItem(Math.min(Math.max(index, 0), getCount()), item);
                                            notifyDataSetChanged();
                                            ToastUtil.show(R.string.network_error);
                                        }
                                    }), "delete_comment");
                                }
                            }
                        });
                builder.show();
            }
        });
        mViewHolder.mUserImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar opens the author's profile by user id.
                ActivityController.openPeopleActivity(mContext, item.user.id);
            }
        });

        return convertView;
    }

    /**
     * False until set; getView reads it on every bind, so a change appears on the next redraw.
     */
    public boolean isCurrentUserTrip() {
        return isCurrentUserTrip;
    }

    public void setIsCurrentUserTrip(boolean isCurrentUserTrip) {
        this.isCurrentUserTrip = isCurrentUserTrip;

    }


    static class ViewHolder {
        CircleImageView mUserImageView;
        TextView user_name;
        TextView commentText;
        TextView deleteView;

        TextView made_time;
        View v_indicator;

    }
}
