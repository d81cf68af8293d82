/*
 * Lists the days of a plan, labelling each row by its position and letting the user delete saved
 * days. A day whose id is null or 0 counts as a default day: it shows the new marker, hides the
 * menu, and may span several days in its label. Choosing delete from a row's popup removes the day
 * from the adapter at once and then sends a DELETE request for it; the result of that request is
 * only logged.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.model.V2.plan.PlanDay;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;

import java.util.List;

import org.json.JSONObject;

public class PlanDayListAdapter extends AbstractListAdapter<PlanDay>{

    public PlanDayListAdapter(Context context, List<PlanDay> content) {
        super(context, content);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.plan_day_list_item, null);
            holder = new ViewHolder();
            holder.dayView = (TextView) convertView.findViewById(R.id.dayView);
            holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
            holder.newImage = (ImageView) convertView.findViewById(R.id.newImage);
            holder.contentMore = convertView.findViewById(R.id.contentMore);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }

        final PlanDay day = getItem(position);
        // A day counts as default when its id is null or 0.
        boolean isDefalt = (day.id==null||day.id==0);
        // Labels come from the row index. A default day at position 2 with days_count 3 reads
        // "Day3-5", while any other row at position 2 reads "Day3". The labels of later rows do
        // not account for a multi-day row before them.
        holder.dayView.setText(isDefalt&&day.days_count>1?String.format("Day%d-%d",position+1,day.days_count+position):String.format("Day%d",position+1));
        holder.titleView.setText(day.title);
        holder.newImage.setVisibility(isDefalt?View.VISIBLE:View.GONE);
        // The menu is hidden for default days, so the delete path below is reached only for days
        // with a non-zero id. This keeps the unboxing of day.id for deletePlan away from null.
        holder.contentMore.setVisibility(isDefalt?View.GONE:View.VISIBLE);
        holder.contentMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(mContext, v);
                // Group 10, item id 100, order 10; the switch below matches id 100.
                popup.getMenu().add(10, 100, 10, "删除");
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case 100:
                                // The row is removed by its bind-time index and redrawn before the
                                // server call. The local removal stays even if the request fails.
                                removeItemAt(position);
                                notifyDataSetChanged();

                                deletePlan(day.id);
                                break;
                        }
                        // Returns false for every menu item.
                        return false;
                    }
                });
            }
        });

        return convertView;
    }

    /**
     * Holds the child views of one row, reused through the view's tag.
     */
    class ViewHolder{
        TextView dayView;
        TextView titleView;
        ImageView newImage;
        View contentMore;
    }

    /**
     * Builds the URL as BASE_V2 followed by "plan_days/<id>.json", so an id of 42 ends in
     * "plan_days/42.json". The request is a DELETE with a null body and the tag "delete_plan_day".
     * Success logs and records an analytics event; an error is only logged.
     */
    private void deletePlan(long day_id){
        StringBuilder sb = new StringBuilder();
        sb.append(AppClientManager.BASE_V2);
        sb.append("plan_days/").append(day_id).append(".json");
        AppClientManager.addToRequestQueue(AppClientManager.doBaseRequest(Request.Method.DELETE, sb.toString(), null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                LogUtils.d("success");
                                MobclickAgentUtil.onEvent("deleted_day_in_official_plan");
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LogUtils.d("error");
                            }
                        }
                )

                , "delete_plan_day");
    }
}
