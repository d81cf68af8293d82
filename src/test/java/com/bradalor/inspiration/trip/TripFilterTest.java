/*
 * Checks the trip list screens that ActivityController opens. Each open call on a plain host
 * activity only records an intent, which the test then starts as a real screen and reads back as
 * the topics of its list rows. filtered() takes that recorded intent, checks that it targets
 * TripFilterActivity and starts it, so each open call must be followed by exactly one filtered()
 * before the next one. topics() and firstRow() both read the first ListView under a screen's decor
 * view and keep only rows backed by UserActivityModel. Every test runs against a fresh stub server
 * with nobody logged in.
 */
package com.bradalor.inspiration.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.InspirationActivity;
import com.bradalor.inspiration.activities.login.LoginActivity;
import com.bradalor.inspiration.activities.trip.TripFilterActivity;
import com.bradalor.inspiration.activities.trip.TripListActivity;
import com.bradalor.inspiration.fragment.home.trip.UserActivityFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.V2.MapPoint;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Trips filtered by category, month, district or POI, and one user's trips in a district. */
@RunWith(AppTestRunner.class)
public class TripFilterTest {

    /**
     * An empty activity that is only the starting context for ActivityController calls; the
     * intents it starts are read back through its shadow.
     */
    private Activity host;

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The topics a trip list screen shows, once its list has loaded. */
    private static List<String> topics(final Activity screen) throws Exception {
        // Declared outside the wait so the collected topics outlive it.
        final List<String> topics = new ArrayList<>();
        Screens.await(() -> {
            // Cleared on every attempt of the wait, so a retry after a partial load does not count
            // the same rows twice.
            topics.clear();
            ListView list = Screens.findList(screen.getWindow().getDecorView(), ListView.class);
            // A missing list ends the loop at once and leaves topics empty, so the wait simply
            // tries again; rows of any other item type are skipped.
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof UserActivityModel) {
                    topics.add(((UserActivityModel) item).topic);
                }
            }
            // The wait ends only once at least one trip topic is seen, so this helper fits only
            // screens expected to show some trips.
            return !topics.isEmpty();
        });
        return topics;
    }

    private List<String> filtered() throws Exception {
        // Takes the oldest started intent not yet read, which is the one from the
        // ActivityController call just before.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(TripFilterActivity.class.getName(), intent.getComponent().getClassName());
        return topics(Screens.start(TripFilterActivity.class, intent));
    }

    @Test
    public void filtersByMonthDistrictCategoryAndPoi() throws Exception {
        // Month 4 with the given title must list exactly two trips, checked by topic.
        ActivityController.openTripListActivityByMonth(host, 4, "氢游记");
        List<String> april = filtered();
        assertEquals(2, april.size());
        assertTrue(april.contains("Red gates at dawn") && april.contains("Tuna at seven"));

        // District 1 must list as many trips as April, two; only the count is compared.
        ActivityController.openTripListActivityByDistrictId(host, 1, "Japan", new MapPoint());
        assertEquals(april.size(), filtered().size());

        // Category 3 narrows the list to a single trip.
        ActivityController.openTripListActivityByCategoryId(host, 3, "Museum");
        List<String> museum = filtered();
        assertEquals(1, museum.size());
        assertEquals("Louvre after dark", museum.get(0));

        // POI 803 also yields a single trip, the same one the month filter found.
        ActivityController.openTripListActivityByPOIId(host, 803, "Fushimi Inari", new MapPoint());
        List<String> inari = filtered();
        assertEquals(1, inari.size());
        assertEquals("Red gates at dawn", inari.get(0));
    }

    /** The inspiration list (nothing opens it in this version), started with the extras it reads: a district's trips. */
    @Test
    public void inspirationListShowsADistrictsTripsUnderItsTitle() throws Exception {
        // Built by hand with the extras the screen reads: a title, request type "district" and
        // request id 12 as a long.
        Intent intent = new Intent(host, InspirationActivity.class);
        intent.putExtra("title", "京都");
        intent.putExtra(UserActivityFragment.REQUEST_TPYE_ARG, "district");
        intent.putExtra(UserActivityFragment.REQUEST_ID_ARG, 12L);
        InspirationActivity screen = Screens.start(InspirationActivity.class, intent);
        assertEquals(Collections.singletonList("Red gates at dawn"), topics(screen));
        // The screen's texts must begin with the title and a newline; the first argument is the
        // failure message, so a mismatch prints all of them.
        assertTrue(Screens.texts(screen), Screens.texts(screen).startsWith("京都\n"));
    }

    @Test
    public void oneUsersTripsInADistrictOldestFirst() throws Exception {
        // Marco posts a second trip in district 11 with an explicit made_at, giving the user's
        // district list two trips to order.
        Screens.http("POST", "api/user_activities.json", "tok-marco-0002",
                "{\"topic\":\"Night in Shibuya\",\"district_id\":11,\"made_at\":\"2016-03-01 20:00:00\"}");
        // Only an intent is recorded here; the next lines check that it targets TripListActivity
        // and then start it.
        ActivityController.openUserTripListActivity(host, "Japan旅行记", 1, 2);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(TripListActivity.class.getName(), intent.getComponent().getClassName());
        TripListActivity list = Screens.start(TripListActivity.class, intent);
        assertTrue(Screens.texts(list).startsWith("Japan旅行记\n"));
        List<String> topics = topics(list);
        assertEquals(2, topics.size());
        // The newly posted trip is expected first and Red gates second, while "Steam in the lava
        // field" must not appear at all.
        assertEquals("Night in Shibuya", topics.get(0));
        assertEquals("Red gates at dawn", topics.get(1));
        assertFalse(topics.contains("Steam in the lava field"));

        // Lin follows Marco: once she logs in, the list is loaded again and no longer offers to follow him.
        assertTrue(firstRow(list).contains("关注他"));
        // Started with an empty intent; logging in from it is what makes the already open list
        // load again.
        LoginActivity login = Screens.start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_username)).setText("M0001");
        ((EditText) login.findViewById(R.id.login_password)).setText("lin-pass");
        login.findViewById(R.id.loginBtn).performClick();
        // Rechecks the first row, whose view is rebuilt on each call, until it shows the first
        // trip again without the follow offer.
        Screens.await(() -> firstRow(list).contains("Night in Shibuya") && !firstRow(list).contains("关注他"));
    }

    /** The texts of the list's first trip row, or "" while it has none. */
    private static String firstRow(Activity screen) {
        ListView list = Screens.findList(screen.getWindow().getDecorView(), ListView.class);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof UserActivityModel) {
                // A null convertView makes the adapter build a fresh row, so the texts reflect its
                // current data.
                return Screens.texts(list.getAdapter().getView(i, null, list));
            }
        }
        // Also returned while no list has been found yet.
        return "";
    }
}
