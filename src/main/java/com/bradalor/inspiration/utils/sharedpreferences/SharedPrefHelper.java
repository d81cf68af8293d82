package com.bradalor.inspiration.utils.sharedpreferences;

import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * Reads and writes SharedPreferences under keys held as string resources: the key of
 * R.string.launcher_count is that resource's text. Writes use apply(), so they reach the file
 * in the background but are seen by later reads at once.
 */
public class SharedPrefHelper {

    private final Resources mResources;
    private final SharedPreferences mPreferences;

    public SharedPrefHelper(Resources resources, SharedPreferences preferences) {
        mResources = resources;
        mPreferences = preferences;
    }

    public boolean getBoolean(int keyResId, boolean defValue) {
        return mPreferences.getBoolean(key(keyResId), defValue);
    }

    public int getInt(int keyResId, int defValue) {
        return mPreferences.getInt(key(keyResId), defValue);
    }

    /**
     * A missing key gives "".
     */
    public String getString(int keyResId) {
        return getString(keyResId, "");
    }

    public String getString(int keyResId, String defValue) {
        return mPreferences.getString(key(keyResId), defValue);
    }

    public void applyBoolean(int keyResId, boolean value) {
        mPreferences.edit().putBoolean(key(keyResId), value).apply();
    }

    public void applyInt(int keyResId, int value) {
        mPreferences.edit().putInt(key(keyResId), value).apply();
    }

    public void applyString(int keyResId, String value) {
        mPreferences.edit().putString(key(keyResId), value).apply();
    }

    private String key(int keyResId) {
        return mResources.getString(keyResId);
    }
}
