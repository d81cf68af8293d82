// Stand-in for the Ctrip SDK CTLoginSessionCache (not served): an in-memory key/value cache for this run.
package ctrip.business.login.cache;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CTLoginSessionCache {

    private static CTLoginSessionCache instance;

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public static synchronized CTLoginSessionCache getInstance(Context context) {
        if (instance == null) {
            instance = new CTLoginSessionCache();
        }
        return instance;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
