package com.bradalor.inspiration.utils.movement;

import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * BackgroundLinkMovementMethod for RichTextView tags, whose views also open a menu on long
 * press: a link held down past the long-press timeout is not clicked when released.
 */
public class RichTextLinkMovementMethod extends BackgroundLinkMovementMethod {

    private static RichTextLinkMovementMethod sInstance;

    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new RichTextLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    protected boolean isClick(MotionEvent upEvent) {
        return upEvent.getEventTime() - upEvent.getDownTime() < ViewConfiguration.getLongPressTimeout();
    }
}
