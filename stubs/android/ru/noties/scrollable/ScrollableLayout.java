// Stand-in for the ScrollableLayout library (ru.noties.scrollable, not served): a FrameLayout whose
// children get maxScrollY more height than the layout shows; vertical drags and flings scroll it
// between 0 and maxScrollY (a header on top collapses first), and leave a downward drag to the
// inner page while the delegate says that page can still scroll up.
package ru.noties.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * Moves its scroll only through drags and flings clamped to 0..maxScrollY, unlike the library's
 * ScrollableLayout, which also has a close-up algorithm that settles the header open or closed
 * once scrolling stops.
 */
public class ScrollableLayout extends FrameLayout {

    private int mMaxScrollY;
    private CanScrollVerticallyDelegate mCanScrollVerticallyDelegate;
    private OnScrollChangedListener mOnScrollChangedListener;

    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setMaxScrollY(int maxScrollY) {
        mMaxScrollY = Math.max(0, maxScrollY);
        scrollTo(0, getScrollY());
        requestLayout();
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        mCanScrollVerticallyDelegate = delegate;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (mMaxScrollY == 0 || heightMode == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // children get the height the layout shows plus what it can scroll, so the bottom child
        // still fills the screen when the header is scrolled away
        int height = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + mMaxScrollY, heightMode));
        setMeasuredDimension(getMeasuredWidth(), Math.min(getMeasuredHeight(), height));
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(0, Math.max(0, Math.min(y, mMaxScrollY)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(t, oldt, mMaxScrollY);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    /**
     * Whether the layout itself takes a drag of dy (positive: finger moves up, the header
     * collapses).
     */
    private boolean canScrollBy(float dy) {
        if (dy > 0) {
            return getScrollY() < mMaxScrollY;
        }
        return getScrollY() > 0
                && (mCanScrollVerticallyDelegate == null || !mCanScrollVerticallyDelegate.canScrollVertically(-1));
    }

    private void startDragIfPastSlop(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = mDownY - ev.getY();
        if (!mDragging && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx) && canScrollBy(dy)) {
            mDragging = true;
            mLastY = ev.getY();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragging = false;
                mScroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPastSlop(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                recycleVelocityTracker();
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                mScroller.abortAnimation();
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfPastSlop(ev);
                if (mDragging) {
                    scrollTo(0, getScrollY() + (int) (mLastY - ev.getY()));
                    mLastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocityY = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > mMinFlingVelocity) {
                        mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, mMaxScrollY);
                        postInvalidateOnAnimation();
                    }
                }
                mDragging = false;
                recycleVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                recycleVelocityTracker();
                return true;
        }
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
