/*
 * Holds one inflated list_base_item_4 row and its title, detail and add text views, bound by
 * ButterKnife in the constructor.
 */
package com.bradalor.inspiration.ui.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bradalor.inspiration.R;

public class ListBaseItem4 {
    public View view;
    @InjectView(R.id.titleView)
    public TextView titleView;
    @InjectView(R.id.detailView)
    public TextView detailView;
    @InjectView(R.id.addView)
    public TextView addView;


    public static ListBaseItem4  createItem(Context context){
        // Inflates without a parent, so the root's layout params apply only once the view is added
        // to a container.
        return new ListBaseItem4(LayoutInflater.from(context).inflate(R.layout.list_base_item_4,null));
    }

    public ListBaseItem4(View view){
        this.view = view;
        ButterKnife.inject(this,view);
    }
}
