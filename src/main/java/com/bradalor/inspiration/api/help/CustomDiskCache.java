package com.bradalor.inspiration.api.help;

import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Volley's disk cache, where a request can ask for its answer to stay fresh for a given time
 * whatever the answer's own cache headers say (AppClientManager.addToRequestQueue with a cache
 * time).
 */
public class CustomDiskCache extends DiskBasedCache {

    /** Cache key -> milliseconds the next stored answer for that key stays fresh. */
    private final Map<String, Long> mCacheTimes = new ConcurrentHashMap<String, Long>();

    public CustomDiskCache(File rootDirectory, int maxCacheSizeInBytes) {
        super(rootDirectory, maxCacheSizeInBytes);
    }

    public void setCacheTime(String key, long cacheTimeMs) {
        mCacheTimes.put(key, cacheTimeMs);
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        Long cacheTimeMs = mCacheTimes.remove(key);
        if (cacheTimeMs != null) {
            long freshUntil = System.currentTimeMillis() + cacheTimeMs;
            entry.ttl = Math.max(entry.ttl, freshUntil);
            entry.softTtl = Math.max(entry.softTtl, freshUntil);
        }
        super.put(key, entry);
    }
}
