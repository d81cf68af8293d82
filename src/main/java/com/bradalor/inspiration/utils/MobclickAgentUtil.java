/*
 * Sends analytics events and error reports through MobclickAgent, passing the application instance
 * as the context so callers need none.
 */
package com.bradalor.inspiration.utils;

import com.bradalor.inspiration.app.MyApplication;
import com.umeng.analytics.MobclickAgent;

public class MobclickAgentUtil{
    public static void onEvent(String msg){
        MobclickAgent.onEvent(MyApplication.getInstance(),msg);
    }
    /**
     * label adds a value under the event id msg; for example, ("share_activity_from",
     * "snake_bar").
     */
    public static void onEvent(String msg, String label){
        MobclickAgent.onEvent(MyApplication.getInstance(),msg,label);
    }

    public static void reportError(String msg)
    {
        MobclickAgent.reportError(MyApplication.getInstance(),msg);
    }
}
