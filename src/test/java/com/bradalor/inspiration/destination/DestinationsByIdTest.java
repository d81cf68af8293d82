/*
 * Drives two destination-list screens through ActivityController's openers. Each test fires an
 * opener from a bare host activity and starts the target screen from the intent recorded on the
 * host's shadow. It then waits for a known row text, clicks a row, and checks the extras on the
 * card-category intent that the click starts. The expected names, counts and ids are those
 * returned by the server behind the rule's fresh logged-out setup.
 */
package com.bradalor.inspiration.destination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.card.CardCategoryActivity;
import com.bradalor.inspiration.activities.v2.destination.SearchDestinationActivity;
import com.bradalor.inspiration.activities.v2.destination.SubDestinationActivity;
import com.bradalor.inspiration.manager.ActivityController;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Destinations listed by their parent's id; a tap opens the destination's card categories. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DestinationsByIdTest {

    /**
     * Plain host activity used only as a launcher; its shadow records each intent an opener
     * starts.
     */
    private Activity from;

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    @Before
    public void setUp() throws Exception {
        // setup() moves the activity through create, start and resume, so it can start other
        // activities.
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void searchDestinationsListsTheChildrenAndOpensTheirCards() throws Exception {
        // Robolectric only records startActivity, so the next line builds the screen from the
        // recorded intent rather than expecting it to be running.
        ActivityController.openSearchDestinationActivity(from, "Japan旅行榜单", 1);
        SearchDestinationActivity list = Screens.start(SearchDestinationActivity.class, shadowOf(from).getNextStartedActivity());
        // Waits for a row near the end of the list to be drawn before the whole text is read once.
        Screens.awaitText(list, "Kyoto· 旅行榜单");
        String shown = Screens.texts(list);
        // On failure the message is the full screen text; the second check also fixes the subtitle
        // that follows Tokyo's row.
        assertTrue(shown, shown.contains("Japan旅行榜单") && shown.contains("Tokyo· 旅行榜单\n2条旅行灵感"));

        ListView rows = (ListView) list.findViewById(R.id.mListView);
        // Clicks the second drawn row, passing position 1 and id 1; that row is expected to lead
        // to destination 12.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent toCards = shadowOf(list).getNextStartedActivity();
        assertEquals(CardCategoryActivity.class.getName(), toCards.getComponent().getClassName());
        // getLongExtra falls back to 0, so a missing extra fails against 12 instead of throwing.
        assertEquals(12, toCards.getLongExtra("destinationId", 0));
    }

    @Test
    public void subDestinationsOfADayOpenCardsForThatDay() throws Exception {
        // Opens the sub-destinations with the name France, then 7 and 3; the click below expects 7
        // to come back as dayId.
        ActivityController.openSubDestination(from, "France", 7, 3);
        SubDestinationActivity list = Screens.start(SubDestinationActivity.class, shadowOf(from).getNextStartedActivity());
        Screens.awaitText(list, "Paris· 旅行榜单");

        ListView rows = (ListView) list.findViewById(R.id.mListView);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent toCards = shadowOf(list).getNextStartedActivity();
        // Both extras default to 0 when absent, so neither assertion can pass on a missing key.
        assertEquals(31, toCards.getLongExtra("destinationId", 0));
        assertEquals(7, toCards.getLongExtra("dayId", 0));
    }
}
