package com.bradalor.inspiration.view.imageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ProgressAbleImageView whose height follows its width through a width/height ratio, e.g.
 * 1080 px wide at 1.5 gives 720 px. Until a positive ratio is set it measures like its parent.
 */
public class RatioProgressAbleImageView extends ProgressAbleImageView {

    private float whRatio;

    public RatioProgressAbleImageView(Context context) {
        super(context);
    }

    public RatioProgressAbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioProgressAbleImageView(Context context, AttributeSet attrs, int defStyle) {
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
        if (whRatio > 0 && !Float.isInfinite(whRatio) && !Float.isNaN(whRatio)) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                width = getMeasuredWidth();
            }
            // The children are measured against the exact height, so the image fills the frame.
            int height = Math.round(width / whRatio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
