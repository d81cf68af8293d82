/*
 * Requests a URL whose whole response body is a JSON array. The paired ObjectArrayListener
 * converts that array into a List of entityClass with Gson on a background thread and posts the
 * list back to the thread that received the array. The constructor binds both listeners to the
 * request. encodeParameters can append query params to the URL. The error listener logs every
 * error and tries the cache for any method, parsing the cached body as an array. It then calls
 * onRequestError and shows a toast when nothing was delivered.
 */
package com.bradalor.inspiration.api.object;

import android.os.Handler;
import android.os.Looper;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectArrayRequest2<T> extends JsonRequest<JSONArray> {

	private final static String TAG = "ObjectArrayRequest";
	/**
	 * Encoding for the query string that encodeParameters builds.
	 */
	public static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
	Class<T> entityClass;

	public ObjectArrayRequest2(int method, String url, JSONObject jsonRequest,
							   ObjectArrayListener<T> listener, ObjectArrayErrorListener<T> errorListener, Class<T> clz) {
		super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener,
				errorListener);
		if (listener != null) {
			// The listener reads entityClass through mRequest, so this binding must exist before a
			// response arrives.
			listener.setRequest(this);
		}
		if (errorListener != null) {
			errorListener.setRequest(this);
		}
		this.entityClass = clz;
	}

	public ObjectArrayRequest2(int method, String url, ObjectArrayListener<T> listener,
							   ObjectArrayErrorListener<T> errorListener, Class<T> clz) {
		this(method, url, null, listener, errorListener, clz);
	}

	/**
	 * Callers implement the List overload; Volley calls the JSONArray overload, which converts and
	 * forwards.
	 */
	public static abstract class ObjectArrayListener<T> implements Response.Listener<JSONArray> {

		ObjectArrayRequest2<T> mRequest;

		public void setRequest(ObjectArrayRequest2<T> request) {
			this.mRequest = request;
		}

		public abstract void onResponse(List<T> response);

		@Override
		public void onResponse(final JSONArray jsonArray) {
			// The Handler uses the current thread's Looper, the thread Volley delivers on, so the
			// result returns to that thread.
			final Handler handler = new Handler(Looper.myLooper());
			// / 解析数据,不在UI线程中进行
			(new Thread(new Runnable() {
				@Override
				public void run() {
					// Gson conversion runs on a newly created thread for each response.
					final List<T> result = GsonHelper.jsonArrayToTypeList(jsonArray, mRequest.entityClass);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The qualified this picks the List overload rather than re-entering
							// the JSONArray one.
							ObjectArrayListener.this.onResponse(result);
						}
					});
				}
			})).start();

		}
	}

	public static abstract class ObjectArrayErrorListener<T> implements Response.ErrorListener {
		ObjectArrayRequest2<T> mRequest;

		public void setRequest(ObjectArrayRequest2<T> request) {
			this.mRequest = request;
		}

		public abstract void onRequestError(VolleyError error,boolean isCacheResponse);

		@Override
		public final void onErrorResponse(VolleyError error) {
			// Logs the message of every error, including errors with no network response.
			LogUtils.d("Error  :"+error.getMessage());
			boolean isCacheResponse = false;
			// Fall back to the cached response, if any
			if (mRequest != null) {
				Cache.Entry cache = mRequest.getCacheEntry();
				if (cache != null) {
					try {
						String data = new String(cache.data, "UTF-8");
						// The cached bytes are the full body, parsed as a whole array just as
						// parseNetworkResponse does.
						mRequest.deliverResponse(new JSONArray(data));
						// Only set once deliverResponse has returned, so a failed decode or parse
						// leaves the toast path active.
						isCacheResponse = true;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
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

	public ObjectArrayRequest2(String url, JSONObject jsonRequest, ObjectArrayListener<T> listener, ObjectArrayErrorListener<T> errorListener, Class<T> clz) {
		this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest, listener,
				errorListener, clz);
	}

	public ObjectArrayRequest2(String url, Map<String, String> params, JSONObject jsonRequest, ObjectArrayListener<T> listener, ObjectArrayErrorListener<T> errorListener, Class<T> clz) {
		// A null JSONObject gives GET; params always end up in the query string.
		this(jsonRequest == null ? Method.GET : Method.POST, encodeParameters(url, params), jsonRequest, listener, errorListener, clz);
	}

	public ObjectArrayRequest2(int method, String url, Map<String, String> params, JSONObject jsonRequest, ObjectArrayListener<T> listener, ObjectArrayErrorListener<T> errorListener, Class<T> clz) {
		this(method, encodeParameters(url, params), jsonRequest, listener, errorListener, clz);
	}

	/**
	 * Converts <code>params</code> into an application/x-www-form-urlencoded encoded string.
	 */
	public static String encodeParameters(String baseurl, Map<String, String> params) {
		StringBuilder encodedParams = new StringBuilder();
		encodedParams.append(baseurl);
		// A null map leaves the URL as is; an empty one adds a bare "?". For example, "/items"
		// with {"id":"7"} becomes "/items?id=7&".
		if (params != null) {
			encodedParams.append("?");
			try {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					encodedParams.append(URLEncoder.encode(entry.getKey(), DEFAULT_PARAMS_ENCODING));
					encodedParams.append('=');
					encodedParams.append(URLEncoder.encode(entry.getValue(), DEFAULT_PARAMS_ENCODING));
					encodedParams.append('&');
				}
				return encodedParams.toString();
			} catch (UnsupportedEncodingException uee) {
				// On failure the partly built URL is returned.
				return encodedParams.toString();
			}
		} else {
			return encodedParams.toString();
		}
	}

	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
		Response<JSONArray> result;
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// The body must be a top-level array such as "[{...},{...}]"; an object body throws
			// JSONException.
			result = Response.success(new JSONArray(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			result = Response.error(new ParseError(je));
		}catch (OutOfMemoryError ofMemoryError){
			result = Response.error(new ParseError(ofMemoryError));
		}
		return result;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return RequestHeaderUtils.getHeaders();
	}

	public Class<T> getEntityClass() {
		return entityClass;
	}

}
