/*
 * Builds started Volley request queues that all share one disk cache, created once in the static
 * initializer. The short overloads fill in defaults and end in the four-argument one: a HurlStack
 * when none is given, five network threads, and delivery of responses on the main thread.
 */
package com.bradalor.inspiration.api.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.ResponseDelivery;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.utils.StorageUtils;

import java.io.File;

public class CustomVolley extends Volley{

    private static final String DEFAULT_CACHE_DIR = "volley";

    private static final CustomDiskCache sDiskCache;
    static {
        File cacheDir = new File(StorageUtils.getDefaultCacheDir(MyApplication.getInstance()), DEFAULT_CACHE_DIR);
        // The cache directory is volley under the app's default cache dir, capped at 100 * 1024 *
        // 1024 = 104,857,600 bytes.
        sDiskCache = new CustomDiskCache (cacheDir, 100*1024*1024);
    }
    public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
        // The Handler on the main looper makes response callbacks run on the UI thread.
        return newRequestQueue(context,stack, 5,new ExecutorDelivery(new Handler(Looper.getMainLooper())));
    }
    public static RequestQueue newRequestQueue(Context context, HttpStack stack, int threadPoolSize,
            ResponseDelivery delivery) {
        Network network = new BasicNetwork(stack);

        RequestQueue queue = new RequestQueue(sDiskCache, network, threadPoolSize, delivery);
        // The queue is returned already started, so callers can add requests to it directly.
        queue.start();
        return queue;
    }
    public static RequestQueue newRequestQueue(Context context) {
        return newRequestQueue(context,new HurlStack());
    }
}
