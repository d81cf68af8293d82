/*
 * Shows one row per PlanDay destination and lets the user delete a destination's plan. getView
 * reuses row views through a ViewHolder tag and fills the photo, the name, a formatted day and
 * activity count and the joined destination names. It then wires the row's pop view to a popup
 * menu. Choosing delete opens a confirmation dialog. Confirming checks connectivity and sends a
 * DELETE keyed by destination id; on success the item is removed, the owning fragment rechecks for
 * emptiness and the list is refreshed.
 */
package com.bradalor.inspiration.adapter.plan;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.JSONRequest;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.fragment.home.HomePlanFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V2.plan.PlanDay;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.ToastUtil;

import org.json.JSONObject;

public class PlanDestinationAdapter extends AbstractListAdapter<PlanDay>{

    /**
     * Menu item id that is both added to the popup and matched in the switch, so the two must stay
     * the same constant.
     */
    private static final int pop_view_item_delete = 100;

    /**
     * Caches the row's child views once per inflated row, so a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView destinationName;
        TextView destinationDetail;
        TextView poisView;
        View popLayout;
        public ViewHolder(View v) {
            imageView = (ImageView) v.findViewById(R.id.imageView);
            destinationName = (TextView) v.findViewById(R.id.destinationName);
            destinationDetail = (TextView) v.findViewById(R.id.destinationDetail);
            poisView = (TextView) v.findViewById(R.id.poisView);
            popLayout = v.findViewById(R.id.popLayout);
        }
    }

    /**
     * Fragment told to recheck for an empty list after a successful delete; it may be null, and
     * every use is guarded.
     */
    private HomePlanFragment fragment;

    public PlanDestinationAdapter(Context context, HomePlanFragment fragment) {
        // Starts the base adapter with a null item list.
        super(context, null);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // stored as the tag; otherwise the stored holder is read back.
        if (convertView == null) {
            // Inflating with a null root means the item root's layout params are not resolved
            // against the list.
            convertView = mInflater.inflate(R.layout.home_plan_destination_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the menu, dialog and request callbacks can capture it; the request uses
        // item.destination.id, and the success path removes this same object.
        final PlanDay item = getItem(position);

        ImageLoaderUtils.displayPic(item.destination.photo_url, holder.imageView);
        holder.destinationName.setText(item.destination.name);
        // Example: days_count 3 and inspiration_activities_count 5 give "3天，5条旅行计划".
        holder.destinationDetail.setText(String.format("%d天，%d条旅行计划", item.days_count, item.inspiration_activities_count));
        // Joins with "··", so ["A", "B", "C"] shows "A··B··C", and an empty list shows an empty
        // string.
        holder.poisView.setText(TextUtils.join("··", item.destination_names));
        // Final copy of the holder so the anonymous listener can anchor the popup on this row's
        // pop view.
        final ViewHolder finalHolder = holder;
        // The listener is set again on every bind, so a recycled row always acts on the item now
        // shown.
        holder.popLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(mContext, finalHolder.popLayout);
                // Group 10 and order 10, with pop_view_item_delete as the id the switch below
                // matches.
                popupMenu.getMenu().add(10, pop_view_item_delete, 10, "删除");
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case pop_view_item_delete:
                                MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext).title("提示").content("你确认删除行程单吗？").negativeText(
                                        "取消").positiveText("确认");
                                builder.callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        // When offline, only a toast is shown; no request is sent
                                        // and the row stays.
                                        if(!ActivityController.isNetWorkConnected()) {
                                            ToastUtil.show(R.string.network_error);
                                            return;
                                        }
                                        // The row is removed and the fragment rechecked only once
                                        // the DELETE succeeds; a failed request keeps the row and
                                        // tells the user.
                                        JSONRequest request = AppClientManager.doBaseRequest(
                                                Request.Method.DELETE,
                                                AppClientManager.BASE_V2 + "plans.json?destination_id=" + item.destination.id, (JSONObject) null,
                                                new Response.Listener<JSONObject>() {
                                                    @Override
                                                    public void onResponse(JSONObject jsonObject) {
                                                        LogUtils.d("delete success");
                                                        // Removes the row locally only after the server
                                                        // confirmed the delete, then lets the fragment react
                                                        // before the list redraws.
                                                        removeItem(item);
                                                        if (fragment != null) {
                                                            fragment.checkDataEmpty();
                                                        }
                                                        // Redraws the list so the removed row disappears.
                                                        notifyDataSetChanged();
                                                    }
                                                }, new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError volleyError) {
                                                        LogUtils.d("delete error");
                                                        // On failure the row is kept and only the network
                                                        // error toast is shown.
                                                        ToastUtil.show(R.string.network_error);
                                                    }
                                                });
                                        // Tags the request with the destination id; for example,
                                        // id 42 gives the tag "delete_destination:42".
                                        AppClientManager.addToRequestQueue(request, "delete_destination:" + item.destination.id);
                                        // The analytics event fires when the request is queued,
                                        // before its result is known.
                                        MobclickAgentUtil.onEvent("delete_plan");
                                    }
                                });
                                MaterialDialog dialog = builder.build();
                                dialog.show();
                                break;
                        }
                        // Returns false for every item, delete included, so the click is reported
                        // as not handled.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
        return convertView;
    }
}
