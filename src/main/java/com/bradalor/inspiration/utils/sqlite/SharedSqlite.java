package com.bradalor.inspiration.utils.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Key-value store in one SQLite table. Every value is stored as text; the typed getters parse
 * it and fall back to the default when the key is missing or its text does not parse. Storing
 * a key again replaces its value.
 */
public class SharedSqlite extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "shared_sqlite.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "shared_values";
    private static final String COLUMN_KEY = "shared_key";
    private static final String COLUMN_VALUE = "shared_value";

    private static SharedSqlite sInstance;

    /**
     * Must run before getInstance, once per process; later calls keep the first store.
     */
    public static synchronized void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new SharedSqlite(context.getApplicationContext());
        }
    }

    /**
     * Null until initialize has run.
     */
    public static SharedSqlite getInstance() {
        return sInstance;
    }

    private SharedSqlite(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_KEY + " TEXT PRIMARY KEY, "
                + COLUMN_VALUE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    /**
     * A null value is stored as null, which the getters read as missing.
     */
    public synchronized void addValue(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_KEY, key);
        values.put(COLUMN_VALUE, value);
        getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void addValue(String key, long value) {
        addValue(key, String.valueOf(value));
    }

    public void addValue(String key, boolean value) {
        addValue(key, String.valueOf(value));
    }

    public synchronized String getStringValue(String key, String defaultValue) {
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, new String[]{COLUMN_VALUE},
                COLUMN_KEY + " = ?", new String[]{key}, null, null, null);
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
            return defaultValue;
        } finally {
            cursor.close();
        }
    }

    public long getLongValue(String key, long defaultValue) {
        String value = getStringValue(key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public int getIntValue(String key, int defaultValue) {
        String value = getStringValue(key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Only "true" and "false" are read as booleans; any other text gives the default.
     */
    public boolean getBooleanValue(String key, boolean defaultValue) {
        String value = getStringValue(key, null);
        if ("true".equals(value)) {
            return true;
        } else if ("false".equals(value)) {
            return false;
        }
        return defaultValue;
    }
}
