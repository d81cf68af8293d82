// Stand-in for the Umeng push SDK's PushAgent (not served): keeps the click handler the app sets (readable
// back, so a test can hand it a UMessage) and sends nothing. enable/disable
// really toggle a flag kept in a SharedPreferences file; enable also registers the device, i.e. creates the
// registration ID that UmengRegistrar hands out.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {

    static final String PREFS_NAME = "umeng_push";
    static final String KEY_ENABLED = "enabled";
    static final String KEY_REGISTRATION_ID = "registration_id";

    private static PushAgent instance;

    private Context context;
    private UmengNotificationClickHandler notificationClickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        // Follows the context it is given, so a new application reads its own settings.
        instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void setMessageChannel(String messageChannel) {
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler notificationClickHandler) {
        this.notificationClickHandler = notificationClickHandler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    /** Counts an app start; the stand-in reports it nowhere. */
    public void onAppStart() {
    }

    public void enable() {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit().putBoolean(KEY_ENABLED, true);
        if (prefs.getString(KEY_REGISTRATION_ID, "").length() == 0) {
            editor.putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString().replace("-", ""));
        }
        editor.apply();
    }

    public void disable() {
        getPrefs().edit().putBoolean(KEY_ENABLED, false).apply();
    }

    /** False until enable() is called. */
    public boolean isEnabled() {
        return getPrefs().getBoolean(KEY_ENABLED, false);
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
