package com.bradalor.inspiration.utils.movement;

import android.text.method.MovementMethod;

/**
 * The BackgroundLinkMovementMethod behaviour, as a separate shared instance for wiki section
 * texts.
 */
public class WikiBackgroundLinkMovementMethod extends BackgroundLinkMovementMethod {

    private static WikiBackgroundLinkMovementMethod sInstance;

    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new WikiBackgroundLinkMovementMethod();
        }
        return sInstance;
    }
}
