// Stand-in for the Umeng analytics SDK's MobclickAgent (not served): records and sends no events.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Empty bodies record nothing, unlike Umeng's SDK, which logs sessions and events.
 */
public class MobclickAgent {

    public static void startWithConfigure(UMAnalyticsConfig config) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }

    public static void reportError(Context context, String error) {
    }

    public static class UMAnalyticsConfig {

        public UMAnalyticsConfig(Context context, String appKey, String channelId) {
        }
    }
}
