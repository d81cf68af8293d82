/*
 * Seeds the local Realm upload queue with trips whose photos did not reach the upload host, then
 * drives the queue list in the timeline's header to retry or delete them. trip() first creates the
 * trip on the stub server as Lin, then writes a RealmActivityObject with one RealmPhotoObject per
 * server content id, each pointing at a small temp file, so a retry has real ids and files to
 * upload. Success shows on the server as contents whose photo_url is no longer empty, and in the
 * app as the row leaving the queue. Every test logs in as Lin first, and tearDown empties the
 * queue records afterwards.
 */
package com.bradalor.inspiration.upload;

import static com.bradalor.inspiration.Screens.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.HomeActivity;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.login.LoginActivity;
import com.bradalor.inspiration.adapter.UploadUserActivityListAdapter;
import com.bradalor.inspiration.model.realm.RealmActivityObject;
import com.bradalor.inspiration.model.realm.RealmPhotoObject;
import com.bradalor.inspiration.trip.TimelineTest;
import com.bradalor.inspiration.utils.RealmHelper;
import com.bradalor.inspiration.utils.sqlite.SharedSqliteUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;
import io.realm.RealmList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The upload queue on the timeline's header: a failed upload is retried or deleted. */
@RunWith(AppTestRunner.class)
public class UploadQueueTest {

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    @Before
    public void setUp() throws Exception {
        Screens.logInAsLin();
    }

    @After
    public void tearDown() {
        // Every RealmActivityObject is removed inside a write transaction, so the next test's
        // queue starts empty.
        Realm realm = RealmHelper.getInstance().getRealm();
        realm.beginTransaction();
        realm.where(RealmActivityObject.class).findAll().clear();
        realm.commitTransaction();
    }

    /**
     * A trip saved on the server whose photos did not all reach the upload host, recorded the way
     * TripCreateFragment and PhotoUploadManager leave it (state 2, failed).
     */
    private static long failedTrip(String topic) throws Exception {
        return trip(topic, 2);
    }

    private static long trip(String topic, int state) throws Exception {
        // Two contents are posted, so the server answers with two content ids and the record below
        // carries two photos.
        JsonObject trip = JsonParser.parseString(http("POST", "api/user_activities.json", "tok-lin-0001",
                "{\"topic\":\"" + topic + "\",\"district_id\":21,\"contents\":[{\"caption\":\"a\"},{\"caption\":\"b\"}]}"))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonObject("user_activity");
        long tripId = trip.get("id").getAsLong();
        RealmList<RealmPhotoObject> photos = new RealmList<>();
        // Each content id becomes one photo record linked to the trip and to its own temp file,
        // every photo in state 2.
        for (JsonElement content : trip.getAsJsonArray("contents")) {
            File file = File.createTempFile("photo", ".png");
            Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            RealmPhotoObject photo = new RealmPhotoObject();
            photo.setUserActivityId(tripId);
            photo.setPhotoId(content.getAsJsonObject().get("id").getAsLong());
            photo.setSavedPath(file.getAbsolutePath());
            photo.setUploadState(2);
            photos.add(photo);
        }
        RealmActivityObject record = new RealmActivityObject();
        record.setUserActivityId(tripId);
        record.setPhotos(photos);
        record.setUploadState(state);
        // Only a record in state 2 gets an error count, equal to its two photos; state 0 gets 0.
        // Example: failedTrip gives state 2, errorCount 2 and totalCount 2, which the row shows in
        // its failure text.
        record.setErrorCount(state == 2 ? 2 : 0);
        record.setTotalCount(2);
        Realm realm = RealmHelper.getInstance().getRealm();
        realm.beginTransaction();
        // The record and its photos are written in one transaction.
        realm.copyToRealmOrUpdate(record);
        realm.commitTransaction();
        return tripId;
    }

