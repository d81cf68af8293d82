/*
 * Fetches a URL as raw text through Volley, using RequestHeaderUtils headers and the params map as
 * form fields. The constructor binds the StringErrorListener to the request. When a GET fails, the
 * listener decodes the cached body as UTF-8 and passes it to the success listener, then calls
 * onRequestError. It shows a network-error toast only if nothing came from the cache.
 */
package com.bradalor.inspiration.api.object;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.api.help.RequestHeaderUtils;
import com.bradalor.inspiration.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class CacheStringRequest extends Request<String> {

	private final Response.Listener<String> mListener;
	/**
	 * Returned by getParams; Volley's base Request encodes it into the body, and null means no
	 * body.
	 */
	private Map<String,String> mParams;


	public CacheStringRequest(int method, String url, Map<String,String> params, Response.Listener<String> listener,
			StringErrorListener errorListener) {
		super(method, url, errorListener);
		if(errorListener!=null){
			errorListener.setRequest(this);
		}
		this.mParams = params;
		mListener = listener;
	}

	public CacheStringRequest(String url, Map<String, String> params, Response.Listener<String> listener, StringErrorListener errorListener) {
		// A null map gives GET; any non-null map gives POST.
		this(params == null ? Method.GET : Method.POST, url, params, listener,
				errorListener);
	}

	/**
	 * Binding happens in the constructor; an unbound listener skips the cache fallback.
	 */
	public static abstract class StringErrorListener implements Response.ErrorListener {
		
		CacheStringRequest mRequest;
		public void setRequest(CacheStringRequest request) {
			this.mRequest = request;
		}

		public abstract void onRequestError(VolleyError error,boolean isCacheResponse);
		@Override
		public final void onErrorResponse(VolleyError error) {
			boolean isCacheResponse = false;
			// For GET requests fall back to the cached response, if any
			if(mRequest!=null && mRequest.getMethod()==Method.GET){
				Cache.Entry cache = mRequest.getCacheEntry();
				if (cache != null) {
					try {
						String data = new String(cache.data, "UTF-8");
						// Goes through the deliverResponse override below, so a null mListener
						// drops the cached text silently.
						mRequest.deliverResponse(data);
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
	
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// form params for POST request use
		return mParams;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// The charset comes from the response headers.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			// An unsupported charset falls back to the platform default, so this method always
			// returns a success and text always reaches the listener.
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		// A null listener is allowed; the response is then discarded.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return RequestHeaderUtils.getHeaders();
	}

}
