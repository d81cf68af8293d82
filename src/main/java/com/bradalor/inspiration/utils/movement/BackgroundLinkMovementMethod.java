package com.bradalor.inspiration.utils.movement;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link handling for TextViews whose links are ClickableSpans. While a finger is down on a link,
 * the link gets a grey background; lifting the finger on the same link clicks it once. Where
 * several links cover the touched text (such as a URLSpan from Html.fromHtml and the app's own
 * span added over it), only the one added last is clicked. Touches outside links are left to
 * the TextView, and the text is not scrolled.
 */
public class BackgroundLinkMovementMethod extends LinkMovementMethod {

    /**
     * 20% black over the text.
     */
    private static final int PRESSED_BACKGROUND = 0x33000000;

    private static BackgroundLinkMovementMethod sInstance;

    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new BackgroundLinkMovementMethod();
        }
        return sInstance;
    }

    /**
     * Marks the pressed link in the text itself, so one shared instance serves every TextView.
     */
    private static class PressedSpan extends BackgroundColorSpan {
        PressedSpan() {
            super(PRESSED_BACKGROUND);
        }
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        ClickableSpan link;
        PressedSpan pressed;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                clearPressed(buffer);
                link = findLink(widget, buffer, event);
                if (link == null) {
                    return false;
                }
                buffer.setSpan(new PressedSpan(), buffer.getSpanStart(link), buffer.getSpanEnd(link),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return true;
            case MotionEvent.ACTION_MOVE:
                pressed = getPressed(buffer);
                if (pressed == null) {
                    return false;
                }
                link = findLink(widget, buffer, event);
                if (link == null || !sameRange(buffer, pressed, link)) {
                    clearPressed(buffer);
                }
                return true;
            case MotionEvent.ACTION_UP:
                pressed = getPressed(buffer);
                if (pressed == null) {
                    return false;
                }
                link = findLink(widget, buffer, event);
                clearPressed(buffer);
                if (link != null && sameRange(buffer, pressed, link) && isClick(event)) {
                    link.onClick(widget);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPressed(buffer);
                return false;
            default:
                return false;
        }
    }

    /**
     * Whether lifting the finger on the pressed link clicks it. Here always.
     */
    protected boolean isClick(MotionEvent upEvent) {
        return true;
    }

    private static ClickableSpan findLink(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        if (y < 0 || y > layout.getHeight()) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        // Past the end of a short line is not on the text.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
        ClickableSpan found = null;
        for (ClickableSpan link : links) {
            // getSpans at an offset also returns a span that ends there; the touched character
            // lies after the offset.
            if (buffer.getSpanEnd(link) > offset) {
                found = link;
            }
        }
        return found;
    }

    private static PressedSpan getPressed(Spannable buffer) {
        PressedSpan[] spans = buffer.getSpans(0, buffer.length(), PressedSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }

    private static void clearPressed(Spannable buffer) {
        for (PressedSpan span : buffer.getSpans(0, buffer.length(), PressedSpan.class)) {
            buffer.removeSpan(span);
        }
    }

    private static boolean sameRange(Spannable buffer, PressedSpan pressed, ClickableSpan link) {
        return buffer.getSpanStart(pressed) == buffer.getSpanStart(link)
                && buffer.getSpanEnd(pressed) == buffer.getSpanEnd(link);
    }
}
