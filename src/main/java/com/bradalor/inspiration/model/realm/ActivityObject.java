package com.bradalor.inspiration.model.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A locally saved object stored as JSON, such as a trip draft (objectType "UserActivityModel",
 * objectJson a UserActivityModel). The id is the local id the create-trip screen gets back as
 * localTripId.
 */
public class ActivityObject extends RealmObject {

    @PrimaryKey
    private long id;
    private String objectType;
    private String objectJson;
    private String title;
    /**
     * When the object was saved, in milliseconds.
     */
    private long addTime;

    public long getId() {
        return id;
    }

    public String getObjectJson() {
        return objectJson;
    }

    public String getTitle() {
        return title;
    }

    public long getAddTime() {
        return addTime;
    }
}
