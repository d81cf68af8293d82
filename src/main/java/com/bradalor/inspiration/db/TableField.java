/*
 * String constants naming the object, owner id and update time fields of a stored record.
 */
package com.bradalor.inspiration.db;

public class TableField {
    // object
    public static final String KEY_OBJECT = "object_info";
    // owner
    public static final String KEY_OWNER_ID = "owner_id";
    public static final String KEY_UPDATE_TIME = "update_time";
}
