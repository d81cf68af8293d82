/*
 * Checks the user's own page in two places, the fourth tab of the home screen and
 * UserHomeActivity, each showing Lin's profile figures and trips, and changes the cover photo
 * through the page's picker flow. setUp posts a trip without photos for Lin, so the page holds it
 * next to Lin's trip with photos. The cover test reads header_photo.photo_url from the server
 * before and after the pick.
 */
package com.bradalor.inspiration.user;

import static com.bradalor.inspiration.Screens.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.AbsListView;
import android.widget.GridView;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.HomeActivity;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.UserHomeActivity;
import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.picker.PhotoBucketActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** My page (UserFragment on the home screen, and UserHomeActivity) and a new cover photo. */
@RunWith(AppTestRunner.class)
public class MyPageTest {

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    @Before
    public void setUp() throws Exception {
        // Posted with Lin's token before the app logs in, so the page loads it from the server
        // like any other trip; having no contents, it has no photos.
        http("POST", "api/user_activities.json", "tok-lin-0001", "{\"topic\":\"Paris rain\",\"district_id\":31}");
        Screens.logInAsLin();
    }

    private static String profile() throws Exception {
        // Lin's own profile, which carries the header photo.
        return http("GET", "api/i/profiles.json", "tok-lin-0001", null);
    }

    @Test
    public void myPageTabOnHomeShowsMyTripsInItsTabs() throws Exception {
        final HomeActivity home = Screens.startHome();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(3).select();
        Screens.await(() -> Screens.findList(home.getWindow().getDecorView(), GridView.class) != null);
        TabLayout pages = (TabLayout) home.findViewById(R.id.sliding_tabs);
        // The user page has three tabs of its own.
        assertEquals(3, pages.getTabCount());
        // Each tab's icon names the mode of its page: list, grid, then text.
        assertEquals(R.drawable.user_tab_trip_indicator_list, shadowOf(pages.getTabAt(0).getIcon()).getCreatedFromResId());
        // The grid holds the trips with photos; the list tabs hold all of them.
        assertEquals(1, Screens.findList(home.getWindow().getDecorView(), GridView.class).getAdapter().getCount());
        // Both trips must appear on the page, the new one and the one with photos.
        Screens.awaitText(home, "Paris rain");
        Screens.awaitText(home, "Tuna at seven");
    }

    @Test
    public void myPageScreenShowsProfileCountsTripsAndTakesANewCover() throws Exception {
        // This ActivityController is Robolectric's; setup takes the page through its lifecycle
        // with an explicit intent.
        ActivityController<UserHomeActivity> controller = Robolectric.buildActivity(UserHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class)).setup();
        UserHomeActivity page = controller.get();
        Screens.awaitText(page, "Lin");
        // The follow and follower counts, one and two, are rendered as a number followed by its
        // label.
        Screens.awaitText(page, "1关注");
        Screens.awaitText(page, "2粉丝");
        Screens.awaitText(page, "Paris rain");
        Screens.awaitText(page, "Tuna at seven");

        File cover = File.createTempFile("cover", ".png");
        // A small local file; its path is handed over as the picked photo's originalUrl.
        Files.write(cover.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        Photo photo = new Photo();
        photo.originalUrl = cover.getAbsolutePath();
        ArrayList<Photo> picked = new ArrayList<>();
        picked.add(photo);
        // Before the change the cover is the server's placeholder file.
        assertTrue(cover().endsWith("files/placeholder.png"));
        page.findViewById(R.id.bgImageView).performClick();
        AbsListView sheet = Screens.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AbsListView.class);
        // Clicks the first sheet entry with R.id.from_local as its id, which must start
        // PhotoBucketActivity for a result.
        sheet.performItemClick(sheet.getAdapter().getView(0, null, sheet), 0, R.id.from_local);
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(PhotoBucketActivity.class.getName(), pick.getComponent().getClassName());
        // The picked list goes back under RESULT_DATA with RESULT_OK, as the picker's answer.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("RESULT_DATA", picked));
        // The upload is done once the server's cover URL changes; it must then lie under the stub
        // server's files path.
        Screens.await(() -> !cover().endsWith("files/placeholder.png"));
        assertTrue(cover().startsWith(server.StubServer.shared().baseUrl() + "files/"));
    }

    private static String cover() throws Exception {
        // Reads data.header_photo.photo_url from the profile JSON.
        return com.google.gson.JsonParser.parseString(profile()).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonObject("header_photo").get("photo_url").getAsString();
    }
}
