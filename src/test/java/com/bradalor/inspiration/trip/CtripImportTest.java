/*
 * Checks that photos from another travel-notes source can be added to the trip being written. Each
 * test reaches the create screen through the add-photo sheet and picks a source row by its text.
 * It then marks photos in the source's list or detail screen and confirms with the upload menu
 * item. Finally it counts the grid items that come back to the create screen. The Ctrip test needs
 * UserManager's has-trips flag set by the home screen, and tearDown clears that flag again.
 */
package com.bradalor.inspiration.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.user.BindCYJActivity;
import com.bradalor.inspiration.activities.user.trip.CYJTripListActivity;
import com.bradalor.inspiration.activities.user.trip.CreateTripActivity;
import com.bradalor.inspiration.activities.user.trip.CtripTripDetailActivity;
import com.bradalor.inspiration.activities.user.trip.CtripTripListActivity;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.manager.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Importing photos of a Ctrip trip into the trip being written. */
@RunWith(AppTestRunner.class)
public class CtripImportTest {

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    @Before
    public void setUp() throws Exception {
        Screens.logInAsLin();
    }

    /**
     * UserManager is reached through getInstance, so its has-trips flag could outlive this test;
     * resetting it keeps later tests from seeing a sheet they do not expect.
     */
    @After
    public void tearDown() throws Exception {
        UserManager.getInstance().setHasCtripTrips(false);
    }

    /** Opens the create-trip screen from the given one and picks a source in its add-photo sheet. */
    private CreateTripActivity addPhotosFrom(Activity from, String source) {
        // ActivityController only requests the start, so the started intent is taken from the
        // source activity's shadow and launched by hand.
        ActivityController.openCreateTripActivity(from, null);
        CreateTripActivity create = Screens.start(CreateTripActivity.class, shadowOf(from).getNextStartedActivity());
        RecyclerView grid = (RecyclerView) create.findViewById(R.id.photoGridView);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 2000);
        // A new create screen's grid holds only the add tile, so position 0 is the tile, and
        // tapping it opens the source sheet.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Screens.settle();
        Screens.tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), source);
        return create;
    }

    @Test
    public void photosOfACtripTripAreAddedToTheTripBeingWritten() throws Exception {
        // The home screen asks Ctrip whether the signed-in user has trips to import.
        Activity host = Screens.startHome();
        // The test waits for that answer before opening the create screen and its sheet.
        Screens.await(() -> UserManager.getInstance().isHasCtripTrips());
        CreateTripActivity create = addPhotosFrom(host, "从携程游记添加");
        CtripTripListActivity trips = Screens.next(create, CtripTripListActivity.class);
        Screens.awaitText(trips, "Spring in Kyoto");
        Screens.awaitText(trips, "Bangkok nights");
        Screens.tapRow(trips.getWindow().getDecorView(), "Spring in Kyoto");
        CtripTripDetailActivity images = Screens.next(trips, CtripTripDetailActivity.class);
        Screens.settle();
        // The detail grid fills after its images load; the wait needs at least two children before
        // the first two are marked.
        Screens.await(() -> childGrid(images).getChildCount() >= 2);
        GridView shown = childGrid(images);
        shown.getChildAt(0).findViewById(R.id.markView).performClick();
        shown.getChildAt(1).findViewById(R.id.markView).performClick();
        shadowOf(images).clickMenuItem(R.id.upload);
        Screens.settle();
        // Confirming closes both the detail screen and the trip list, which leaves the create
        // screen on top.
        assertTrue(images.isFinishing());
        assertTrue(trips.isFinishing());
        // Three items: the two imported photos plus the add tile.
        assertEquals(3, ((RecyclerView) create.findViewById(R.id.photoGridView)).getAdapter().getItemCount());
    }

    @Test
    public void photosOfTheBoundCyjAccountAreAddedToTheTripBeingWritten() throws Exception {
        // The bind screen finishing is taken as the account being bound. The finished screen then
        // serves as the activity the create screen is opened from.
        BindCYJActivity bind = Screens.start(BindCYJActivity.class, new Intent(RuntimeEnvironment.getApplication(), BindCYJActivity.class));
        ((EditText) bind.findViewById(R.id.emailView)).setText("lin@cyj.example");
        ((EditText) bind.findViewById(R.id.passwordView)).setText("lin-notes-1");
        bind.findViewById(R.id.bindButton).performClick();
        Screens.await(bind::isFinishing);
        CreateTripActivity create = addPhotosFrom(bind, "从蝉游记添加");
        CYJTripListActivity trips = Screens.next(create, CYJTripListActivity.class);
        Screens.awaitText(trips, "我的蝉游记");
        Screens.awaitText(trips, "Two days in Tokyo");
        // Tapping a trip shows its days in the same list screen, so the following waits look at
        // trips again.
        Screens.tapRow(trips.getWindow().getDecorView(), "Kyoto in the rain");
        Screens.awaitText(trips, "Day 1 Arriving in Kyoto");
        Screens.awaitText(trips, "Rain all evening, so noodles near the hotel.");
        GridView day1 = Screens.find(trips.findViewById(R.id.listView), GridView.class);
        // The first photo of day 1 must be visible before it is marked.
        assertEquals(View.VISIBLE, day1.getChildAt(0).findViewById(R.id.imageview).getVisibility());
        day1.getChildAt(0).findViewById(R.id.markView).performClick();
        shadowOf(trips).clickMenuItem(R.id.upload);
        Screens.settle();
        assertTrue(trips.isFinishing());
        // Two items: the one imported photo plus the add tile.
        assertEquals(2, ((RecyclerView) create.findViewById(R.id.photoGridView)).getAdapter().getItemCount());
    }

    /**
     * Finds the first GridView under the detail screen's pull-to-refresh list.
     */
    private static GridView childGrid(Activity images) {
        return Screens.find(images.findViewById(R.id.mPullToRefreshListView), GridView.class);
    }
}
