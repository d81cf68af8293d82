/*
 * Methods an activity exposes to get its SwipeBackLayout, toggle swipe back and scroll to finish.
 */
package com.bradalor.inspiration.view.swiplayout;

public interface SwipeBackActivityBase {
    public abstract SwipeBackLayout getSwipeBackLayout();
    public abstract void scrollToFinishActivity();
    public abstract void setSwipeBackEnable(boolean enable);
}
