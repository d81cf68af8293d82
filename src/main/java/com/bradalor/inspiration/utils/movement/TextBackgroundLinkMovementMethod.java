package com.bradalor.inspiration.utils.movement;

import android.text.method.MovementMethod;

/**
 * The BackgroundLinkMovementMethod behaviour, as a separate shared instance for plan detail
 * texts.
 */
public class TextBackgroundLinkMovementMethod extends BackgroundLinkMovementMethod {

    private static TextBackgroundLinkMovementMethod sInstance;

    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new TextBackgroundLinkMovementMethod();
        }
        return sInstance;
    }
}
