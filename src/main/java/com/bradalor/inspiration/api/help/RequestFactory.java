/*
 * Owns one started request queue per instance, built by CustomVolley over an OkHttpStack. It tags
 * every request it adds so pending ones can be cancelled by tag or all at once.
 */
package com.bradalor.inspiration.api.help;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ResponseDelivery;

public class RequestFactory {
    private static final String TAG = RequestFactory.class.getSimpleName();
    private RequestQueue mRequestQueue;
    private Context mContext;
    public RequestFactory(Context context){
         mContext= context;
            mRequestQueue = CustomVolley.newRequestQueue(mContext,new OkHttpStack());
    }
    public RequestFactory(Context context,int threadPoolSize,ResponseDelivery delivery){
        mContext= context;
        mRequestQueue = CustomVolley.newRequestQueue(mContext,new OkHttpStack(),threadPoolSize,delivery);
    }
    public RequestQueue getRequestQueue() {
            return mRequestQueue;
    }

    /**
     * A null or empty tag falls back to TAG, the same tag the one-argument overload uses, so
     * cancelling by TAG removes requests from both overloads.
     */
    public <T> Request<T> addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        return getRequestQueue().add(req);
    }

    public <T> Request<T> addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        return getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public void cancelPendingRequests() {
        if (mRequestQueue != null) {
            // The filter accepts every request, so all pending requests are cancelled whatever
            // their tag.
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }
}
