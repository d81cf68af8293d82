/*
 * Shows a map page bundled in the app's assets inside a given WebView and, each time a page
 * finishes loading, calls that page's nearbySearch function with the stored topic, latitude and
 * longitude. The constructor configures the WebView and registers two Java objects for page
 * JavaScript, under the names "GoogleMapResult" and "console", which only log what the page passes
 * in. It then installs the page client and loads the page. Every executeJS overload ends in the
 * string version, which posts a javascript: URL to the WebView's message queue.
 */
package com.bradalor.inspiration.utils.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradalor.inspiration.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class GoogleMapNearbyUtil {
	public Context mContext;

	public WebView mWebView;
    
    /**
     * The three values are only read in onPageFinished, so changing them before a page finishes
     * loading changes what the search receives.
     */
    public String latitude;
    public String longitude;
    public String topic;
	
	@SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
	public GoogleMapNearbyUtil(Context context,WebView webView,String latitude,String longitude,String topic) {
		this.latitude=latitude;
		this.longitude=longitude;
		this.topic=topic;
		
		this.mContext = context;
		this.mWebView = webView;


		// The two file-URL access settings exist only from API 16, so they are guarded by version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mWebView.getSettings().setAllowFileAccessFromFileURLs(true);
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		}				
		// Each TAG becomes a global object name in the page, so page script calls, for example,
		// GoogleMapResult.onResultCallBack(text).
		mWebView.addJavascriptInterface(new H5Plugin2(), H5Plugin2.TAG);
		mWebView.addJavascriptInterface(new H5Plugin3(), H5Plugin3.TAG);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.getSettings().setAllowContentAccess(true);
		}
		{
			mWebView.setSoundEffectsEnabled(true);
			mWebView.setHorizontalScrollBarEnabled(true);
			mWebView.setVerticalScrollBarEnabled(false);

			WebSettings webViewSettings = mWebView.getSettings();

			webViewSettings.setJavaScriptEnabled(true);
			webViewSettings.setDomStorageEnabled(true);
			webViewSettings.setAppCacheEnabled(true);
			webViewSettings.setUseWideViewPort(false);

			webViewSettings.setSupportMultipleWindows(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				webViewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			}

			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
		}		

		// The client is installed before loadUrl so that the first page's finish already triggers
		// the search.
		mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // Takes focus on touch so that fields in the page can receive keyboard input;
                // returning false leaves the touch for the WebView's own scrolling and gestures.
                mWebView.requestFocus();
                return false;
            }
        });	

		// Loaded last, after every setting and interface is in place.
		mWebView.loadUrl("file:///android_asset/google_map.html");
	}

	@SuppressLint("JavascriptInterface")
	private class H5Plugin2 {
		public static final String TAG = "GoogleMapResult";

		/**
		 * WebView calls interface methods on a background thread, not the main thread; this one
		 * only logs, so it needs no post.
		 */
		@JavascriptInterface
		public void onResultCallBack(String data) {
			LogUtils.i("chromium", "onResultCallBack:   " + data);
		}
	}

	@SuppressLint("JavascriptInterface")
	private class H5Plugin3 {
		public static final String TAG = "console";

		@JavascriptInterface
		public void log(String data) {
			LogUtils.i("chromium", "log:   " + data);
		}
	}

	private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.i("chromium", "shouldOverrideUrlLoading:   " + url);
            // Returns the default result, so the WebView itself loads the URL.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
			LogUtils.i("chromium", "onPageStarted:   " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
			
			LogUtils.i("chromium", "onPageFinished:   " + url);
            
			try {				
				String strencode = URLEncoder.encode(topic, "UTF-8");
                // values are passed as escaped JavaScript string literals
                String callBackJS =String.format("nearbySearch(%s,%s,%s)", JSONObject.quote(topic),JSONObject.quote(latitude),JSONObject.quote(longitude));  
                executeJS(callBackJS);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        }
    }
    /**
     * URL-encoding also escapes quotes and backslashes, so the text cannot end the single-quoted
     * literal early. URLEncoder writes a space as '+', and the replace turns it into %20; for
     * example, {"a":"b c"} becomes %7B%22a%22%3A%22b%20c%22%7D. If encoding throws, js stays null
     * and the string overload does nothing.
     */
    private void executeJS(JSONObject param) {
		if (param != null) {
			String js = null;
			try {
				String encodeParam = URLEncoder.encode(param.toString(), "UTF-8");
				if (!TextUtils.isEmpty(encodeParam)) {
					encodeParam = encodeParam.replace("+", "%20");
				}
				js = "try {__bridge_callback('" + encodeParam + "');} catch(e) {console.log('bridge_callback_error:'+e);}";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			executeJS(js);
		}
	}

	/**
	 * Execute javascript function of Web page.
	 * 
	 * @param jsfunctionName
	 *            Name of javascript function.
	 * @param jsFunctionParam
	 *            Parameters of javascript function.
	 */
	private void executeJS(String jsfunctionName, JSONObject jsFunctionParam) {
		// Wraps the name and optional parameter as {"tagname": name, "param": param}, leaving out
		// "param" when it is null. The result is then encoded the same way as the single-argument
		// overload.
		if (null == jsfunctionName || jsfunctionName.length() == 0)
			return;

		HashMap<String, Object> jsMap = new HashMap<String, Object>();
		jsMap.put("tagname", jsfunctionName);
		if (jsFunctionParam != null) {
			jsMap.put("param", jsFunctionParam);
		}
		JSONObject jsParam = new JSONObject(jsMap);

		// Make js
		
		String encodeParam =jsParam.toString();
		String js = null;

        try {
			String enjson = URLEncoder.encode(encodeParam, "UTF-8");
			if (!TextUtils.isEmpty(enjson)) {
				enjson = enjson.replace("+", "%20");
			}
			js = "try {__bridge_callback('" + enjson + "');} catch(e) {console.log('bridge_callback_error:'+e);}";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		executeJS(js);
	}

	/**
	 * Null or empty script, or a missing WebView, is ignored. loadUrl must run on the WebView's
	 * thread, and the interface callbacks arrive off it, so the call is posted.
	 */
	private void executeJS(final String js) {
		if (null == js || js.length() == 0) {
			return;
		}
		if (null == mWebView) {
			return;
		}

		mWebView.post(new Runnable() {
			@Override
            public void run() {
				mWebView.loadUrl("javascript:" + js);
            }
        });
	}

	/**
	 * Returns the "callback_tagname" value, or "" when the input is empty, cannot be parsed as
	 * JSON, or lacks that key.
	 */
	private String getJSFunction(String jsonStr) {
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject jo = new JSONObject(jsonStr);
				return jo.optString("callback_tagname", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}
}
