/*
 * Holds a list row inflated from list_base_item_3 with a title TextView and a detail TextView.
 * createItem inflates the layout, and the constructor binds both fields.
 */
package com.bradalor.inspiration.ui.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bradalor.inspiration.R;

public class ListBaseItem3 {
    @InjectView(R.id.titleView)
    public TextView titleView;
    @InjectView(R.id.detailView)
    public TextView detailView;

    public View view;

    public static ListBaseItem3 createItem(Context context) {
        return new ListBaseItem3(LayoutInflater.from(context).inflate(R.layout
                .list_base_item_3, null));
    }

    public ListBaseItem3(View view) {
        this.view = view;
        // Binding follows storing view; both fields stay null before this.
        ButterKnife.inject(this, view);
    }
}
