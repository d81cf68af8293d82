/*
 * Runs the launcher screen under Robolectric against the stub server, each test starting on fresh
 * server data and ending logged out. Tests build HomeActivity from the package's launch intent
 * through Screens.start, which also runs the main looper so pending requests can answer, then
 * check the tabs, the floating button, the stored location and push routing. The push test hands
 * each payload to the push agent's click handler, starts the HomeActivity that this opens, and
 * checks which screen that home starts next.
 */
package com.bradalor.inspiration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.bradalor.inspiration.activities.AlbumActivity;
import com.bradalor.inspiration.activities.WebActivity;
import com.bradalor.inspiration.activities.trip.TripFilterActivity;
import com.bradalor.inspiration.activities.user.notification.NotificationActivity;
import com.bradalor.inspiration.activities.user.notification.NotificationGroupActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The start: the launcher comes up as the system starts it, and pushes reach their screens. */
@RunWith(AppTestRunner.class)
public class HomeActivityTest {

    /**
     * Before each test the server data is reset; after it, queued requests are cancelled, screens
     * are taken off the event bus and the user is logged out.
     */
    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    private Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void launcherShowsFourTabsAndTheTimeline() throws Exception {
        // Fails if the manifest's launcher entry resolves to any screen other than HomeActivity.
        assertEquals(HomeActivity.class.getName(), launchIntent().getComponent().getClassName());
        final HomeActivity home = Screens.start(HomeActivity.class, launchIntent());
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        // Polls up to 100 rounds of 50 ms looper time plus a 50 ms sleep until the server's
        // timeline text shows; on failure it lists what the screen shows instead.
        Screens.awaitText(home, "Red gates at dawn");
        assertEquals(View.VISIBLE, home.findViewById(R.id.fab_button).getVisibility());
    }

    @Test
    public void eachTabShowsItsPageAndTheFabOnlyTheTrips() throws Exception {
        final HomeActivity home = Screens.start(HomeActivity.class, launchIntent());
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabLayout);
        // The destinations page is index 1; the fab is expected to show only on tab 0.
        tabs.getTabAt(1).select();
        // The destinations page: its banner from the server's adverts, and the region sections.
        final android.widget.ListView regions = (android.widget.ListView) ((android.support.v4.view.ViewPager) home.findViewById(R.id.viewPager))
                .getChildAt(1).findViewById(R.id.mListView);
        // The list has a header (the banner), so its adapter is a HeaderViewListAdapter; the count
        // checked is that of the wrapped adapter, four region sections.
        Screens.await(() -> ((android.widget.HeaderViewListAdapter) regions.getAdapter()).getWrappedAdapter().getCount() == 4);
        assertEquals(View.GONE, home.findViewById(R.id.fab_button).getVisibility());
        tabs.getTabAt(3).select();
        // Tab 3's page may start requests of its own, so they are let to answer before the fab is
        // checked.
        Screens.settle();
        assertEquals(View.GONE, home.findViewById(R.id.fab_button).getVisibility());
        tabs.getTabAt(0).select();
        assertEquals(View.VISIBLE, home.findViewById(R.id.fab_button).getVisibility());
    }

    @Test
    public void theStartKeepsTheLastKnownLocationForTheNearbyParts() throws Exception {
        // Without the granted permission the start has no location to read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.0);
        here.setLongitude(135.75);
        here.setTime(1000);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        HomeActivity home = Screens.start(HomeActivity.class, launchIntent());
        // The stored location is latitude and longitude joined by a comma, so 35.0 and 135.75 give
        // "35.0,135.75"; the longitude is also kept on its own.
        assertEquals("35.0,135.75", home.getSharedPrefHelper().getString(R.string.user_location, ""));
        assertEquals("135.75", home.getSharedPrefHelper().getString(R.string.longitude, ""));
    }

    @Test
    public void aPushTapOpensHomeThenTheScreenOfItsType() throws Exception {
        // Each pair is the push's custom JSON payload and the class of the screen that home should
        // start for it.
        String[][] pushes = {
                {"{\"n_type\":\"URL\",\"n_id\":\"http://example.org/a\"}", WebActivity.class.getName()},
                {"{\"n_type\":\"Comment\",\"n_id\":\"5\"}", NotificationActivity.class.getName()},
                {"{\"n_type\":\"Follow\",\"n_id\":\"12\"}", NotificationGroupActivity.class.getName()},
                {"{\"n_type\":\"Favorite\",\"n_id\":\"101\"}", NotificationActivity.class.getName()},
                {"{\"n_type\":\"ActivityCategory\",\"n_id\":\"12\",\"target_title\":\"Eating\",\"category_type\":\"activity\"}", TripFilterActivity.class.getName()},
                {"{\"n_type\":\"Album\",\"n_id\":\"701\"}", AlbumActivity.class.getName()},
        };
        for (String[] push : pushes) {
            UMessage message = new UMessage();
            message.custom = push[0];
            PushAgent.getInstance(RuntimeEnvironment.getApplication()).getNotificationClickHandler()
                    .handleMessage(RuntimeEnvironment.getApplication(), message);
            // The tap itself only opens home, started from the application context.
            Intent toHome = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
            HomeActivity home = Screens.start(HomeActivity.class, toHome);
            // The routed screen is started by home, so it is read from home's shadow rather than
            // the application's.
            Intent routed = shadowOf(home).getNextStartedActivity();
            assertEquals(push[1], routed.getComponent().getClassName());
            if (push[1].equals(WebActivity.class.getName())) {
                assertEquals("http://example.org/a", routed.getStringExtra("url"));
            }
            if (push[1].equals(NotificationActivity.class.getName())) {
                // A Comment push gives LOAD_TYPE 1 and a Favorite push gives 5; a missing extra
                // reads as 0 and fails both.
                assertEquals(push[0].contains("Comment") ? 1 : 5, routed.getIntExtra("LOAD_TYPE", 0));
            }
        }
    }
}
