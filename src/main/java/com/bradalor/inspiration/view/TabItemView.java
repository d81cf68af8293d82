/*
 * A full-width row with a left icon and a title that can show a hint, inflated from a fixed
 * layout. Its text, hint and icon are read from TabItemView XML attributes. It is the same as
 * NotificationBaseItemView without the badge.
 */
package com.bradalor.inspiration.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.inspiration.R;

public class TabItemView extends LinearLayout {

    private String itemText;
    private String itemHintText;
    private Drawable itemLeftNormalRes;
    private TextView titleText;
    private ImageView iconView;

    public TabItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabItemView(Context context) {
        this(context, null);
    }
    public TabItemView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        // The styleable's tabItemHintColor is not read here.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TabItemView);
        itemText = ta.getString(R.styleable.TabItemView_tabItemText);
        itemHintText = ta.getString(R.styleable.TabItemView_tabItemHint);
        itemLeftNormalRes = ta.getDrawable(R.styleable.TabItemView_tabItemLeftIcon);
        ta.recycle();

        init();


    }

    /**
     * Params set here are replaced when a parent adds the view with its own params. A null hint,
     * text or icon from missing attributes leaves that part empty.
     */
    private void init(){
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_base_tap_item, this);

        iconView = (ImageView)findViewById(R.id.iconView);
        titleText = (TextView)findViewById(R.id.itemTitleView);

        titleText.setHint(itemHintText);
        titleText.setText(itemText);
        iconView.setImageDrawable(itemLeftNormalRes);
    }

    /**
     * Keeps the field and the label in step; getItemText returns the last value set, not any text
     * a user may type.
     */
    public void setItemText(String text){
        this.itemText = text;
        titleText.setText(itemText);
    }

    public String getItemText(){
        return this.itemText;
    }

}
