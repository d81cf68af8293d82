/*
 * A horizontal, centered item made of an icon and a text label, inflated from a fixed layout. Its
 * initial label and icon can come from XML attributes. Every setter checks that the child views
 * exist, so calls made before inflation do nothing.
 */
package com.bradalor.inspiration.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.inspiration.R;

public class BottomToolItem extends LinearLayout{

    private ImageView iconView;
    private TextView itemView;

    /**
     * Filled only by the attribute-reading constructors. setCount overwrites the text field, but
     * setText does not.
     */
    private String text;
    private Drawable iconRes;

    /**
     * In the one-argument constructor no attributes are read, so text and icon stay null
     * until set.
     */
    public BottomToolItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BottomToolItem);
        text = ta.getString(R.styleable.BottomToolItem_toolText);
        iconRes = ta.getDrawable(R.styleable.BottomToolItem_toolIcon);
        ta.recycle();

        init(context);
    }

    public BottomToolItem(Context context) {
        super(context);

        init(context);
    }

    public BottomToolItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BottomToolItem);
        text = ta.getString(R.styleable.BottomToolItem_toolText);
        iconRes = ta.getDrawable(R.styleable.BottomToolItem_toolIcon);
        ta.recycle();

        init(context);
    }

    /**
     * The layout must be inflated before findViewById can find the children. Because iconRes is a
     * Drawable, the Drawable overload is chosen, and a null value clears the icon.
     */
    private void init(Context context){
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.layout_base_bottom_tool_item, this);
        iconView = (ImageView)findViewById(R.id.iconView);
        itemView = (TextView)findViewById(R.id.itemview);

        setIconImageRes(iconRes);
        setText(text);
    }

    public TextView getItemView() {
        return itemView;
    }

    public void setText(String text) {
        if (itemView != null)
            itemView.setText(text);
    }
    /**
     * A count of zero clears the label (null text). Any other count is shown in decimal, for
     * example 12 as "12".
     */
    public void setCount(long count) {
        if (itemView != null){
            text = count == 0?null:String.valueOf(count);
            itemView.setText(text);
        }
    }

    /**
     * The int is a string resource ID, not a number to display; use setCount for numbers.
     */
    public void setText(int text) {
        if (itemView != null)
            itemView.setText(text);
    }

    public void setIconImageRes(int res){
        if (iconView != null){
            iconView.setImageResource(res);
        }
    }

    public void setIconImageRes(Drawable res){
        if (iconView != null){
            iconView.setImageDrawable(res);
        }
    }
}
