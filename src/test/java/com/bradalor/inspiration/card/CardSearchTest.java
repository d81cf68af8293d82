/*
 * Drives the card search screen from a bare host activity: it opens the search through
 * ActivityController, starts the recorded intent and submits a query. One test checks that the
 * last result row is a custom entry for the query. Choosing that entry opens the place search, and
 * picking a place adds it to the plan on the server. The other test checks a query with no cards
 * and a query containing a hash sign, then checks that clearing the query empties the list. Before
 * each test the same user is logged in.
 */
package com.bradalor.inspiration.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.card.GoogleSearchCardActivity;
import com.bradalor.inspiration.activities.card.SearchCardActivity;
import com.bradalor.inspiration.activities.v2.plan.PlanListActivity;
import com.bradalor.inspiration.manager.ActivityController;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Searching a destination's cards, and adding a place that has no card to my plan. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CardSearchTest {

    /**
     * Bare activity that only serves as the source of started intents.
     */
    private Activity from;

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    @Before
    public void setUp() throws Exception {
        from = Robolectric.buildActivity(Activity.class).setup().get();
        Screens.logInAsLin();
    }

    /**
     * Opens the search for destination 1, starts the screen from the recorded intent and submits
     * the query. Results load later, so callers wait for text.
     */
    private static SearchCardActivity searchCards(Activity from, String query) throws Exception {
        ActivityController.openSearchCardActivity(from, 1);
        SearchCardActivity search = Screens.start(SearchCardActivity.class, shadowOf(from).getNextStartedActivity());
        search.searchView.setQuery(query, true);
        return search;
    }

    @Test
    public void cardSearchFindsCardsAndAnUnmatchedTopicAddsAPlaceToMyPlan() throws Exception {
        SearchCardActivity search = searchCards(from, "Market");
        Screens.awaitText(search, "Pickles at Nishiki Market");
        ListView results = (ListView) search.findViewById(R.id.mListView);
        // The custom entry is the last row, so its position is the count less one. For example,
        // two card results make a count of 3 and put the entry at 2.
        int custom = results.getCount() - 1;
        assertTrue(Screens.texts(search), Screens.texts(search).endsWith("自定义添加 “Market”\n"));

        // Passes the row view, its position and an id equal to the position.
        results.performItemClick(results.getChildAt(custom), custom, custom);
        Intent toPlaces = shadowOf(search).getNextStartedActivity();
        assertEquals(GoogleSearchCardActivity.class.getName(), toPlaces.getComponent().getClassName());
        assertEquals("Market", toPlaces.getStringExtra("topic"));
        // Before the choice, the plan on the server lacks the place, so the final check shows the
        // add came from this flow.
        assertTrue(!Screens.http("GET", "api/v2/plans/detail.json?destination_id=1", "tok-lin-0001", null).contains("Tsukiji Outer Market"));
        GoogleSearchCardActivity places = Screens.start(GoogleSearchCardActivity.class, toPlaces);
        Screens.awaitText(places, "Tsukiji Outer Market");
        assertTrue(Screens.texts(places).contains("Nishiki Market"));
        ListView placeRows = (ListView) places.findViewById(R.id.mListView);
        // Picks the first place row. The screen is expected to finish and open the plan list once
        // the place is added.
        placeRows.performItemClick(placeRows.getChildAt(0), 0, 0);
        Screens.await(() -> places.isFinishing());
        assertEquals(PlanListActivity.class.getName(), shadowOf(places).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Screens.http("GET", "api/v2/plans/detail.json?destination_id=1", "tok-lin-0001", null).contains("Tsukiji Outer Market"));
    }

    @Test
    public void aTopicWithNoCardOffersOnlyTheCustomEntryAndClearingTheQueryEmptiesTheList() throws Exception {
        SearchCardActivity search = searchCards(from, "Volcano");
        // When no card matches, the only row is the custom entry.
        Screens.awaitText(search, "自定义添加 “Volcano”");
        final ListView results = (ListView) search.findViewById(R.id.mListView);
        assertEquals(1, results.getCount());
        // Signs in the query reach the server as typed: a "#" does not cut the request short.
        search.searchView.setQuery("Sushi #1", true);
        Screens.awaitText(search, "自定义添加 “Sushi #1”");
        // The rows' text is the failure message. A single row shows that the whole query, hash
        // sign included, came back.
        assertEquals(Screens.texts(results), 1, results.getCount());

        // setQuery with false changes the text without submitting it. The list must empty from
        // that change alone, with the field focused and autoAssociate on.
        search.searchTextView.requestFocus();
        search.autoAssociate = true;
        search.searchView.setQuery("", false);
        Screens.await(() -> results.getCount() == 0);
        // With no rows, the empty view stays hidden as well.
        assertEquals(android.view.View.GONE, search.findViewById(R.id.emptyView).getVisibility());
    }
}
