/*
 * Renders search suggestions for inspiration activities as list rows, reusing a ListBaseItem3
 * stored in each row's tag. An activity with id 0 is drawn as a prompt to add the typed text as a
 * custom entry, shown as a highlighted title without a summary; every other activity shows its
 * topic and summary.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.model.V2.InspirationActivity;
import com.bradalor.inspiration.ui.listitem.ListBaseItem3;

import java.util.List;

public class SearchCardListAdapter extends AbstractListAdapter<InspirationActivity> {
    public SearchCardListAdapter(Context context, List<InspirationActivity> content) {
        super(context, content);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListBaseItem3 holder;
        if (convertView == null) {
            // The item wrapper creates its own view, which becomes the row and carries the wrapper
            // as its tag for reuse.
            holder = ListBaseItem3.createItem(mContext);

            convertView = holder.view;
            convertView.setTag(holder);
        } else {
            holder = (ListBaseItem3) convertView.getTag();
        }

        boolean isCustom;

        InspirationActivity inspirationActivity = getItem(position);

        // an item without id is the user's own entry
        isCustom = inspirationActivity.id == 0l;

        // The detail line is hidden for custom rows, and shown again when a recycled row binds an
        // activity with a real id.
        holder.detailView.setVisibility(isCustom ? View.GONE : View.VISIBLE);
        if (isCustom) {
            // Html.fromHtml renders the font tag, so only the quoted topic appears in the
            // highlight colour after the fixed prefix.
            holder.titleView.setText(Html.fromHtml(String.format("自定义添加 <font color='#2DC9D7'>“%s”</font>", inspirationActivity.topic)));
        } else {
            holder.titleView.setText(inspirationActivity.topic);
            holder.detailView.setText(inspirationActivity.summary);
        }

        return convertView;
    }
}
