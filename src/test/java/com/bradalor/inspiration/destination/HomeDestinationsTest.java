/*
 * Checks the home screen's destinations tab against server data seen from a saved location in
 * central Tokyo. Each test starts HomeActivity, selects the second tab and reads the text of that
 * page, polling with Screens.await until the last expected part is drawn. The first test checks
 * the nearby row's order and distances, the region sections and the three-page banner, then checks
 * that a region's button opens AreaDestinationListActivity filtered to that region. The second
 * test checks that opening nearby destinations fills the history row, and that a later home start
 * shows the same history. NearbyTest reuses saveLocation.
 */
package com.bradalor.inspiration.destination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.HomeActivity;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.v2.destination.AreaDestinationListActivity;
import com.bradalor.inspiration.activities.v2.destination.HomeDestinationActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The home destinations tab: banner, nearest destinations, history, region sections and a region's list. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HomeDestinationsTest {

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    /**
     * Runs before each test so every home start reads the same coordinates.
     */
    @Before
    public void setUp() throws Exception {
        // The saved location: central Tokyo.
        saveLocation("35.68", "139.69");
    }

    /** The location the start keeps for the nearby parts. */
    static void saveLocation(String latitude, String longitude) {
        // The preference keys come from string resources, so the test writes under the same key
        // names the app resolves.
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        // commit() writes synchronously, so the values are stored before the home screen starts;
        // the third key joins both parts with a comma, e.g. 35.68,139.69.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(res.getString(R.string.latitude), latitude)
                .putString(res.getString(R.string.longitude), longitude)
                .putString(res.getString(R.string.user_location), latitude + "," + longitude)
                .commit();
    }

    /**
     * Selects the second tab, then returns the pager's child view at index 1 as that tab's page.
     */
    private View destinationsTab(HomeActivity home) {
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        return ((ViewPager) home.findViewById(R.id.viewPager)).getChildAt(1);
    }

    @Test
    public void tabShowsBannerNearestAndRegionsAndMoreOpensTheRegion() throws Exception {
        HomeActivity home = Screens.startHome();
        final View tab = destinationsTab(home);
        // Waits for the Asia section's button text, then reads the page text once for all
        // assertions.
        Screens.await(() -> Screens.texts(tab).contains("All of Asia"));
        String shown = Screens.texts(tab);
        // The nearby row's label, then the three nearest, nearest first, with their distances.
        assertTrue(shown, shown.startsWith("附近目的地\nTokyo\n距离4公里\nJapan\n距离142公里\nKyoto\n"));
        // Within the Asia section each destination name appears twice in a row, followed by the
        // section's button text and then the next region's header.
        assertTrue(shown, shown.contains("Asia\nJapan\nJapan\nThailand\nThailand\nAll of Asia\nEurope\n"));
        // The banner pager holds three pages.
        assertEquals(3, ((ViewPager) tab.findViewById(R.id.autoScrollViewPager)).getAdapter().getCount());

        // Clicks the button whose id and text match, searching only the list's touchable views.
        clickRegionMore(tab, "All of Asia");
        Intent toArea = shadowOf(home).getNextStartedActivity();
        assertEquals(AreaDestinationListActivity.class.getName(), toArea.getComponent().getClassName());
        AreaDestinationListActivity area = Screens.start(AreaDestinationListActivity.class, toArea);
        Screens.awaitText(area, "Thailand");
        String areaShown = Screens.texts(area);
        // Japan and Kyoto are in Asia and Paris is not, so Paris being absent shows the list is
        // limited to the clicked region.
        assertTrue(areaShown, areaShown.contains("Japan") && areaShown.contains("Kyoto") && !areaShown.contains("Paris"));
    }

    @Test
    public void aTappedNearbyDestinationOpensAndLeadsTheHistoryRow() throws Exception {
        HomeActivity home = Screens.startHome();
        final View tab = destinationsTab(home);
        // Kyoto is the third nearest, so once it appears all three nearby items are drawn.
        Screens.await(() -> Screens.texts(tab).contains("Kyoto"));
        // Before any destination is opened, the history row is hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.historyLayout).getVisibility());
        // Opens the third nearby item (Kyoto), then the first (Tokyo); the history is expected to
        // list the last one opened first.
        tab.findViewById(R.id.item3).performClick();
        tab.findViewById(R.id.item1).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeDestinationActivity.class.getName(), opened.getComponent().getClassName());
        // The history row is visible right after the clicks, with no wait in between.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.historyLayout).getVisibility());

        // The next start shows the same history, newest first.
        HomeActivity again = Screens.startHome();
        // A second home start in the same test must show the history that the earlier clicks left
        // behind.
        final View tabAgain = destinationsTab(again);
        // Tokyo, tapped last, leads the history; Kyoto follows further on in the same view.
        Screens.await(() -> Screens.texts(tabAgain.findViewById(R.id.historyWikiView)).startsWith("Tokyo\n"));
        assertTrue(Screens.texts(tabAgain.findViewById(R.id.historyWikiView)).contains("Kyoto"));
    }

    /**
     * Searches only the list's touchable views and stops at the first match; if nothing matches,
     * it throws an AssertionError naming the text.
     */
    private void clickRegionMore(View tab, String buttonText) {
        for (View v : tab.findViewById(R.id.mListView).getTouchables()) {
            // Both checks are needed because every region's button shares this id, and only the
            // text picks out the region.
            if (v.getId() == R.id.moreDestinationView && Screens.texts(v).contains(buttonText)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError(buttonText + " not found");
    }
}
