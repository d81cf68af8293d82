/*
 * Hosts Ctrip web pages in a given WebView and feeds them the logged-in member's profile and
 * client details through JavaScript bridges. The constructor configures the WebView, registers
 * five bridge objects and installs a client that records in mIsCtripPage whether the current page
 * is on a Ctrip host. injectUrl then loads the account page for a logged-in member. Bridge methods
 * are called by page script with a JSON string; they read its callback tag and reply through
 * executeJS, which URL-encodes a JSON payload and posts a javascript: call to __bridge_callback
 * onto the WebView's thread. When a Ctrip page finishes, onPageFinished pushes device and user
 * data or a load-finished event, depending on the host.
 */
package com.bradalor.inspiration.utils.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.utils.DateUtils;
import com.bradalor.inspiration.utils.LogUtils;
import com.ta.utdid2.android.utils.StringUtils;

import ctrip.business.login.CTLoginManager;
import ctrip.business.login.businessmodel.UserInfoViewModel;
import ctrip.business.login.config.CTLoginConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CTripInjectUserInfoHelper {
    public static final String WebVersion = "2.0";
    public Context mContext;
    public WebView mWebView;
    /**
     * Cleared at every page start and set back to true only after a page on an m.ctrip.com host
     * finishes loading.
     */
    boolean isCanBack = true;
    /**
     * Written by onPageStarted on the UI thread and read by memberLogin, which WebView invokes on
     * its own bridge thread, hence volatile.
     */
    volatile boolean mIsCtripPage = false;

    /**
     * With a null WebView the helper configures nothing, and every later executeJS call is also a
     * no-op.
     */
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    public CTripInjectUserInfoHelper(Context context, WebView fakeWebView) {
        mContext = context;
        mWebView = fakeWebView;
        if (mWebView != null) {
            // Lets pages loaded from file URLs read other file URLs and URLs of any origin; these
            // setters exist only from API 16.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.mWebView.getSettings().setAllowFileAccessFromFileURLs(true);
                this.mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            }
            // Pages see each bridge as a global under the name given here, such as window.User_a.
            // The TAG constants inside the classes repeat these names, but they are not what
            // registers them.
            this.mWebView.addJavascriptInterface(new H5Plugin(), "User_a");
            this.mWebView.addJavascriptInterface(new H5PluginLog(), "Business_a");
            this.mWebView.addJavascriptInterface(new H5PluginUT(), "Util_a");
            this.mWebView.addJavascriptInterface(new H5PluginLocate(), "Locate_a");
            this.mWebView.addJavascriptInterface(new H5PluginNavBar(), "NavBar_a");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.mWebView.getSettings().setAllowContentAccess(true);
            }
            this.mWebView.setSoundEffectsEnabled(true);
            this.mWebView.setHorizontalScrollBarEnabled(true);
            this.mWebView.setVerticalScrollBarEnabled(false);
            this.mWebView.getSettings().setJavaScriptEnabled(true);
            this.mWebView.getSettings().setDomStorageEnabled(true);
            this.mWebView.getSettings().setAppCacheEnabled(true);
            this.mWebView.getSettings().setUseWideViewPort(false);
            this.mWebView.getSettings().setSupportMultipleWindows(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 0 is MIXED_CONTENT_ALWAYS_ALLOW, so http resources may load inside https pages.
                this.mWebView.getSettings().setMixedContentMode(0);
            }
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // The marker is appended with no separator, so a user agent ending in "Safari" becomes
            // one ending in "Safariwe_wireless_2.0".
            this.mWebView.getSettings().setUserAgentString(this.mWebView.getSettings().getUserAgentString() + "we_wireless_2.0");
            this.mWebView.setWebViewClient(new CTripInjectUserInfoHelper.MyWebViewClient());
            this.mWebView.setWebChromeClient(new CTripInjectUserInfoHelper.MyWebChromeClient());
            // Each touch gives the WebView focus, and returning false leaves the event to its
            // normal handling.
            this.mWebView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    CTripInjectUserInfoHelper.this.mWebView.requestFocus();
                    return false;
                }
            });

        }
    }

    /**
     * Does nothing unless a WebView exists and the login library reports a member login. Otherwise
     * it loads the account page, after which the client callbacks below drive the injection.
     */
    public void injectUrl() {
        if (mWebView != null&&CTLoginManager.getInstance().getLoginStatus() == CTLoginConfig.LoginStatusEnum.MemberLogin) {
            this.mWebView.loadUrl("http://m.ctrip.com/webapp/lipin/account?from=wallet&popup=close&autoawaken=close");
        }
    }

    /**
     * Sends the object itself as the callback payload, without the tagname envelope of the
     * two-argument overload; only the hunter-host branch of onPageFinished uses it.
     */
    private void executeJS(JSONObject param) {
        if (param != null) {
            String jsonString = param.toString();
            String callbackJs = null;

            try {
                String encodeStr = URLEncoder.encode(jsonString, "UTF-8");
                if (!TextUtils.isEmpty(encodeStr)) {
                    // URLEncoder turns spaces into "+", which decodeURIComponent would not undo,
                    // so they become %20. A real "+" was already encoded as %2B and is unaffected;
                    // for example {"a":"b c"} becomes %7B%22a%22%3A%22b%20c%22%7D.
                    encodeStr = encodeStr.replace("+", "%20");
                }

                // URLEncoder also escapes quotes and backslashes, so the payload sits inside the
                // single-quoted JS literal as is. If __bridge_callback is missing or throws, the
                // error is caught in the page and logged.
                callbackJs = "try {__bridge_callback(\'" + encodeStr + "\');} catch(e) {console.log(\'bridge_callback_error:\'+e);}";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // If encoding failed, callbackJs is still null and the string overload drops it.
            this.executeJS(callbackJs);
        }

    }

    /**
     * Builds {"tagname": jsFunction, "param": param}, leaving out param when it is null. A null or
     * empty tag name sends nothing, so a bridge call that lacks callback_tagname gets no reply.
     */
    private void executeJS(String jsFunction, JSONObject param) {
        if (jsFunction != null && jsFunction.length() != 0) {
            HashMap map = new HashMap();
            map.put("tagname", jsFunction);
            if (param != null) {
                map.put("param", param);
            }

            JSONObject rootObj = new JSONObject(map);
            String jsonString = rootObj.toString();
            String callbackJs = null;

            try {
                String encodeStr = URLEncoder.encode(jsonString, "UTF-8");
                if (!TextUtils.isEmpty(encodeStr)) {
                    encodeStr = encodeStr.replace("+", "%20");
                }

                callbackJs = "try {__bridge_callback(\'" + encodeStr + "\');} catch(e) {console.log(\'bridge_callback_error:\'+e);}";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            this.executeJS(callbackJs);
        }
    }

    /**
     * Bridge methods run off the UI thread, so the javascript: load is posted to the WebView's
     * thread. A null or empty script, or a missing WebView, is ignored.
     */
    private void executeJS(final String js) {
        if (js != null && js.length() != 0 && this.mWebView != null) {
            this.mWebView.post(new Runnable() {
                public void run() {
                    CTripInjectUserInfoHelper.this.mWebView.loadUrl("javascript:" + js);
                }
            });
        }
    }

    /**
     * Extracts the page's callback tag, so '{"callback_tagname":"cb7"}' gives "cb7". Empty input,
     * bad JSON or a missing key all give "", which turns the reply into a no-op.
     */
    private String getJSFunction(String param) {
        if (!TextUtils.isEmpty(param)) {
            try {
                JSONObject obj = new JSONObject(param);
                return obj.optString("callback_tagname", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private class H5Plugin {
        public static final String TAG = "User_a";

        /**
         * Builds the member profile from the login library with a one-year expiry. The
         * login-result fields are fixed to success values, and a JSONException makes the method
         * return null.
         */
        private JSONObject getLoginUserInfo() {
            JSONObject root = new JSONObject();
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            String date = DateUtils.dateToString(calendar.getTime(), "yyyy/MM/dd");
            try {
                UserInfoViewModel userEntity = CTLoginManager.getInstance().getUserInfoModel();
                JSONObject dataObj = new JSONObject();
                dataObj.put("UserName", userEntity.userName);
                dataObj.put("Mobile", userEntity.mobilephone);
                dataObj.put("BindMobile", userEntity.bindedMobilePhone);
                dataObj.put("Gender", userEntity.gender);
                dataObj.put("Address", userEntity.address);
                dataObj.put("PostCode", userEntity.postCode);
                dataObj.put("Birthday", userEntity.birthday);
                dataObj.put("Email", userEntity.email);
                dataObj.put("VipGrade", userEntity.vipGrade);
                dataObj.put("VipGradeRemark", userEntity.vipGradeRemark);
                dataObj.put("Auth", userEntity.authentication);
                // ExpiredTime is in epoch milliseconds and timeout is a yyyy/MM/dd string; both
                // come from the same calendar set one year ahead.
                dataObj.put("ExpiredTime", calendar.getTimeInMillis());
                dataObj.put("LoginName", userEntity.userName);
                dataObj.put("IsNonUser", false);
                dataObj.put("IsRemember", 0);
                dataObj.put("LoginCode", 0);
                dataObj.put("LoginToken", "");
                dataObj.put("LoginErrMsg", "login success");
                root.put("timeout", date);
                root.put("timeby", 1);
                root.put("data", dataObj);
            } catch (JSONException e) {
                root = null;
                e.printStackTrace();
            }
            return root;
        }

        @JavascriptInterface
        public void initMemberH5Info(String param) {
            LogUtils.i("chromium", "initMemberH5Info:   " + param);
            JSONObject rootObj = new JSONObject();
            JSONObject userObject = null;
            try {
                if (CTLoginManager.getInstance().getLoginStatus() == CTLoginConfig.LoginStatusEnum.MemberLogin) {
                    userObject = getLoginUserInfo();
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.YEAR, 1);
                    String date = DateUtils.dateToString(calendar.getTime(), "yyyy/MM/dd");
                    rootObj.put("timeby", 1);
                    rootObj.put("timeout", date);
                }
                // The timestamp is sent as a decimal string of epoch milliseconds.
                long timestamp = Calendar.getInstance().getTimeInMillis();
                rootObj.put("clientID", "YOUR_CTRIP_CLIENT_ID");
                rootObj.put("platform", "2");
                rootObj.put("userInfo", userObject);
                rootObj.put("timestamp", "" + timestamp);
                rootObj.put("device", Build.BRAND + "_" + Build.MODEL);
                rootObj.put("version", CTripInjectUserInfoHelper.WebVersion);
                rootObj.put("osVersion", "Android_" + Build.VERSION.SDK_INT);
                rootObj.put("appId", "com.bradalor.inspiration");
                rootObj.put("deviceOSVersion", Build.VERSION.RELEASE);
                // Network status is reported as WIFI whatever the real connection, the same value
                // getNetworkInfo gives.
                rootObj.put("networkStatus", "WIFI");
                executeJS(getJSFunction(param), rootObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void memberLogin(String param) {
            LogUtils.i("chromium", "memberLogin:   " + param);
            if (mIsCtripPage && CTLoginManager.getInstance().getLoginStatus() == CTLoginConfig.LoginStatusEnum.MemberLogin) {
                JSONObject userObject = getLoginUserInfo();
                executeJS(getJSFunction(param), userObject);
            } else {
                LogUtils.i("chromium", "memberLogin:   " + param);
            }
        }

        @JavascriptInterface
        public void getShareInfo(String shareInfo) {
            LogUtils.i("chromium", "getShareInfo:   " + shareInfo);
        }
    }

    private class H5PluginLog {
        public static final String TAG = "Business_a";

        @JavascriptInterface
        public void sendUBTLog(String param) {
            LogUtils.i("chromium", "sendUBTLog:" + param);
        }

        @JavascriptInterface
        public void sendUBTTrace(String metrics) {
        }

        @JavascriptInterface
        public void sendUBTMetrics(String param) {
        }

        @JavascriptInterface
        public void logGoogleRemarking(String param) {

        }
    }

    private class H5PluginUT {
        public static final String TAG = "Util_a";

        @JavascriptInterface
        public void openUrl(String url) {

        }

        @JavascriptInterface
        public void checkNetworkStatus(String param) {
            executeJS(getJSFunction(param), getNetworkInfo());
        }

        public JSONObject getNetworkInfo() {
            JSONObject sub = new JSONObject();
            try {
                sub.put("hasNetwork", true);
                sub.put("networkType", "WIFI");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return sub;
        }

        @JavascriptInterface
        public void h5Log(String param) {
        }
    }

    private class H5PluginLocate {
        public static final String TAG = "Locate_a";

        @JavascriptInterface
        public void locate(String param) {
            // Location requests are only logged; no callback is sent.
            LogUtils.i("chromium", "locate:" + param);
        }
    }

    /**
     * Passes titles and alerts to the default handling and ignores progress.
     */
    private class MyWebChromeClient extends WebChromeClient {
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        public void onProgressChanged(WebView view, int newProgress) {
        }

        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        // Links using the ctripgs://wireless scheme are swallowed instead of loaded
        public boolean isJumpByUrl(String url) {
            boolean result = false;
            Uri uri = Uri.parse(Uri.decode(url));
            if (uri != null) {
                boolean isPage = uri.getScheme().equals("ctripgs") && uri.getHost().equals("wireless");
                boolean isJump = uri.toString().startsWith("ctripgs://wireless/");
                if (isPage || isJump) {
                    result = true;
                }
            }
            return result;
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.i("chromium", "shouldOverrideUrlLoading:   " + url);
            boolean isHandle = this.isJumpByUrl(url);
            // Returning true cancels the navigation. Other URLs fall through to the default, which
            // lets the WebView load them.
            return isHandle || super.shouldOverrideUrlLoading(view, url);
        }

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			LogUtils.i("chromium", "onPageStarted:   "+url);
			Uri startUri = Uri.parse(url);
			mIsCtripPage = startUri.getHost() != null && isCtripHost(startUri.getHost());
			isCanBack = false;
		}

        public void onPageFinished(WebView view, String url) {
            LogUtils.i("chromium", "onPageFinished:   " + url);

            Uri uri = Uri.parse(url);
            // Only pages on Ctrip hosts receive anything; all other pages return before any script
            // is run.
            if (uri == null || uri.getHost() == null || !isCtripHost(uri.getHost())) {
                return;
            }
            // Any host containing hunter.ctrip.com receives a raw payload. It carries device_token
            // when a device id exists, plus user id and authentication only for a logged-in member
            // with a profile, so a guest without a device id receives {}.
            if (uri.getHost().contains("hunter.ctrip.com")) {
                JSONObject object = new JSONObject();
                try {
                    String deviceId = MyApplication.getInstance().getDeviceId_2();
                    if(!StringUtils.isEmpty(deviceId)){
                        object.put("device_token", deviceId);
                    }
                    if(CTLoginManager.getInstance().getLoginStatus() == CTLoginConfig.LoginStatusEnum.MemberLogin&&CTLoginManager.getInstance().getUserInfoModel()!=null){
                        UserInfoViewModel user = CTLoginManager.getInstance().getUserInfoModel();
                        object.put("ctrip_user_id", String.valueOf(user.userID));
                        object.put("ctrip_authentication", user.authentication);
                    }
                    executeJS(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (uri.getHost().contains("m.ctrip.com")) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("clientID", "YOUR_CTRIP_CLIENT_ID");
                    object.put("cid", "YOUR_CTRIP_CLIENT_ID");
                    object.put("platform", "2");
                    object.put("osVersion", "Android_" + Build.VERSION.SDK_INT);
                    object.put("extSouceID", "");
                    object.put("version", CTripInjectUserInfoHelper.WebVersion);
                    executeJS("web_view_finished_load", object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
				// Placed after the try, so it is set even if building the event failed.
				isCanBack = true;
            }
        }

        private boolean isCtripHost(String host) {
            // Lower-casing with Locale.US avoids locale-specific mappings such as the Turkish
            // dotless i. The check accepts ctrip.com or one of its subdomains, so "notctrip.com"
            // fails.
            String h = host.toLowerCase(Locale.US);
            return h.equals("ctrip.com") || h.endsWith(".ctrip.com");
        }
    }

    private class H5PluginNavBar {
        public static final String TAG = "NavBar_a";

        /**
         * Navigation-bar requests are only logged.
         */
        @JavascriptInterface
        public void setNavBarHidden(String param) {
            LogUtils.i("chromium", "setNavBarHidden:" + param);
        }

        @JavascriptInterface
        public void refresh(String param) {
            LogUtils.i("chromium", "refresh:" + param);
        }
    }
}
