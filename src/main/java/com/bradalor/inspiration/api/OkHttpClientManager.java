/*
 * Lazily builds one process-wide manager owning a single OkHttpClient, a main-looper Handler and
 * an UploadDelegate, reached through the static getClinet and getUploadDelegate. An upload builds
 * a multipart form from the params and the file, then enqueues it on the shared client. OkHttp's
 * background thread then reads the answer, checks its status and parses it with the callback's own
 * parse. Results and errors are handed to the callback by posting through the Handler, so onError
 * and onResponse run on the main thread. ResultCallback finds its type argument by reflection when
 * a subclass of it is created.
 */
package com.bradalor.inspiration.api;

import android.os.Handler;
import android.os.Looper;

import com.bradalor.inspiration.api.help.GsonHelper;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLConnection;

/**
 * Holds the app's one OkHttpClient (Volley's OkHttpStack runs on it too, so an authenticator set
 * here applies to every request) and sends photo uploads as multipart POSTs. Upload callbacks run
 * on the main thread.
 */
public class OkHttpClientManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static OkHttpClientManager sInstance;

    private final OkHttpClient mOkHttpClient;
    private final Handler mDelivery;
    private final UploadDelegate mUploadDelegate;

    private OkHttpClientManager() {
        mOkHttpClient = new OkHttpClient();
        // Bound to the main looper, so posted callbacks run on the UI thread whichever thread
        // OkHttp finishes on.
        mDelivery = new Handler(Looper.getMainLooper());
        mUploadDelegate = new UploadDelegate();
    }

    /**
     * Synchronized so two threads racing on first use cannot each build their own manager and
     * client.
     */
    private static synchronized OkHttpClientManager getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpClientManager();
        }
        return sInstance;
    }

    public static OkHttpClient getClinet() {
        return getInstance().mOkHttpClient;
    }

    public static UploadDelegate getUploadDelegate() {
        return getInstance().mUploadDelegate;
    }

    /**
     * Not static, so it uses the enclosing manager's client and Handler; callers obtain it only
     * through getUploadDelegate.
     */
    public class UploadDelegate {

        /**
         * Posts the file as part fileKey together with the params, to url as moved by
         * AppClientManager.resolveUrl. A failed connection or an answer outside 2xx goes to
         * onError; otherwise the answer goes to onResponse.
         */
        public <T> void postAsyn(String url, String fileKey, File file, Param[] params,
                                 final ResultCallback<T> callback, Object tag) {
            MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
            // With null params the form carries only the file part.
            if (params != null) {
                for (Param param : params) {
                    builder.addFormDataPart(param.key, param.value);
                }
            }
            // Guesses the MIME type from the file's extension; an unknown extension gives null,
            // which falls back to application/octet-stream.
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            builder.addFormDataPart(fileKey, file.getName(), RequestBody.create(
                    MediaType.parse(contentType == null ? "application/octet-stream" : contentType), file));
            final Request request = new Request.Builder()
                    .url(AppClientManager.resolveUrl(url))
                    .post(builder.build())
                    .tag(tag)
                    .build();
            // enqueue returns at once; both callback methods below run on an OkHttp worker thread,
            // not the main thread.
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request failed, IOException e) {
                    deliverError(callback, failed, e);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String body;
                    try {
                        // The body is read before the status check so a failure message can carry
                        // the server's text, e.g. a 500 answer becomes "HTTP 500: " followed by
                        // the body.
                        body = response.body().string();
                    } catch (IOException e) {
                        deliverError(callback, request, e);
                        return;
                    }
                    if (!response.isSuccessful()) {
                        deliverError(callback, request, new IOException("HTTP " + response.code() + ": " + body));
                        return;
                    }
                    // Parsing runs on the worker thread; a RuntimeException from it, such as
                    // Gson's JsonSyntaxException, is routed to onError.
                    try {
                        deliverResult(callback, callback.parse(body));
                    } catch (RuntimeException e) {
                        deliverError(callback, request, e);
                    }
                }
            });
        }

        private <T> void deliverError(final ResultCallback<T> callback, final Request request, final Exception e) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(request, e);
                }
            });
        }

        private <T> void deliverResult(final ResultCallback<T> callback, final T result) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(result);
                }
            });
        }
    }

    /**
     * The fields are package-private and read directly by postAsyn when building the form.
     */
    public static class Param {
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * T is the answer's type: String for the raw text, otherwise a model parsed from the JSON
     * answer.
     */
    public static abstract class ResultCallback<T> {
        private final Type mType;

        public ResultCallback() {
            // Needs a subclass with a concrete type argument: new ResultCallback<User>() {} gives
            // User. A subclass that names no type argument has a plain Class as superclass, so
            // mType falls back to String.
            Type superclass = getClass().getGenericSuperclass();
            mType = superclass instanceof ParameterizedType
                    ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : String.class;
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);

        @SuppressWarnings("unchecked")
        T parse(String body) {
            // A String callback gets the raw body without going through Gson.
            if (mType == String.class) {
                return (T) body;
            }
            return GsonHelper.getGsonInstance().fromJson(body, mType);
        }
    }
}
