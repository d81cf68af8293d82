/*
 * Wraps one inflated destination header section row and exposes its image and title views, bound
 * through ButterKnife in the constructor.
 */
package com.bradalor.inspiration.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bradalor.inspiration.R;

public class SectionItem{

    public final View view;
    @InjectView(R.id.imageView)
    public ImageView imageView;
    @InjectView(R.id.titleView)
    public TextView titleView;

    public static SectionItem createItem(Context context){
        // Inflates with no parent, so layout params on the layout's root are not applied until the
        // view is added to a container.
        return new SectionItem(LayoutInflater.from(context).inflate(R.layout.destination_header_section_item,null));
    }

    public SectionItem(View view){
        this.view = view;
        ButterKnife.inject(this,view);
    }
}
