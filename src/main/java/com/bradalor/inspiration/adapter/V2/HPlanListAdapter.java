/*
 * Binds PlanDetailModel items to cells showing the trip length in days. The cell at the base
 * adapter's selected index is drawn with a highlighted border and white text, and every other cell
 * is drawn with a plain border and dark text. Holders are reused through the view tag.
 */
package com.bradalor.inspiration.adapter.V2;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.model.V2.plan.PlanDetailModel;

import java.util.List;

public class HPlanListAdapter extends AbstractListAdapter<PlanDetailModel> {

    public HPlanListAdapter(Context context, List<PlanDetailModel> content) {
        super(context, content);
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void setContents(List<PlanDetailModel> content) {
        super.setContents(content);
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_h_plan_item, null);
            viewHolder = new ViewHolder();
            viewHolder.bgImage = (LinearLayout) convertView.findViewById(R.id.bgImage);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.titleView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        PlanDetailModel model = getItem(position);
        // Formats the day count into the label, e.g. days_count 3 gives "3日行程".
        viewHolder.titleView.setText(String.format("%s日行程", model.days_count));

        // The colour and the background are both set on every bind, so a recycled cell that was
        // selected earlier loses its highlight.
        viewHolder.titleView.setTextColor(ContextCompat.getColor(mContext, getSelectIndex() == position ? R.color.white : R.color.font_dark));
        viewHolder.bgImage.setBackgroundResource(getSelectIndex() == position ? R.drawable.bg_highlight_border : R.drawable.bg_white_border);

        return convertView;
    }

    class ViewHolder {
        LinearLayout bgImage;
        TextView titleView;
    }

}
