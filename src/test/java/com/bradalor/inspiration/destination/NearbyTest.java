/*
 * Walks from the home destinations tab to nearby destinations, then to nearby cards, for a user
 * whose saved location is Kyoto. The test logs in as a known user, selects the second tab and
 * waits for the nearby section. It checks that both of the tab's buttons start
 * NearbyDestinationActivity, the header's one carrying three parcelable destinations. It then
 * checks that the nearby list is sorted by distance, that tapping its first row opens
 * NearbyCardListActivity with the nearest card first, and that the card adapter's wished ids hold
 * only the logged-in user's card.
 */
package com.bradalor.inspiration.destination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.HomeActivity;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.card.NearbyCardListActivity;
import com.bradalor.inspiration.activities.v2.destination.NearbyDestinationActivity;
import com.bradalor.inspiration.adapter.V2.ExpandCardListAdapter;

import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Nearby destinations from the home tab, and the nearby cards with the wished ones marked. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NearbyTest {

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    /**
     * Uses the shared helper so the keys match those the home screen reads.
     */
    @Before
    public void setUp() throws Exception {
        // Saved location: Kyoto.
        HomeDestinationsTest.saveLocation("35.01", "135.77");
    }

    @Test
    public void homeNearbyMoreListsDestinationsByDistanceThenNearbyCards() throws Exception {
        HomeActivity home = Screens.startHome();
        // Logs in after the home start but before the tab is selected, so later screens load with
        // this user logged in.
        Screens.logIn("M0003", "tok-aiko-0003", 3);
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        final View tab = ((ViewPager) home.findViewById(R.id.viewPager)).getChildAt(1);
        // Polls until the nearby section becomes visible.
        Screens.await(() -> tab.findViewById(R.id.nearbyDestinationView).getVisibility() == View.VISIBLE);
        // The header's "more" hands the shown destinations to the nearby list.
        tab.findViewById(R.id.moreView).performClick();
        Intent toList = shadowOf(home).getNextStartedActivity();
        assertEquals(NearbyDestinationActivity.class.getName(), toList.getComponent().getClassName());
        // Exactly three destinations travel in the intent, the number shown in the row.
        assertEquals(3, toList.getParcelableArrayListExtra("nearbyDestinations").size());
        // Waiting for Reykjavik checks that the started screen fills its rows, not just that it
        // launches.
        Screens.awaitText(Screens.start(NearbyDestinationActivity.class, toList), "Reykjavik");

        // The section's second button must open the same screen; its extras are not checked.
        tab.findViewById(R.id.moreDestinationView).performClick();
        Intent toNearby = shadowOf(home).getNextStartedActivity();
        assertEquals(NearbyDestinationActivity.class.getName(), toNearby.getComponent().getClassName());

        NearbyDestinationActivity nearby = Screens.start(NearbyDestinationActivity.class, toNearby);
        Screens.awaitText(nearby, "Reykjavik");
        String shown = Screens.texts(nearby);
        // From a Kyoto location the order Kyoto, Tokyo, Paris shows the list is sorted nearest
        // first.
        assertTrue(shown, shown.indexOf("Kyoto") < shown.indexOf("Tokyo") && shown.indexOf("Tokyo") < shown.indexOf("Paris"));

        ListView list = (ListView) nearby.findViewById(R.id.mListView);
        // Clicks the row view itself rather than using performItemClick, so the row's own click
        // listener must open the cards.
        list.getChildAt(0).performClick();
        Intent toCards = shadowOf(nearby).getNextStartedActivity();
        assertEquals(NearbyCardListActivity.class.getName(), toCards.getComponent().getClassName());
        NearbyCardListActivity cards = Screens.start(NearbyCardListActivity.class, toCards);
        // The loading view being gone marks the end of the first load.
        Screens.await(() -> cards.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        String cardsShown = Screens.texts(cards);
        // After the section label, the nearest card comes first with its 0.7 km distance, then an
        // empty line, then the next card.
        assertTrue(cardsShown, cardsShown.startsWith("附近旅行灵感\nPickles at Nishiki Market\n距离0.7公里\n\nMatcha tea ceremony\n"));
        // Aiko's wished card is marked.
        final ExpandCardListAdapter adapter = (ExpandCardListAdapter) ((ExpandableListView) cards.findViewById(R.id.card_list)).getExpandableListAdapter();
        // The wished ids fill in separately from the cards, so this waits for them on their own.
        Screens.await(() -> adapter.ids.size() > 0);
        // Exactly one id, 1003, so no other user's wishes are mixed in.
        assertEquals(Collections.singleton(1003L), adapter.ids);
    }
}