    /**
     * Fetched without a token; a deleted trip answers with status 404.
     */
    private static String trip(long id) throws Exception {
        return http("GET", "api/user_activities/" + id + ".json", null, null);
    }

    @Test
    public void aFailedUploadIsRetriedAndAnotherDeleted() throws Exception {
        long retried = failedTrip("Harbour lights");
        long dropped = failedTrip("Rainy market");
        HomeActivity home = Screens.startHome();
        final ListView header = (ListView) TimelineTest.timeline(home).getListView().findViewById(R.id.listview);
        final UploadUserActivityListAdapter queue = (UploadUserActivityListAdapter) header.getAdapter();
        // Both failed trips are queued; the first row shows the failure text with the count of 2
        // and a visible retry button.
        assertEquals(2, queue.getCount());
        View first = queue.getView(0, null, header);
        assertTrue(Screens.texts(first).contains("2张相片上传失败"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.btn_reupload).getVisibility());

        // Queue order is not fixed here, so the row to retry is chosen by trip id.
        int row = queue.getItem(0).getUserActivityId() == retried ? 0 : 1;
        queue.getView(row, null, header).findViewById(R.id.btn_reupload).performClick();
        // The retry is done once the server trip has no empty photo_url left and only the other
        // trip remains queued.
        Screens.await(() -> !trip(retried).contains("\"photo_url\":\"\"") && queue.getCount() == 1);
        assertEquals(dropped, queue.getItem(0).getUserActivityId());

        // Deleting the remaining entry needs the dialog's positive button; the trip must then
        // leave both the server and the queue.
        queue.getView(0, null, header).findViewById(R.id.btn_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Screens.await(() -> trip(dropped).contains("\"status\":404") && queue.getCount() == 0);
    }

    /**
     * No upload token is stored (as before the start's token request answers, or after it failed):
     * two retries tapped while the token is being fetched are both uploaded.
     */
    @Test
    public void twoRetriesWhileTheUploadTokenIsFetchedBothUpload() throws Exception {
        long first = failedTrip("Harbour lights");
        long second = failedTrip("Rainy market");
        HomeActivity home = Screens.startHome();
        ListView header = (ListView) TimelineTest.timeline(home).getListView().findViewById(R.id.listview);
        UploadUserActivityListAdapter queue = (UploadUserActivityListAdapter) header.getAdapter();
        SharedSqliteUtils.addUploadToken(""); // what a failed token request leaves behind
        // Both retries are tapped back to back, before either has finished.
        queue.getView(0, null, header).findViewById(R.id.btn_reupload).performClick();
        queue.getView(1, null, header).findViewById(R.id.btn_reupload).performClick();
        // Both must end with photos on the server and an empty queue.
        Screens.await(() -> !trip(first).contains("\"photo_url\":\"\"") && !trip(second).contains("\"photo_url\":\"\"")
                && queue.getCount() == 0);
    }

    @Test
    public void anUploadCutOffByARestartShowsAsFailedAndRetryNeedsALogin() throws Exception {
        // State 0 with no errors, as a record left mid upload by a restart.
        long cut = trip("Night ferry", 0);
        // Logged out after the trip is made, so the retry below cannot upload.
        Screens.logOut();
        HomeActivity home = Screens.startHome();
        ListView header = (ListView) TimelineTest.timeline(home).getListView().findViewById(R.id.listview);
        UploadUserActivityListAdapter queue = (UploadUserActivityListAdapter) header.getAdapter();
        assertEquals(1, queue.getCount());
        // Loading the queue reports the cut-off record as failed, state 2.
        assertEquals(2, queue.getItem(0).getUploadState());
        View row = queue.getView(0, null, header);
        row.findViewById(R.id.btn_reupload).performClick();
        // The retry only opens the login screen; the record stays in state 2 and the server trip
        // keeps its empty photo_url.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, queue.getItem(0).getUploadState());
        assertTrue(trip(cut).contains("\"photo_url\":\"\""));
    }
}
