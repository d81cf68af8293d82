// Stand-in for the ScrollableLayout library's delegate (ru.noties.scrollable, not served): tells the
// layout whether the inner content can still scroll in a direction (negative: up, positive: down).
package ru.noties.scrollable;

public interface CanScrollVerticallyDelegate {
    boolean canScrollVertically(int direction);
}
