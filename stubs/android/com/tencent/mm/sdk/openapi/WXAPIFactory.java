// Stand-in for the WeChat open SDK's WXAPIFactory (not served): one api per app ID, so the request that the
// share code sends through its own api can be read back with
// WXAPIFactory.createWXAPI(context, appId, true).getLastReq(). Nothing leaves the device.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class WXAPIFactory {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static final Map<String, WXApi> APIS = new HashMap<>();

    public static synchronized IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        WXApi api = APIS.get(appId);
        if (api == null) {
            api = new WXApi();
            APIS.put(appId, api);
        }
        // Follows the context it is given, so the package check asks the current application.
        api.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return api;
    }

    private static class WXApi implements IWXAPI {

        private Context context;
        private SendMessageToWX.Req lastReq;

        @Override
        public synchronized boolean registerApp(String appId) {
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /** Any installed WeChat takes the calls the app makes. */
        @Override
        public boolean isWXAppSupportAPI() {
            return isWXAppInstalled();
        }

        @Override
        public synchronized boolean sendReq(SendMessageToWX.Req req) {
            lastReq = req;
            return isWXAppInstalled();
        }

        @Override
        public synchronized SendMessageToWX.Req getLastReq() {
            return lastReq;
        }
    }
}
