package com.bradalor.inspiration.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.HomeActivity;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.user.BindCYJActivity;
import com.bradalor.inspiration.activities.user.trip.CYJTripListActivity;
import com.bradalor.inspiration.activities.user.trip.CreateTripActivity;
import com.bradalor.inspiration.activities.user.trip.CtripTripDetailActivity;
import com.bradalor.inspiration.activities.user.trip.CtripTripListActivity;
import com.bradalor.inspiration.login.LoginTest;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.manager.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Importing photos of a Ctrip trip into the trip being written. */
@RunWith(AppTestRunner.class)
public class CtripImportTest {

    @Before
    public void setUp() throws Exception {
        Screens.freshServer();
        LoginTest.loggedInAs("M0001", 1, "tok-lin-0001");
    }

    @After
    public void tearDown() throws Exception {
        UserManager.getInstance().setHasCtripTrips(false);
        LoginTest.dropScreens();
        LoginTest.loggedOut();
    }

    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void tapRow(View root, String text) {
        View view = withText(root, text);
        while (!(view.getParent() instanceof AbsListView)) {
            view = (View) view.getParent();
        }
        AbsListView list = (AbsListView) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
    }

    private <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Screens.start(screen, intent);
    }

    /** Opens the create-trip screen from the given one and picks a source in its add-photo sheet. */
    private CreateTripActivity addPhotosFrom(Activity from, String source) {
        ActivityController.openCreateTripActivity(from, null);
        CreateTripActivity create = Screens.start(CreateTripActivity.class, shadowOf(from).getNextStartedActivity());
        RecyclerView grid = (RecyclerView) create.findViewById(R.id.photoGridView);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 2000);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Screens.settle();
        tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), source);
        return create;
    }

    @Test
    public void photosOfACtripTripAreAddedToTheTripBeingWritten() throws Exception {
        // The home screen asks Ctrip whether the signed-in user has trips to import.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity host = Screens.start(HomeActivity.class, launch);
        Screens.await(() -> UserManager.getInstance().isHasCtripTrips());
        CreateTripActivity create = addPhotosFrom(host, "从携程游记添加");
        CtripTripListActivity trips = next(create, CtripTripListActivity.class);
        Screens.awaitText(trips, "Spring in Kyoto");
        Screens.awaitText(trips, "Bangkok nights");
        tapRow(trips.getWindow().getDecorView(), "Spring in Kyoto");
        CtripTripDetailActivity images = next(trips, CtripTripDetailActivity.class);
        Screens.settle();
        Screens.await(() -> childGrid(images).getChildCount() >= 2);
        GridView shown = childGrid(images);
        shown.getChildAt(0).findViewById(R.id.markView).performClick();
        shown.getChildAt(1).findViewById(R.id.markView).performClick();
        shadowOf(images).clickMenuItem(R.id.upload);
        Screens.settle();
        assertTrue(images.isFinishing());
        assertTrue(trips.isFinishing());
        assertEquals(3, ((RecyclerView) create.findViewById(R.id.photoGridView)).getAdapter().getItemCount());
    }

    @Test
    public void photosOfTheBoundCyjAccountAreAddedToTheTripBeingWritten() throws Exception {
        BindCYJActivity bind = Screens.start(BindCYJActivity.class, new Intent(RuntimeEnvironment.getApplication(), BindCYJActivity.class));
        ((EditText) bind.findViewById(R.id.emailView)).setText("lin@cyj.example");
        ((EditText) bind.findViewById(R.id.passwordView)).setText("lin-notes-1");
        bind.findViewById(R.id.bindButton).performClick();
        Screens.await(bind::isFinishing);
        CreateTripActivity create = addPhotosFrom(bind, "从蝉游记添加");
        CYJTripListActivity trips = next(create, CYJTripListActivity.class);
        Screens.awaitText(trips, "我的蝉游记");
        Screens.awaitText(trips, "Two days in Tokyo");
        tapRow(trips.getWindow().getDecorView(), "Kyoto in the rain");
        Screens.awaitText(trips, "Day 1 Arriving in Kyoto");
        Screens.awaitText(trips, "Rain all evening, so noodles near the hotel.");
        GridView day1 = firstGrid(trips.findViewById(R.id.listView));
        assertEquals(View.VISIBLE, day1.getChildAt(0).findViewById(R.id.imageview).getVisibility());
        day1.getChildAt(0).findViewById(R.id.markView).performClick();
        shadowOf(trips).clickMenuItem(R.id.upload);
        Screens.settle();
        assertTrue(trips.isFinishing());
        assertEquals(2, ((RecyclerView) create.findViewById(R.id.photoGridView)).getAdapter().getItemCount());
    }

    private static GridView childGrid(Activity images) {
        return firstGrid(images.findViewById(R.id.mPullToRefreshListView));
    }

    private static GridView firstGrid(View root) {
        if (root instanceof GridView) {
            return (GridView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                GridView found = firstGrid(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
