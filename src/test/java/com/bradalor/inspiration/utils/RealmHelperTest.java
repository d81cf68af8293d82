/*
 * Builds trips with attached photos, saves them through RealmHelper and checks how the two removal
 * calls differ. removeRealmActivityObjectById drops a trip from the upload queue but keeps its
 * photos. deleteRealmActivityById drops the trip and its photos. Queue sizes are measured against
 * a count taken first, so rows already in the shared Realm don't affect the result.
 */
package com.bradalor.inspiration.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.model.realm.RealmActivityObject;
import com.bradalor.inspiration.model.realm.RealmPhotoObject;

import org.junit.Test;
import org.junit.runner.RunWith;

import io.realm.RealmList;

/** The upload queue and the key-value store kept in Realm. */
@RunWith(AppTestRunner.class)
public class RealmHelperTest {

    /**
     * Makes one trip with the given upload state and one photo per id; each photo points back to
     * the trip and is saved at /sdcard/<id>.jpg. For example, upload(9001, 0, 91, 92) yields
     * photos 91 and 92.
     */
    private static RealmActivityObject upload(long tripId, int state, long... photoIds) {
        RealmActivityObject trip = new RealmActivityObject();
        trip.setUserActivityId(tripId);
        trip.setUploadState(state);
        RealmList<RealmPhotoObject> photos = new RealmList<RealmPhotoObject>();
        for (long photoId : photoIds) {
            RealmPhotoObject photo = new RealmPhotoObject();
            photo.setPhotoId(photoId);
            photo.setUserActivityId(tripId);
            photo.setSavedPath("/sdcard/" + photoId + ".jpg");
            photos.add(photo);
        }
        trip.setPhotos(photos);
        return trip;
    }

    /**
     * Counts trips whose uploadState is anything but 1, queried straight from the Realm rather
     * than through a RealmHelper method.
     */
    private static int queued() {
        // The timeline header lists what is not done yet (0 pending, 2 failed).
        return RealmHelper.getInstance().getRealm().where(RealmActivityObject.class).notEqualTo("uploadState", 1).findAll().size();
    }

    @Test
    public void theQueueKeepsPhotosOfFinishedTripsAndDeleteTakesThemAll() {
        RealmHelper realm = RealmHelper.getInstance();
        int before = queued();
        realm.saveObject(upload(9001, 0, 91, 92));
        realm.saveObject(upload(9002, 2, 93));
        realm.saveObject(upload(9003, 1, 94));
        // 9001 (state 0) and 9002 (state 2) are counted; 9003 (state 1) is not.
        assertEquals(before + 2, queued());

        realm.removeRealmActivityObjectById(9001);
        assertEquals(before + 1, queued());
        // Photo 91 is still found with its path after its trip was removed.
        assertEquals("/sdcard/91.jpg", realm.getRealmPhotoByid(91).getSavedPath());

        realm.deleteRealmActivityById(9002);
        assertEquals(before, queued());
        assertNull(realm.getRealmPhotoByid(93));
        // Deleting 9002 took photo 93 with it, while photo 94 of the untouched trip 9003 remains.
        assertNotNull(realm.getRealmPhotoByid(94));
    }
}
