package com.bradalor.inspiration.view.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width: with a width/height ratio set, the height is the
 * measured width divided by the ratio, e.g. 1080 px wide at 2.0 gives 540 px. Until a positive
 * ratio is set it measures like a plain ImageView.
 */
public class RatioImageView extends ImageView {

    private float whRatio;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Width divided by height. Zero, negative, infinite or NaN values switch the ratio off.
     */
    public void setWHRatio(float ratio) {
        if (ratio != whRatio) {
            whRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (whRatio > 0 && !Float.isInfinite(whRatio) && !Float.isNaN(whRatio)) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, Math.round(width / whRatio));
        }
    }
}
