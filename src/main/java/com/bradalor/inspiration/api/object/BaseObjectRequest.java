/*
 * Sends a Volley request whose response body GsonHelper parses into one object of entityClass, and
 * whose POST body is form-encoded from a string map. The constructor without a method argument
 * picks GET when the map is null and POST otherwise. The constructor binds the nested error
 * listener to its request. On a failed GET, the listener can then rebuild the result from the
 * Volley cache entry and pass it to the normal success listener before it reports the error.
 * Headers come from RequestHeaderUtils.
 */
package com.bradalor.inspiration.api.object;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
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

public class BaseObjectRequest<T> extends JsonRequest<T> {
	private final static String TAG = "ObjectRequest";
	/**
	 * Target type for Gson, used both when parsing a network response and when parsing a cached
	 * body in the error listener.
	 */
	Class<T> entityClass;
	/**
	 * Form fields returned by getParams; null means no body, and the short constructor then
	 * chooses GET.
	 */
	Map<String,String> params;

	public BaseObjectRequest(int method, String url, Map<String,String> jsonRequest,
			Response.Listener<T> listener, ObjectErrorListener<T> errorListener, Class<T> clz) {
		// JsonRequest receives the map's toString as its body string, but getBody is overridden
		// below, so the form-encoded map is what gets sent.
		super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener,
				errorListener);
		if(errorListener!=null){
			// This binding lets the listener reach the cache entry and entityClass later; a
			// listener that was never bound skips the cache fallback.
			errorListener.setRequest(this);
		}
		this.params = jsonRequest;
		this.entityClass = clz;
	}
	/**
	 * Error listener that first tries to answer a failed GET from the cache, then always calls
	 * onRequestError, and shows a toast only when no cached data was delivered.
	 */
	public static abstract class ObjectErrorListener<T> implements Response.ErrorListener {
		
		BaseObjectRequest<T> mRequest;
		public void setRequest(BaseObjectRequest<T> request) {
			this.mRequest = request;
		}

		/**
		 * isCacheResponse is true when cached data has already gone to the success listener, so a
		 * caller may get both callbacks for one request.
		 */
		public abstract void onRequestError(VolleyError error,boolean isCacheResponse);
		@Override
		public final void onErrorResponse(VolleyError error) {
			boolean isCacheResponse = false;
			// For GET requests fall back to the cached response, if any
			if(mRequest!=null && mRequest.getMethod()==Method.GET){
				Cache.Entry cache = mRequest.getCacheEntry();
				if (cache != null) {
					try {
						// Cached bytes are decoded as UTF-8 whatever charset the server declared.
						String data = new String(cache.data, "UTF-8");
						mRequest.deliverResponse(GsonHelper.jsonToType(data, mRequest.entityClass));
						isCacheResponse = true;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			onRequestError(error,isCacheResponse);
			if(!isCacheResponse){
				ToastUtil.show(R.string.network_error);
			}
		}
	}

	public BaseObjectRequest(String url, Map<String,String> jsonRequest,
			Response.Listener<T> listener, ObjectErrorListener<T> errorListener, Class<T> clz) {
		// A null map gives GET; any non-null map, even an empty one, gives POST.
		this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest, listener,
				errorListener, clz);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result;
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// parseCacheHeaders builds the cache entry from the response headers; the error
			// listener reads that same entry later.
			result = Response.success(GsonHelper.jsonToType(jsonString, entityClass),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			LogUtils.w(TAG, "parseNetworkResponse UnsupportedEncodingException");
			result = Response.error(new ParseError(e));
		} catch (JsonSyntaxException je) {
			LogUtils.w(TAG, "parseNetworkResponse JsonSyntaxException");
			// Both failures become a ParseError, so Volley routes them to the error listener,
			// which for a GET may still deliver a cached copy.
			result = Response.error(new ParseError(je));
		}
		return result;
	}
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// form params for POST request use
		return params;
	}
	@Override  
    public byte[] getBody() {  
        try {  
            Map<String, String> params = getParams();  
            // A null or empty map yields a null body.
            if (params != null && params.size() > 0) {  
                return encodeParameters(params, getParamsEncoding());  
            }  
        } catch (AuthFailureError e) {  
            e.printStackTrace();  
        }  
        return null;  
    }  
	
	/** 
     * Converts <code>params</code> into an application/x-www-form-urlencoded encoded string. 
     */  
    protected byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {  
        StringBuilder encodedParams = new StringBuilder();  
        try {  
            // Each pair is URL-encoded and followed by '&', so {"q":"a b"} becomes "q=a+b&",
            // keeping the trailing ampersand.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // Rethrown unchecked because getBody cannot declare the checked exception.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }  
	 /** 
     * Returns which encoding should be used when converting POST or PUT parameters returned by 
     * {@link #getParams()} into a raw POST or PUT body. 
     */  
    @Override
    protected String getParamsEncoding() {  
        return "UTF-8";  
    }
    
	@Override
	public String getBodyContentType() {
	    // The charset in the content type comes from getParamsEncoding, so it always matches the
	    // encoding used for the body bytes.
	    return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
	}
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return RequestHeaderUtils.getHeaders();
	}

	public Class<T> getEntityClass() {
		return entityClass;
	}
	 
}
