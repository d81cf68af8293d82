/*
 * Checks which screen and extras a tap on the first row of a notification list starts, for three
 * load types. On a fresh stub server, setUp has a second user favorite trip 102 and then logs in
 * as the main user. tapFirst opens NotificationActivity with a LOAD_TYPE, waits for its list and
 * taps the first data row. It then returns the Intent that the tap started, for the test to
 * inspect.
 */
package com.bradalor.inspiration.notification;

import static com.bradalor.inspiration.Screens.http;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.AlbumActivity;
import com.bradalor.inspiration.activities.trip.TripDetailActivity;
import com.bradalor.inspiration.activities.user.PeopleActivity;
import com.bradalor.inspiration.activities.user.notification.NotificationActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Where a tap on a notification of each kind leads (NotificationFragment.onItemClick). */
@RunWith(AppTestRunner.class)
public class NotificationRoutesTest {

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    @Before
    public void setUp() throws Exception {
        // This request uses the second user's token before the main user logs in. It ensures that
        // a favorite notification pointing at trip 102 exists when load type 5 is opened.
        http("POST", "api/favorites.json", "tok-marco-0002", "{\"target_type\":\"UserActivity\",\"target_id\":102}");
        Screens.logInAsLin();
    }

    private static Intent tapFirst(int loadType) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class);
        intent.putExtra("LOAD_TYPE", loadType);
        final Activity screen = Screens.start(NotificationActivity.class, intent);
        // The list appears asynchronously, so the view tree is polled until a ListView is found,
        // and then looked up again for use.
        Screens.await(() -> Screens.findList(screen.getWindow().getDecorView(), ListView.class) != null);
        ListView list = Screens.findList(screen.getWindow().getDecorView(), ListView.class);
        // Header views come first in the adapter positions, so position getHeaderViewsCount() is
        // the first data row. For example, with one header the tap goes to position 1.
        return Screens.tap(screen, list, list.getHeaderViewsCount());
    }

    @Test
    public void followsOpenThePersonSystemNoticesTheirTargetAndFavoritesTheTrip() throws Exception {
        Intent follower = tapFirst(3);
        assertEquals(PeopleActivity.class.getName(), follower.getComponent().getClassName());
        // getLongExtra returns 0 when the extra is absent, which fails the check. Either of the
        // two followers is accepted, so the test does not depend on which follow notification is
        // listed first.
        long who = follower.getLongExtra(PeopleActivity.USER_ID, 0);
        assertEquals(true, who == 2 || who == 3);

        Intent album = tapFirst(4);
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        // A system notice opens the album named by its target, id 701 on the stub server.
        assertEquals(701, album.getLongExtra("albumId", 0));

        Intent favorite = tapFirst(5);
        assertEquals(TripDetailActivity.class.getName(), favorite.getComponent().getClassName());
        // The favorite row leads to the trip that was favorited in setUp.
        assertEquals(102, favorite.getLongExtra("userActivityId", 0));
    }
}
