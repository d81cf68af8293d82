/*
 * Builds a new header map on each call. It holds a semicolon-joined User-Agent of device and
 * Android version, market name and app version, a JSON content type, and the device id as Token.
 * Authorization is added only while a user is logged in.
 */
package com.bradalor.inspiration.api.help;

import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.manager.UserManager;
import com.bradalor.inspiration.utils.PhoneAnalyser;

import java.util.HashMap;
import java.util.Map;

public class RequestHeaderUtils {
    public static Map<String, String> getHeaders() {
        MyApplication application = MyApplication.getInstance();
        Map<String, String> params = new HashMap<String, String>();

        String userAgent = PhoneAnalyser.readDeviceVersion() + ";"
                + PhoneAnalyser.readAndroidVersion() + ";"
                + application.getAppMarketName() + ";"
                + application.getAppVersion();
        params.put("User-Agent", userAgent);

        params.put("Content-type", "application/json");
        params.put("Token", MyApplication.getInstance().getDeviceId_2());
        if (UserManager.getInstance().isLogined()) {
            params.put("Authorization", MyApplication.getInstance().getEncryptedToken());
        }
        return params;
    }
}
