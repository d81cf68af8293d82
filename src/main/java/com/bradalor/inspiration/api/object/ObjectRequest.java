/*
 * Volley request that sends a map of parameters as a form-encoded body and turns the JSON reply's
 * "data" field into an object of a given class. The constructor links itself to its
 * ObjectErrorListener. When a GET fails, that listener reads the cached reply from Volley's cache,
 * parses it the same way and hands it to the success listener before reporting the error. Headers
 * come from RequestHeaderUtils. Cache headers of each successful reply go back to Volley, so a
 * later fallback can find the entry.
 */
package com.bradalor.inspiration.api.object;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.api.help.RequestHeaderUtils;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.ToastUtil;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectRequest<T> extends JsonRequest<T> {
    private static final String TAG = "ObjectRequest";
    /**
     * Target class for GsonHelper, used both in normal parsing and in the cache fallback.
     */
    Class<T> entityClass;
    /**
     * Form parameters; null means no body and, through the short constructor, a GET.
     */
    Map<String, String> params;

    /**
     * Error listener that first tries to serve stale cached data for GET requests. It then reports
     * the error with a flag telling subclasses whether that happened.
     */
    public static abstract class ObjectErrorListener<T> implements Response.ErrorListener {
        /**
         * Set by the ObjectRequest constructor; while null, no cache fallback is tried.
         */
        ObjectRequest<T> mRequest;

        public void setRequest(ObjectRequest<T> r) {
            mRequest = r;
        }

        /**
         * Called when the request fails; hasGotCacheData tells whether
         * cached data of a GET request has been delivered instead.
         */
        public abstract void onRequestError(VolleyError error, boolean hasGotCacheData);

        @Override
        public final void onErrorResponse(VolleyError error) {
            boolean hasCached = false;
            // Only GET replies are read from the cache; other methods go straight to
            // onRequestError with hasCached false.
            if (mRequest != null && mRequest.getMethod() == Request.Method.GET) {
                Cache.Entry cache = mRequest.getCacheEntry();
                if (cache != null) {
                    try {
                        String jsonString = new String(cache.data, "UTF-8");
                        JSONObject jSONObject = new JSONObject(jsonString);
                        // Same envelope parsing as parseNetworkResponse: the cached body's "data"
                        // field is converted to entityClass and passed to the request's success
                        // listener.
                        mRequest.deliverResponse(GsonHelper.jsonToType(
                                jSONObject.getString("data"), mRequest.entityClass));
                        // Set only after delivery succeeded, so an encoding or JSON failure leaves
                        // the flag false and the toast is shown.
                        hasCached = true;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            onRequestError(error, hasCached);
            // The network error toast is skipped when cached data was delivered, so the user sees
            // stale content without an error message.
            if (!hasCached) {
                ToastUtil.show(R.string.network_error);
            }
        }
    }

    public ObjectRequest(String url,
                         Map<String, String> jsonRequest,  Response.Listener<T> listener, ObjectErrorListener<T> errorListener, Class<T> clz) {
        // A null map selects GET; any map, even an empty one, selects POST.
        this(jsonRequest == null ? Request.Method.GET : Request.Method.POST,
                url, jsonRequest, listener,
                errorListener, clz);
    }

    public ObjectRequest(int method, String url, Map<String, String> jsonRequest,
                         Response.Listener<T> listener, ObjectErrorListener<T> errorListener, Class<T> clz) {
        // The string passed here becomes JsonRequest's body, but getBody is overridden below, so
        // the body sent is the form encoding of params.
        super(method, url, jsonRequest == null ? null : jsonRequest
                .toString(), listener, errorListener);
        // Linking the listener lets its onErrorResponse reach this request's cache entry and
        // deliverResponse.
        if (errorListener != null) {
            errorListener.setRequest(this);
        }
        this.params = jsonRequest;
        entityClass = clz;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            LogUtils.d(jsonString);
            JSONObject jSONObject = new JSONObject(jsonString);
            LogUtils.d(jsonString);

            // Only the "data" member is mapped: for {"code":0,"data":{"id":1}} getString yields
            // the text {"id":1}, which GsonHelper converts to entityClass. A reply without "data"
            // throws JSONException and becomes a ParseError.
            result = Response
                    .success(GsonHelper.jsonToType(jSONObject.getString("data"), entityClass),
                            HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            LogUtils.w(TAG, "parseNetworkResponse UnsupportedEncodingException");
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException je) {
            LogUtils.w(TAG, "parseNetworkResponse JsonSyntaxException");
            result = Response.error(new ParseError(je));
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.d(e.toString());
            result = Response.error(new ParseError(e));
        } catch (OutOfMemoryError error) {
            result = Response.error(new ParseError(error));
        }
        return result;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }


    @Override
    public byte[] getBody() {
        try {

            Map<String, String> params = getParams();
            // Null or empty params give a null body.
            if (params != null && params.size() > 0) {
                return encodeParameters(params, getParamsEncoding());
            }
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts <code>params</code> into an application/x-www-form-urlencoded
     * encoded string.
     */
    protected byte[] encodeParameters(Map<String, String> params,
                                      String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            // Each entry becomes key=value followed by '&', with both parts URL-encoded; {"q":"a
            // b"} gives the bytes of "q=a+b&".
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(),
                        paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(),
                        paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    @Override
    protected String getParamsEncoding() {
        return "UTF-8";
    }

    @Override
    public String getBodyContentType() {
        // Must agree with encodeParameters so the server reads the body as form fields.
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Every request of this class sends the shared headers from RequestHeaderUtils.
        return RequestHeaderUtils.getHeaders();
    }

    public Class<T> getEntityClass() {
        return entityClass;
    }
}
