package com.bradalor.inspiration.utils;

import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.model.realm.KeyValueRealmObject;
import com.bradalor.inspiration.model.realm.RealmActivityObject;
import com.bradalor.inspiration.model.realm.RealmPhotoObject;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

/**
 * Holds the app's one Realm: the photo upload queue (RealmActivityObject with its
 * RealmPhotoObject photos), search history, drafts and a small key-value store
 * (KeyValueRealmObject). Each write method here runs in its own transaction, so callers must not
 * be inside one.
 */
public class RealmHelper {

    private static RealmHelper sInstance;

    private final Realm mRealm;

    private RealmHelper() {
        mRealm = Realm.getInstance(MyApplication.getInstance());
    }

    /**
     * Opens the Realm on first use; MyApplication.onCreate calls this once the application
     * instance is set.
     */
    public static synchronized RealmHelper getInstance() {
        if (null == sInstance) {
            sInstance = new RealmHelper();
        }
        return sInstance;
    }

    public Realm getRealm() {
        return mRealm;
    }

    /**
     * Stores the object, or overwrites the stored one with the same primary key.
     */
    public void saveObject(RealmObject object) {
        mRealm.beginTransaction();
        mRealm.copyToRealmOrUpdate(object);
        mRealm.commitTransaction();
    }

    /**
     * Deletes a stored object. Null, or an object that is not (or no longer) stored, is ignored.
     */
    public void removeObject(RealmObject object) {
        if (object == null || !object.isValid()) {
            return;
        }
        mRealm.beginTransaction();
        object.removeFromRealm();
        mRealm.commitTransaction();
    }

    /**
     * Takes a finished upload off the queue. Its photo records stay, so getRealmPhotoByid can
     * still give their local size and path.
     */
    public void removeRealmActivityObjectById(long userActivityId) {
        removeObject(mRealm.where(RealmActivityObject.class).equalTo("userActivityId", userActivityId).findFirst());
    }

    /**
     * Deletes a trip's upload record together with its photo records.
     */
    public void deleteRealmActivityById(long userActivityId) {
        RealmActivityObject activityObject = mRealm.where(RealmActivityObject.class).equalTo("userActivityId", userActivityId).findFirst();
        RealmResults<RealmPhotoObject> photos = mRealm.where(RealmPhotoObject.class).equalTo("userActivityId", userActivityId).findAll();
        mRealm.beginTransaction();
        photos.clear();
        if (activityObject != null) {
            activityObject.removeFromRealm();
        }
        mRealm.commitTransaction();
    }

    /**
     * The stored photo with this id, or null.
     */
    public RealmPhotoObject getRealmPhotoByid(long photoId) {
        return mRealm.where(RealmPhotoObject.class).equalTo("photoId", photoId).findFirst();
    }

    /**
     * Stores the value under the key as a string (null stays null), replacing any earlier value.
     */
    public void addValue(String key, Object value) {
        KeyValueRealmObject keyValue = new KeyValueRealmObject();
        keyValue.setKey(key);
        keyValue.setValue(value == null ? null : String.valueOf(value));
        saveObject(keyValue);
    }

    /**
     * The value stored under the key, or defaultValue when there is none.
     */
    public String getStringValue(String key, String defaultValue) {
        KeyValueRealmObject keyValue = mRealm.where(KeyValueRealmObject.class).equalTo("key", key).findFirst();
        if (keyValue == null || keyValue.getValue() == null) {
            return defaultValue;
        }
        return keyValue.getValue();
    }
}
