// Stand-in for the ScrollableLayout library's scroll listener (ru.noties.scrollable, not served):
// hears each change of the layout's scroll, with the new and old y and the largest y.
package ru.noties.scrollable;

public interface OnScrollChangedListener {
    void onScrollChanged(int y, int oldY, int maxY);
}
