/*
 * Shows wiki destinations in a list, one row each with an image, the Chinese name as the title and
 * the English name below it. Row views are reused through a tagged ViewHolder.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.model.V2.wiki.WikiDestination;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.view.imageview.RatioImageView;

import java.util.List;

public class WikiListAdapter extends AbstractListAdapter<WikiDestination> {

    public WikiListAdapter(Context context, List<WikiDestination> content) {
        super(context, content);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // A new row is inflated once and its views cached in the tag, so a reused row skips
            // the lookups.
            convertView = mInflater.inflate(R.layout.layout_wiki_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (RatioImageView) convertView.findViewById(R.id.ratioImageView);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.titleView);
            viewHolder.detailView = (TextView) convertView.findViewById(R.id.detailView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        WikiDestination destination = getItem(position);
        // Both names are shown as they come, and the image loads from image_url into the
        // RatioImageView.
        viewHolder.nameView.setText(destination.name_zh_cn);
        viewHolder.detailView.setText(destination.name_en);
        ImageLoaderUtils.displayPic(destination.image_url, viewHolder.imageView);
        return convertView;
    }

    protected class ViewHolder {
        public RatioImageView imageView;
        public TextView nameView;
        public TextView detailView;
    }
}
