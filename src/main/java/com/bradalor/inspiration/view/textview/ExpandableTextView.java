package com.bradalor.inspiration.view.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that can show a long text trimmed to its first TRIM_LENGTH characters followed by
 * "...", and the whole text on demand. Trimming works on characters rather than lines, so the
 * answer of isFullDisplayed is known right after setText, before the view is laid out.
 */
public class ExpandableTextView extends TextView {

    private static final int TRIM_LENGTH = 100;
    private static final String ELLIPSIS = "...";

    /**
     * No field initialisers: TextView's constructor calls setText before they would run.
     */
    private CharSequence originalText;
    private boolean isNeedTrim;
    private boolean trimmed;

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Applies to the next setText; call displayAll to show the full text that is already set.
     */
    public void setIsNeedTrim(boolean isNeedTrim) {
        this.isNeedTrim = isNeedTrim;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        originalText = text;
        trimmed = isNeedTrim && text != null && text.length() > TRIM_LENGTH;
        if (trimmed) {
            super.setText(text.subSequence(0, TRIM_LENGTH) + ELLIPSIS, type);
        } else {
            super.setText(text, type);
        }
    }

    /**
     * True when the text on screen is the whole text, i.e. it was not cut by the last setText or
     * displayAll has run since.
     */
    public boolean isFullDisplayed() {
        return !trimmed;
    }

    /**
     * Shows the whole text last given to setText.
     */
    public void displayAll() {
        trimmed = false;
        super.setText(originalText, BufferType.NORMAL);
    }
}
