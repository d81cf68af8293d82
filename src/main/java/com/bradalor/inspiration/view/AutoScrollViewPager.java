package com.bradalor.inspiration.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager for the banners. It can keep a width/height ratio (1080 px wide at 2.0 is 540 px high)
 * and, once startAutoScroll is called, turns to the next page every interval milliseconds, going
 * from the last page back to the first.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final long DEFAULT_INTERVAL = 3000;

    private float whRatio;
    private long interval = DEFAULT_INTERVAL;
    /**
     * Whether the jump from the last page back to the first is animated.
     */
    private boolean borderAnimation = true;
    private boolean autoScrolling;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    /**
     * Time between two page turns, in milliseconds.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    /**
     * Turns the first page after delayTimeInMills, then every interval. Calling it again restarts
     * the timing.
     */
    public void startAutoScroll(int delayTimeInMills) {
        autoScrolling = true;
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, delayTimeInMills);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= count) {
            setCurrentItem(0, borderAnimation);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A pager that comes back on screen picks up the timing it had.
        if (autoScrolling) {
            handler.removeCallbacks(scrollTask);
            handler.postDelayed(scrollTask, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // No page turns for a pager that is off screen.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (whRatio > 0 && !Float.isInfinite(whRatio) && !Float.isNaN(whRatio)) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = Math.round(width / whRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
