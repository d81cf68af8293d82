/*
 * Opens trip detail two ways for the same user: from the trip grid on the home screen's fourth
 * tab, and from the first row of the notification group screen. For each, Screens.tap returns the
 * intent the tap started, the test checks that intent, and then it starts TripDetailActivity with
 * it by hand. The detail screens are checked by the trip's title and text appearing.
 */
package com.bradalor.inspiration.trip;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.HomeActivity;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.trip.TripDetailActivity;
import com.bradalor.inspiration.activities.user.notification.NotificationGroupActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;

/** Trip detail from a trip row (the grid on my page) and from a notification. */
@RunWith(AppTestRunner.class)
public class TripDetailTest {

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    @Test
    public void detailOpensFromMyTripGridAndFromALikeNotification() throws Exception {
        // Logs in as user 2, whose page grid is expected to list two trips.
        Screens.logIn("M0002", "tok-marco-0002", 2);
        final HomeActivity home = Screens.startHome();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(3).select();
        Screens.await(() -> Screens.findList(home.getWindow().getDecorView(), GridView.class) != null);
        GridView grid = Screens.findList(home.getWindow().getDecorView(), GridView.class);
        assertEquals(2, grid.getAdapter().getCount());
        // Screens.tap returns the intent the tapped row started; it must target
        // TripDetailActivity, and the test launches it itself.
        Intent fromRow = Screens.tap(home, grid, 1);
        assertEquals(TripDetailActivity.class.getName(), fromRow.getComponent().getClassName());
        TripDetailActivity detail = Screens.start(TripDetailActivity.class, fromRow);
        Screens.awaitText(detail, "Red gates at dawn");
        Screens.awaitText(detail, "We climbed Inari before the crowds.");

        final NotificationGroupActivity likes = Screens.start(NotificationGroupActivity.class, new Intent(home, NotificationGroupActivity.class));
        Screens.await(() -> Screens.findList(likes.getWindow().getDecorView(), ListView.class) != null);
        ListView list = Screens.findList(likes.getWindow().getDecorView(), ListView.class);
        // The first row after the list's headers is the first notification; its intent carries
        // trip 101 under userActivityId.
        Intent fromNotice = Screens.tap(likes, list, list.getHeaderViewsCount());
        assertEquals(101, fromNotice.getLongExtra("userActivityId", 0));
        TripDetailActivity again = Screens.start(TripDetailActivity.class, fromNotice);
        Screens.awaitText(again, "Red gates at dawn");
    }
}
