/*
 * Drives the trip-writing flow under Robolectric and checks the result against the trips the
 * server returns for user 1. Each test starts on a fresh server with Lin logged in, opens the
 * create screen from the home button and fills the form through helpers: addPhotos picks device
 * pictures through the grid's add tile, and chooseDestination searches and taps a place. Saving is
 * asynchronous, so the tests poll with Screens.await until the screen finishes and the server
 * shows the trip and its uploaded photos. For failed uploads, a Realm record keyed by the trip id
 * is read, and handing it back to PhotoUploadManager sends the photos again.
 */
package com.bradalor.inspiration.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.HomeActivity;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.image.ImagesEditActivity;
import com.bradalor.inspiration.activities.user.SelectDestinationActivity;
import com.bradalor.inspiration.activities.user.trip.CreateTripActivity;
import com.bradalor.inspiration.activities.user.trip.CreateTripTextActivity;
import com.bradalor.inspiration.activities.user.trip.TripTagsActivity;
import com.bradalor.inspiration.fragment.user.trip.create.SelectDestinationFragment;
import com.bradalor.inspiration.manager.PhotoUploadManager;
import com.bradalor.inspiration.model.realm.RealmActivityObject;
import com.bradalor.inspiration.utils.RealmHelper;
import com.bradalor.inspiration.user.Pictures;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Writing a trip: title, text, date, destination, tags and photos; saving uploads the photos. */
@RunWith(AppTestRunner.class)
public class CreateTripTest {

