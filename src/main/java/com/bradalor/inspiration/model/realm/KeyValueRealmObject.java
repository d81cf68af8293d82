package com.bradalor.inspiration.model.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One entry of the app's small key-value store (RealmHelper.addValue / getStringValue). Values
 * are kept as strings; a key holds one value at a time.
 */
public class KeyValueRealmObject extends RealmObject {

    @PrimaryKey
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
