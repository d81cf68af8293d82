/*
 * Drives the search screens under Robolectric, inside the rule from Screens.freshServerLoggedOut,
 * and waits on rendered text before asserting. Each test opens a screen through ActivityController
 * from a plain host activity. It reads back the intent the host would start from the host's
 * shadow, then launches that intent with Screens.start. Search history lives in a Realm store that
 * is emptied before and after every test, so history counts see only what the current test adds.
 * The config qualifier fixes the screen width and height for every test here.
 */
package com.bradalor.inspiration.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v7.widget.SearchView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.search.SearchActivity;
import com.bradalor.inspiration.activities.search.SearchFeaturedActivity;
import com.bradalor.inspiration.activities.search.v1.SearchUserActivity;
import com.bradalor.inspiration.activities.search.v1.SearchUserActivityActivity;
import com.bradalor.inspiration.model.realm.RealmDestinationObject;
import com.bradalor.inspiration.utils.RealmHelper;

import io.realm.Realm;
import com.bradalor.inspiration.manager.ActivityController;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Full search: hints while typing, results by section, and the history of searches. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SearchTest {

    /**
     * Plain host whose shadow records the intents that ActivityController starts; tests take them
     * back with getNextStartedActivity.
     */
    private Activity from;

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    @Before
    public void setUp() throws Exception {
        // setup() takes the host through create, start and resume, so it can start other
        // activities.
        from = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared before each test as well, because entries left by earlier test classes would
        // upset the exact history counts below.
        clearHistory();
    }

    /** The search history store outlives the test's application: leave it empty. */
    @After
    public void clearHistory() {
        // Realm rejects writes outside a transaction, so the delete of every stored destination
        // sits between begin and commit.
        Realm realm = RealmHelper.getInstance().getRealm();
        realm.beginTransaction();
        realm.where(RealmDestinationObject.class).findAll().clear();
        realm.commitTransaction();
    }

    @Test
    public void usersAndTripsMatchingAQueryAndTheLandingPage() throws Exception {
        // Relies on the stub server answering "ar" with Marco and without Aiko.
        ActivityController.openSearchUserActivity(from, "ar");
        SearchUserActivity users = Screens.start(SearchUserActivity.class, shadowOf(from).getNextStartedActivity());
        Screens.awaitText(users, "Marco");
        assertTrue(!Screens.texts(users).contains("Aiko"));

        ActivityController.openSearchUserActivityActivity(from, "crowds");
        SearchUserActivityActivity trips = Screens.start(SearchUserActivityActivity.class, shadowOf(from).getNextStartedActivity());
        Screens.awaitText(trips, "Red gates at dawn");
        // The list wraps its adapter with header or footer views, so the trip count is read from
        // the wrapped adapter; "crowds" must match exactly one trip.
        ListView tripRows = (ListView) trips.findViewById(R.id.mListView);
        assertEquals(1, ((HeaderViewListAdapter) tripRows.getAdapter()).getWrappedAdapter().getCount());

        // Started with an explicit intent; Aiko must show here even though the "ar" user search
        // left her out.
        SearchFeaturedActivity featured = Screens.start(SearchFeaturedActivity.class, new Intent(from, SearchFeaturedActivity.class));
        Screens.awaitText(featured, "Japan");
        assertTrue(Screens.texts(featured).contains("Aiko"));
    }

    @Test
    public void typingShowsHintsAndSubmittingShowsSectionsAndKeepsHistory() throws Exception {
        // Opened with a null query, so the box starts empty and typing drives the hint popup.
        ActivityController.openSearchActivity(from, null, 0);
        SearchActivity search = Screens.start(SearchActivity.class, shadowOf(from).getNextStartedActivity());
        SearchView box = Screens.find(search.getWindow().getDecorView(), SearchView.class);
        box.findViewById(R.id.search_src_text).requestFocus();
        // The false flag changes the text without submitting, so this step only loads hints.
        box.setQuery("Ky", false);
        Screens.awaitText(search, "Kyoto");
        final ListView hints = (ListView) search.findViewById(R.id.popupListView);
        assertEquals(2, hints.getCount()); // Tokyo and Kyoto

        // A hint searches for its destination, which opens directly and joins the history.
        hints.performItemClick(hints.getChildAt(1), 1, 1);
        // The hint click starts its screen asynchronously; peekNextStartedActivity leaves the
        // intent in place, so it can still be taken on the next line.
        Screens.await(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent opened = shadowOf(search).getNextStartedActivity();
        // Kyoto's destination id is 12; the default of 0 makes a missing extra fail the check.
        assertEquals(12, opened.getLongExtra("destinationId", 0));

        // The true flag submits, which runs the full search and adds "tea" to the history after
        // the Kyoto entry from the hint click.
        box.setQuery("tea", true);
        Screens.awaitText(search, "Kyoto shrines and tea");
        String shown = Screens.texts(search);
        // The message argument prints all rendered text when either section heading is missing.
        assertTrue(shown, shown.contains("Collections") && shown.contains("Trips"));

        // History, newest first, comes back on the next start.
        SearchActivity again = Screens.start(SearchActivity.class, new Intent(from, SearchActivity.class));
        // A fresh screen reloads history from Realm, so the test polls until both rows have
        // arrived.
        ListView history = (ListView) again.findViewById(R.id.popupListView);
        Screens.await(() -> history.getCount() == 2);
        // startsWith checks newest-first order: "tea" was stored last, then "Kyoto".
        assertTrue(Screens.texts(history), Screens.texts(history).startsWith("tea\nKyoto\n"));

        // The search landing shows the same history in its header.
        SearchFeaturedActivity featured = Screens.start(SearchFeaturedActivity.class, new Intent(from, SearchFeaturedActivity.class));
        // The exact match means the header holds these two entries and no other text.
        assertEquals("tea\nKyoto\n", Screens.texts(featured.findViewById(R.id.destinationLayout)));
    }

    @Test
    public void aTripWithAPhotoShowsItAfterATextOnlyTripHidItsPhoto() throws Exception {
        // Posts a trip with only a topic and district id under token tok-lin-0001 straight to the
        // stub server, so the first result has no photo.
        Screens.http("POST", "api/user_activities.json", "tok-lin-0001", "{\"topic\":\"Quiet notes\",\"district_id\":12}");
        ActivityController.openSearchActivity(from, "Quiet notes", 0);
        SearchActivity search = Screens.start(SearchActivity.class, shadowOf(from).getNextStartedActivity());
        Screens.awaitText(search, "Quiet notes");
        // This reference is kept across the second search, so the same view must switch back to
        // VISIBLE when a trip with a photo fills it.
        View photo = search.findViewById(R.id.tripLayout).findViewById(R.id.photoLayout);
        assertEquals(View.GONE, photo.getVisibility());

        Screens.find(search.getWindow().getDecorView(), SearchView.class).setQuery("crowds", true);
        Screens.awaitText(search, "Red gates at dawn");
        assertEquals(View.VISIBLE, photo.getVisibility());
    }

    @Test
    public void aQueryMatchingNothingShowsTheEmptyViewAndAnEmptySubmitSendsNothing() throws Exception {
        ActivityController.openSearchActivity(from, "zzzz", 0);
        final SearchActivity search = Screens.start(SearchActivity.class, shadowOf(from).getNextStartedActivity());
        // Results arrive asynchronously, so the empty view is polled; after a miss, wikLayout must
        // stay hidden too.
        Screens.await(() -> search.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.wikLayout).getVisibility());

        SearchView box = Screens.find(search.getWindow().getDecorView(), SearchView.class);
        // Submitting an empty query must send nothing; settle lets any pending work run before the
        // checks.
        box.setQuery("", true);
        Screens.settle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.emptyView).getVisibility());
        // A count of zero also shows that the query passed in through the intent was not stored as
        // history.
        assertEquals(0, RealmHelper.getInstance().getRealm().where(RealmDestinationObject.class).findAll().size());
    }
}