    /**
     * The rule from Screens.freshServerLoggedOut wraps each test; setUp then logs in as Lin, so
     * every test here acts as Lin.
     */
    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    @Before
    public void setUp() throws Exception {
        Screens.logInAsLin();
        // A phone's storage: pictures saved for sharing go to its gallery folder.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * The server wraps user 1's trips in a "data" array; the tests read index 0 as the trip they
     * just saved, so they rely on the newest trip coming first.
     */
    private static JSONArray linsTrips() throws Exception {
        return new JSONObject(Screens.http("GET", "api/users/1/user_activities.json", null, null)).getJSONArray("data");
    }

    /**
     * Screens.next returns the activity that the floating button's click started, so the caller
     * gets a live create screen.
     */
    private CreateTripActivity createScreen() {
        HomeActivity home = Screens.startHome();
        home.findViewById(R.id.fab_button).performClick();
        return Screens.next(home, CreateTripActivity.class);
    }

    /**
     * Adds device pictures by their positions in the picker. The add tile is always the grid's
     * last item, so picking positions 0 and 1 leaves three items: two photos and the tile.
     */
    private void addPhotos(CreateTripActivity create, int... positions) throws Exception {
        RecyclerView grid = (RecyclerView) create.findViewById(R.id.photoGridView);
        // Without a measure and layout pass the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition would return null for the tile.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 2000);
        grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.performClick();
        Screens.settle();
        // With Ctrip trips to import, a choice sheet comes first: take the local album.
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet only shows in some states, so the null and isShowing check lets the helper
        // work with or without it.
        if (sheet != null && sheet.isShowing()) {
            Screens.tapRow(sheet.getWindow().getDecorView(), "从相册添加");
        }
        Pictures.pick(create, positions);
        // Photos are added asynchronously; the wait ends when every picked position has become one
        // item ahead of the tile.
        Screens.await(() -> grid.getAdapter().getItemCount() == positions.length + 1);
    }

    /**
     * Searches for the destination by name in the select screen, then taps every visible result
     * row whose text matches it.
     */
    private void chooseDestination(CreateTripActivity create, String name) throws Exception {
        create.findViewById(R.id.item_destination).performClick();
        SelectDestinationActivity select = Screens.next(create, SelectDestinationActivity.class);
        // The first fragment of the select screen is the one that takes the query and lists the
        // results.
        SelectDestinationFragment results = (SelectDestinationFragment) select.getSupportFragmentManager().getFragments().get(0);
        results.query(name);
        Screens.awaitText(select, name);
        ListView list = results.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.withText(list.getChildAt(i), name) != null) {
                // Child indexes count only the rows on screen, so the adapter position is
                // getFirstVisiblePosition plus the child index.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
            }
        }
    }

    @Test
    public void writeATripWithTwoPhotosThenItIsPostedAndItsPhotosUploaded() throws Exception {
        Pictures.onDevice("gate.jpg", "moss.jpg");
        CreateTripActivity create = createScreen();
        addPhotos(create, 0, 1);
        ((EditText) create.findViewById(R.id.edit_text_trip)).setText("Moss and gates");
        create.findViewById(R.id.descView).performClick();
        // The description is written on its own screen; its upload menu item confirms the text and
        // returns to the create screen. The tag screen works the same way.
        CreateTripTextActivity text = Screens.next(create, CreateTripTextActivity.class);
        ((EditText) text.findViewById(R.id.text_content)).setText("Two quiet temples.");
        shadowOf(text).clickMenuItem(R.id.upload);
        chooseDestination(create, "Kyoto");
        create.findViewById(R.id.item_tag).performClick();
        TripTagsActivity tags = Screens.next(create, TripTagsActivity.class);
        Screens.awaitText(tags, "Food");
        Screens.withText(tags.findViewById(R.id.hotView), "Food").performClick();
        shadowOf(tags).clickMenuItem(R.id.upload);
        Screens.settle();
        // Saving closes the create screen, and the post then goes to the server, so the test waits
        // for isFinishing before reading the trip.
        shadowOf(create).clickMenuItem(R.id.upload);
        Screens.await(create::isFinishing);
        JSONObject trip = linsTrips().getJSONObject(0);
        assertEquals("Moss and gates", trip.getString("topic"));
        assertEquals("Two quiet temples.", trip.getString("description"));
        assertEquals("Kyoto", trip.getJSONObject("district").getString("name"));
        assertEquals("Food", trip.getJSONArray("categories").getJSONObject(0).getString("name"));
        // No date was picked in this test, so this pins the date the trip is saved with anyway;
        // only the first ten characters of made_at, the day, are compared.
        assertEquals("2016-04-07", trip.getString("made_at").substring(0, 10));
        // The photos upload after the trip itself is posted, so the contents are polled until both
        // entries have a photo_url containing "/files/".
        Screens.await(() -> {
            JSONArray photos = linsTrips().getJSONObject(0).getJSONArray("contents");
            return photos.length() == 2 && photos.getJSONObject(0).getString("photo_url").contains("/files/")
                    && photos.getJSONObject(1).getString("photo_url").contains("/files/");
        });
    }

    @Test
    public void aPhotoTakenInKyotoSetsKyotoAsTheDestination() throws Exception {
        Pictures.onDevice("gate.jpg", "moss.jpg");
        // Gives both pictures EXIF GPS tags in degree/minute/second rationals, 34°58′N and
        // 135°46′E, and saveAttributes writes them into the files of those names in the app cache
        // directory.
        for (String name : new String[]{"gate.jpg", "moss.jpg"}) {
            android.media.ExifInterface exif = new android.media.ExifInterface(
                    new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name).getAbsolutePath());
            exif.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE, "34/1,58/1,0/1");
            exif.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            exif.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE, "135/1,46/1,0/1");
            exif.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            exif.saveAttributes();
        }
        CreateTripActivity create = createScreen();
        addPhotos(create, 0, 1);
        // No destination is chosen in this test, so "Kyoto" can only appear from the location of
        // the added photos.
        Screens.awaitText(create, "Kyoto");
    }

    /**
     * Each save attempt shows one toast, for the first rule still broken, in this order: empty
     * title, title over 30 characters, no date, no destination.
     */
    @Test
    public void aTripNeedsATitleOfAtMostThirtyCharactersADateAndADestination() throws Exception {
        CreateTripActivity create = createScreen();
        shadowOf(create).clickMenuItem(R.id.upload);
        assertEquals(create.getString(R.string.trip_title_empty_notice), ShadowToast.getTextOfLatestToast());
        EditText title = (EditText) create.findViewById(R.id.edit_text_trip);
        // This title has 42 characters, which is over the 30-character limit.
        title.setText("A title much longer than thirty characters");
        shadowOf(create).clickMenuItem(R.id.upload);
        assertEquals("标题不超过30个字", ShadowToast.getTextOfLatestToast());
        title.setText("Moss and gates");
        shadowOf(create).clickMenuItem(R.id.upload);
        assertEquals("请选择旅行日期", ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.item_travel_date).performClick();
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 4 is May, and the screen then shows 2016-05-20.
        date.updateDate(2016, 4, 20);
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertTrue(Screens.texts(create), Screens.texts(create).contains("2016-05-20"));
        shadowOf(create).clickMenuItem(R.id.upload);
        assertEquals("请选择目的地", ShadowToast.getTextOfLatestToast());
        Screens.settle();
        // The create screen is still open after the rejected saves, and the server's list for user
        // 1 is checked to hold one trip.
        assertFalse(create.isFinishing());
        assertEquals(1, linsTrips().length());
    }

    /**
     * Deleting the picked files makes their upload fail. Their bytes are kept in memory, keyed by
     * path, so the same files can be restored for the retry.
     */
    @Test
    public void photosThatCannotBeSentMarkTheTripFailedAndARetrySendsThem() throws Exception {
        Pictures.onDevice("gate.jpg", "moss.jpg");
        CreateTripActivity create = createScreen();
        addPhotos(create, 0, 1);
        ((EditText) create.findViewById(R.id.edit_text_trip)).setText("Moss and gates");
        chooseDestination(create, "Kyoto");
        // The picked photos come from the first fragment's adapter. Each savedPath is the file the
        // upload reads, as the failure after deleting it shows.
        java.util.List<com.bradalor.inspiration.model.V1.Photo> picked = ((com.bradalor.inspiration.fragment.user.trip.create.TripCreateFragment)
                create.getSupportFragmentManager().getFragments().get(0)).mAdapter.getOriginalData();
        java.util.Map<String, byte[]> copies = new java.util.HashMap<>();
        for (com.bradalor.inspiration.model.V1.Photo photo : picked) {
            copies.put(photo.savedPath, java.nio.file.Files.readAllBytes(new java.io.File(photo.savedPath).toPath()));
            assertTrue(new java.io.File(photo.savedPath).delete());
        }
        shadowOf(create).clickMenuItem(R.id.upload);
        Screens.await(create::isFinishing);
        // The failure record is looked up by the id of the trip the server now lists first.
        long tripId = linsTrips().getJSONObject(0).getLong("id");
        Screens.await(() -> failed(tripId) != null);
        RealmActivityObject failed = failed(tripId);
        // An error count of 2 means one failure for each of the two photos.
        assertEquals(2, failed.getErrorCount());
        // The trip was still posted, but its first photo has an empty photo_url.
        assertEquals("", linsTrips().getJSONObject(0).getJSONArray("contents").getJSONObject(0).getString("photo_url"));
        // The files are back; the retry (the feed's re-upload button) sends them.
        for (java.util.Map.Entry<String, byte[]> copy : copies.entrySet()) {
            java.nio.file.Files.write(new java.io.File(copy.getKey()).toPath(), copy.getValue());
        }
        // addUploadModel queues the failed record again; the wait below ends once both photos
        // carry uploaded URLs.
        PhotoUploadManager.getInstance().addUploadModel(failed);
        Screens.await(() -> {
            JSONArray photos = linsTrips().getJSONObject(0).getJSONArray("contents");
            return photos.getJSONObject(0).getString("photo_url").contains("/files/")
                    && photos.getJSONObject(1).getString("photo_url").contains("/files/");
        });
        // After a successful retry, failed() returns null, whether the record was removed or its
        // state moved away from 2.
        Screens.await(() -> failed(tripId) == null);
    }

    /**
     * Finds the Realm upload record for the trip and returns it only while its upload state is 2,
     * which this test treats as failed. A missing record or any other state gives null, so callers
     * can poll it with await.
     */
    private static RealmActivityObject failed(long tripId) {
        RealmActivityObject found = RealmHelper.getInstance().getRealm().where(RealmActivityObject.class)
                .equalTo("userActivityId", tripId).findFirst();
        return found != null && found.getUploadState() == 2 ? found : null;
    }

    @Test
    public void aPickedPhotoGetsACaptionAnotherIsDeletedAndTheTripKeepsThat() throws Exception {
        Pictures.onDevice("gate.jpg", "moss.jpg");
        CreateTripActivity create = createScreen();
        addPhotos(create, 0, 1);
        RecyclerView grid = (RecyclerView) create.findViewById(R.id.photoGridView);
        // Tapping position 0 opens the edit screen for the first photo.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        ImagesEditActivity edit = Screens.next(create, ImagesEditActivity.class);
        Screens.settle();
        // The edit screen's ViewPager holds the photo pages; child 0 is taken as the page of the
        // first photo that was tapped.
        ViewGroup page = (ViewGroup) ((android.support.v4.view.ViewPager) edit.findViewById(R.id.single_image_viewpager)).getChildAt(0);
        page.findViewById(R.id.edit_note_add_container).performClick();
        com.afollestad.materialdialogs.MaterialDialog caption = (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        caption.getInputEditText().setText("Moss garden");
        caption.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        // Going back returns to the create screen with the caption kept on the photo.
        edit.onBackPressed();
        // The grid is laid out again after returning, so that a view holder exists for position 1.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 2000);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        ImagesEditActivity second = Screens.next(create, ImagesEditActivity.class);
        Screens.settle();
        second.findViewById(R.id.deleteView).performClick();
        // Two items are left: the remaining captioned photo and the add tile.
        Screens.await(() -> grid.getAdapter().getItemCount() == 2);
        ((EditText) create.findViewById(R.id.edit_text_trip)).setText("One moss garden");
        chooseDestination(create, "Kyoto");
        shadowOf(create).clickMenuItem(R.id.upload);
        Screens.await(create::isFinishing);
        JSONArray photos = linsTrips().getJSONObject(0).getJSONArray("contents");
        // Only the kept photo is posted, and it carries the caption typed in the edit screen.
        assertEquals(1, photos.length());
        assertEquals("Moss garden", photos.getJSONObject(0).getString("caption"));
    }
}
