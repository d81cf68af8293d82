/*
 * Lists the user's activities that are being uploaded, showing each one's upload progress, a
 * thumbnail and, only after a failure, delete and re-upload buttons. Both buttons act only when
 * the network is connected and checkAuthorization(mContext) returns true. Delete asks for
 * confirmation, removes the activity from Realm, posts TripListUpdate and sends a DELETE request
 * for it. Re-upload resets the state inside a Realm transaction, hands the object back to
 * PhotoUploadManager and posts PhotoSuccess so listeners refresh.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.manager.PhotoUploadManager;
import com.bradalor.inspiration.model.event.PhotoSuccess;
import com.bradalor.inspiration.model.event.TripListUpdate;
import com.bradalor.inspiration.model.realm.RealmActivityObject;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.RealmHelper;
import com.bradalor.inspiration.utils.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

public class UploadUserActivityListAdapter extends AbstractListAdapter<RealmActivityObject> {

    public UploadUserActivityListAdapter(Context context, List<RealmActivityObject> content) {
        super(context, content);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_uoload_item, null);
            holder = new ViewHolder();

            holder.photoView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.tv_state_view = (TextView) convertView.findViewById(R.id.tv_state_view);
            holder.btn_delete = (ImageButton) convertView.findViewById(R.id.btn_delete);
            holder.btn_reupload = (ImageButton) convertView.findViewById(R.id.btn_reupload);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String info;

        final RealmActivityObject item = getItem(position);
        // upload state: 1 = uploaded, 2 = failed, otherwise uploading
        switch (item.getUploadState()) {
            case 1:
                info = "上传成功...";
                holder.btn_delete.setVisibility(View.GONE);
                holder.btn_reupload.setVisibility(View.GONE);
                break;
            case 2:
                // A failed upload shows how many photos failed and reveals both action buttons;
                // the other branches hide them, which recycled rows need.
                info = String.format("%d张相片上传失败", item.getErrorCount());
                holder.btn_delete.setVisibility(View.VISIBLE);
                holder.btn_reupload.setVisibility(View.VISIBLE);
                break;
            default:
                // The counter never shows 0: with 0 of 3 photos done it reads 1/3, and with 2 of 3
                // it reads 2/3.
                info = String.format("正在上传相片%d/%d...", item.getSuccessCount() == 0 ? 1 : item.getSuccessCount() , item.getTotalCount());
                holder.btn_delete.setVisibility(View.GONE);
                holder.btn_reupload.setVisibility(View.GONE);
                break;
        }
        holder.tv_state_view.setText(info);

        String imageKey = null;
        // The first photo's saved path is the thumbnail. With no photos or an empty path, the
        // image view is cleared.
        if (item.getPhotos() != null && item.getPhotos().size() > 0){
            imageKey = item.getPhotos().get(0).getSavedPath();
        }

        if (StringUtil.isNotEmpty(imageKey)){
            ImageLoaderUtils.displayPic(imageKey, holder.photoView);
        } else {
            // Passing null clears the image so a recycled row does not keep the previous item's
            // thumbnail.
            ImageLoaderUtils.displayPic(null, holder.photoView);
        }

        // Listeners are reattached on each bind and capture the final item, so a recycled row acts
        // on the activity it now shows.
        holder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityController.isNetWorkConnected() && ActivityController.checkAuthorization(mContext)) {
                    new MaterialDialog.Builder(mContext)
                            .title("提示")
                            .content("你确定删除这篇氢游记吗？")
                            .negativeText("取消")
                            .positiveText("删除")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    long id = item.getUserActivityId();
                                    // The local record is deleted and TripListUpdate is posted
                                    // before the server call, so the list refreshes without
                                    // waiting for the request.
                                    RealmHelper.getInstance().deleteRealmActivityById(id);
                                    EventBus.getDefault().post(new TripListUpdate());
                                    // The DELETE request goes to a path built from the id, e.g. id
                                    // 42 gives "user_activities/42.json", and is queued under the
                                    // "user_activity_delete" tag. A successful response posts
                                    // TripListUpdate a second time.
                                    AppClientManager.addToRequestQueue(
                                            AppClientManager.doRequest(
                                                    Request.Method.DELETE,
                                                    String.format("user_activities/%d.json", id),
                                                    null,
                                                    new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject response) {
                                                            EventBus.getDefault().post(new TripListUpdate());
                                                        }
                                                    },
                                                    new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {

                                                        }
                                                    }
                                            ), "user_activity_delete"
                                    );
                                    MobclickAgentUtil.onEvent("delete_activity_from", "uploading_bar");
                                }
                            })
                            .show();
                }
            }
        });

        holder.btn_reupload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityController.isNetWorkConnected() && ActivityController.checkAuthorization(mContext)){
                    MobclickAgentUtil.onEvent("reupload");
                    // The item is a Realm-managed object, so setting its state requires an open
                    // write transaction.
                    RealmHelper.getInstance().getRealm().beginTransaction();
                    // State 0 falls into the default branch of the switch, so the row shows the
                    // uploading counter again on its next bind.
                    item.setUploadState(0);
                    RealmHelper.getInstance().getRealm().commitTransaction();
                    PhotoUploadManager.getInstance().addUploadModel(item);
                    EventBus.getDefault().post(new PhotoSuccess());
                }
            }
        });

        return convertView;
    }

    static class ViewHolder {
        ImageView photoView;
        TextView tv_state_view;
        ImageButton btn_delete;
        ImageButton btn_reupload;
    }
}
