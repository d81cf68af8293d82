/*
 * Lists destination categories and hands each row's layout and binding to ListBaseItem2.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.model.V1.destination.InspirationCategory;
import com.bradalor.inspiration.ui.listitem.ListBaseItem2;

import java.util.List;

public class DestinationCategoryAdapter extends AbstractListAdapter<InspirationCategory> {
	public DestinationCategoryAdapter(Context context, List<InspirationCategory> content) {
		super(context, content);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListBaseItem2 holder;
		if (convertView == null) {
			// For a fresh row the item object builds its own view and is stored as its tag, so
			// recycled rows are rebound through the same object by configDataFromCategory.
			holder = ListBaseItem2.createItem(mContext);
			convertView = holder.view;
			convertView.setTag(holder);
		} else {
			holder = (ListBaseItem2) convertView.getTag();
		}

		InspirationCategory item = getItem(position);
		holder.configDataFromCategory(item);

		return convertView;
	}
}
