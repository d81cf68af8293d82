/*
 * Binds notification rows in a list: each NotificationModel is drawn into a recycled row view
 * whose child views are cached in a ViewHolder stored as the view's tag. getView first hides every
 * optional view and then shows only what the current item holds, because rows are reused across
 * items. The public load_type field, set by the owner, changes the row: 1 allows a delete button
 * on manageable items, and 4 forces the system icon into the avatar slot. Deleting removes the row
 * at once and puts it back if the delete request fails.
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
import com.bradalor.inspiration.model.V1.NotificationModel;
import com.bradalor.inspiration.utils.DateUtils;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.NetWorkManager;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.view.imageview.RatioImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.List;

public class NotificationListAdapter extends AbstractListAdapter<NotificationModel> {

    /**
     * Read on every bind, so visible rows show a new value only when they are next bound. A value
     * of 1 enables the delete button for manageable items, and 4 shows the system avatar; other
     * values add neither.
     */
    public int load_type;

    public NotificationListAdapter(Context context, List<NotificationModel> content) {
        super(context, content);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation and the findViewById lookups run only when no view is recycled; a reused view
        // brings its holder back through its tag.
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.act_notification_item, null);
            holder = new ViewHolder();
            holder.userImageview = (CircleImageView) convertView.findViewById(R.id.profile_image);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.infoView = (TextView) convertView.findViewById(R.id.infoView);
            holder.timeView = (TextView) convertView.findViewById(R.id.made_time);
            holder.deleteView = (TextView) convertView.findViewById(R.id.deleteView);
            holder.targetImage = (RatioImageView) convertView.findViewById(R.id.target_photo);
            holder.targetTextView = (TextView) convertView.findViewById(R.id.target_title);
            holder.rightLayout = convertView.findViewById(R.id.rightLayout);
            holder.v_indicator_view = convertView.findViewById(R.id.v_indicator_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final NotificationModel item = getItem(position);
        // The delete button shows only when both hold: load_type is 1 and the item is manageable.
        holder.deleteView.setVisibility(load_type==1&&item.manageable?View.VISIBLE: View.GONE);
        // Both target views are hidden first, and photo_url takes precedence over target_title.
        // With neither set, the right side of the row stays empty.
        holder.targetImage.setVisibility(View.GONE);
        holder.targetTextView.setVisibility(View.GONE);
        if (!StringUtil.isEmpty(item.photo_url)) {
            ImageLoaderUtils.displayPic(item.photo_url, holder.targetImage, R.drawable.image_place_holder);
            holder.targetImage.setVisibility(View.VISIBLE);
        } else if (!StringUtil.isEmpty(item.target_title)) {
            holder.targetTextView.setText(item.target_title);
            holder.targetTextView.setVisibility(View.VISIBLE);
        }

        // These are reset so that a row reused from an item with a user does not keep the old
        // avatar, name or indicator.
        holder.userImageview.setVisibility(View.GONE);
        holder.userName.setVisibility(View.GONE);
        holder.v_indicator_view.setVisibility(View.GONE);

        if (item.user != null) {
            ImageLoaderUtils.displayPic(item.user.photoUrl, holder.userImageview, R.drawable.avtar_placeholder_middle);
            holder.userName.setText(item.user.name);

            holder.userImageview.setVisibility(View.VISIBLE);
            holder.userName.setVisibility(View.VISIBLE);
            // The indicator shows only for users whose level is 3 or higher.
            holder.v_indicator_view.setVisibility(item.user.level >= 3 ? View.VISIBLE : View.GONE);
        }

        // This runs after the user branch, so with load_type 4 the avatar view is always visible
        // with the system-notification drawable, even when item.user is null. In that case the
        // name stays hidden.
        if(load_type==4){
            holder.userImageview.setVisibility(View.VISIBLE);
            ImageLoaderUtils.displayPic("",holder.userImageview,R.drawable.ic_system_notification);
        }

        holder.infoView.setText(item.text);

        // created_at has to match this pattern, with milliseconds and a literal Z, and is read as
        // UTC. The parsed instant in epoch milliseconds feeds the relative time text.
        Date sendTime = DateUtils.stringtoDate(item.created_at, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "UTC");
        holder.timeView.setText(DateUtils.getTimeLeft(sendTime.getTime()));

        holder.userImageview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The check matters for rows without a user, such as load_type 4 system rows,
                // where the avatar is shown but there is no profile to open.
                if (item.user != null) {
                    ActivityController.openPeopleActivity(mContext,item.user.id);
                }
            }
        });

        holder.deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("提示").setMessage("确认删除这条评论？").setNegativeButton("取消", null)
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The row is removed from the list before the server answers. On
                                // failure it is put back at its place and a toast appears.
                                if (!NetWorkManager.isNetworkValid(mContext)) {
                                    ToastUtil.show(R.string.network_error);
                                } else {
                                    // The index is taken before removal so that the error path can
                                    // restore the row at its old slot. indexOf gives -1 if the
                                    // item is no longer in the list.
                                    final int index = mContent.indexOf(item);
                                    removeItem(item);
                                    notifyDataSetChanged();
                                    // The request carries item.comment_id and the queue tag
                                    // "delete_comment". The success listener does nothing, because
                                    // the row is already gone.
                                    AppClientManager.addToRequestQueue(AppClientManager.deleteComment(item.comment_id,
                                            new Response.Listener<String>() {

                                                @Override
                                                public void onResponse(String response) {
                                                }

                                            }, new Response.ErrorListener() {

                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    // The saved index is clamped into 0..getCount(). For
                                                    // example, index 5 with only 3 rows left reinserts
                                                    // at 3, the end of the list, and -1 becomes 0.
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

        holder.rightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // target_id holds the trip id as a string and is parsed to a long. A tap anywhere
                // in the right-hand area opens that trip.
                ActivityController.openTripDetailActivity(mContext, Long.parseLong(item.target_id));
            }
        });
        return convertView;
    }

    /**
     * Caches the child views of one row so that getView does not look them up again on reuse.
     */
    static class ViewHolder {

        CircleImageView userImageview;
        TextView userName;
        TextView infoView;
        TextView timeView;
        TextView deleteView;
        RatioImageView targetImage;
        TextView targetTextView;
        View rightLayout;
        View v_indicator_view;
    }

}
