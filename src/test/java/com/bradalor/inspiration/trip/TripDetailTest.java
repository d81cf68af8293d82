package com.bradalor.inspiration.trip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.HomeActivity;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.trip.TripDetailActivity;
import com.bradalor.inspiration.activities.user.notification.NotificationGroupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 3: trip detail from a trip row (the grid on my page) and from a notification. */
@RunWith(AppTestRunner.class)
public class TripDetailTest {

    @Before
    public void setUp() throws Exception {
        Screens.freshServer();
    }

    @After
    public void tearDown() {
        TimelineTest.logOut();
    }

    /** The first list of the given kind under a view that holds at least one row. */
    public static <T extends AbsListView> T findList(View view, Class<T> kind) {
        if (kind.isInstance(view) && ((AbsListView) view).getAdapter() != null && ((AbsListView) view).getAdapter().getCount() > 0) {
            return kind.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findList(((ViewGroup) view).getChildAt(i), kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row at the adapter position, as a touch on it does, and returns the screen it starts. */
    public static Intent tap(Activity screen, AbsListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void detailOpensFromMyTripGridAndFromALikeNotification() throws Exception {
        TimelineTest.logIn("M0002", "tok-marco-0002", 2);
        final HomeActivity home = TimelineTest.startHome();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(3).select();
        Screens.await(() -> findList(home.getWindow().getDecorView(), GridView.class) != null);
        GridView grid = findList(home.getWindow().getDecorView(), GridView.class);
        assertEquals(2, grid.getAdapter().getCount());
        Intent fromRow = tap(home, grid, 1);
        assertEquals(TripDetailActivity.class.getName(), fromRow.getComponent().getClassName());
        TripDetailActivity detail = Screens.start(TripDetailActivity.class, fromRow);
        Screens.awaitText(detail, "Red gates at dawn");
        Screens.awaitText(detail, "We climbed Inari before the crowds.");

        final NotificationGroupActivity likes = Screens.start(NotificationGroupActivity.class, new Intent(home, NotificationGroupActivity.class));
        Screens.await(() -> findList(likes.getWindow().getDecorView(), ListView.class) != null);
        ListView list = findList(likes.getWindow().getDecorView(), ListView.class);
        Intent fromNotice = tap(likes, list, list.getHeaderViewsCount());
        assertEquals(101, fromNotice.getLongExtra("userActivityId", 0));
        TripDetailActivity again = Screens.start(TripDetailActivity.class, fromNotice);
        Screens.awaitText(again, "Red gates at dawn");
    }
}
