/*
 * A full-width row with a left icon, a title or hint, and a count badge, inflated from a fixed
 * layout. It reads its text, hint and icon from the TabItemView attribute set, so it shares those
 * XML attributes with TabItemView.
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

public class NotificationBaseItemView extends LinearLayout {

    private String itemText;
    private String itemHintText;
    private Drawable itemLeftNormalRes;
    private TextView titleText;
    private ImageView iconView;
    private BadgeView badgeView;

    public NotificationBaseItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationBaseItemView(Context context) {
        this(context, null);
    }
    public NotificationBaseItemView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        // Reads the TabItemView styleable. Its tabItemHintColor is not read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TabItemView);
        itemText = ta.getString(R.styleable.TabItemView_tabItemText);
        itemHintText = ta.getString(R.styleable.TabItemView_tabItemHint);
        itemLeftNormalRes = ta.getDrawable(R.styleable.TabItemView_tabItemLeftIcon);
        ta.recycle();

        init();


    }

    /**
     * These params apply when the view is created in code; a parent that adds it with its own
     * params replaces them. The title and icon assignments assume the layout contains both views,
     * and the text is set on each constructor path.
     */
    private void init(){
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_notification_header_base_item, this);

        iconView = (ImageView)findViewById(R.id.iconView);
        titleText = (TextView)findViewById(R.id.itemTitleView);
        badgeView = (BadgeView)findViewById(R.id.badgeView);

        titleText.setHint(itemHintText);
        titleText.setText(itemText);
        iconView.setImageDrawable(itemLeftNormalRes);
    }

    /**
     * A count above zero shows the badge. Zero or a negative count hides it, although the text is
     * still set, for example "0".
     */
    public void setBadgeCount(int count){
        if (badgeView != null) {
            badgeView.setVisibility(count > 0 ? VISIBLE : GONE);
            badgeView.setText(String.valueOf(count));
        }
    }

    /**
     * Needs titleText, which init sets during construction.
     */
    public void setItemText(String text){
        this.itemText = text;
        titleText.setText(itemText);
    }

    public String getItemText(){
        return this.itemText;
    }

}
