/*
 * Walks Lin from the home timeline to user 3's page, follows her, opens the followings/fans lists,
 * then unfollows her from the same still-open page. Follow state is checked on the server through
 * Screens.http calls with Lin's token as well as on screen, so the assertions confirm that the
 * app's requests took effect.
 */
package com.bradalor.inspiration.user;

import static com.bradalor.inspiration.Screens.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.HomeActivity;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.user.PeopleActivity;
import com.bradalor.inspiration.activities.user.UserFansActivity;
import com.bradalor.inspiration.adapter.HomeTripAdapter;
import com.bradalor.inspiration.trip.TimelineTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** Another user's page with its tabs and follow / unfollow; the followings and fans lists. */
@RunWith(AppTestRunner.class)
public class PeopleTest {

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    /**
     * Asks the follows endpoint, with Lin's token, about followable id 3 and counts it as
     * following when the body contains "id":3.
     */
    private static boolean linFollowsAiko() throws Exception {
        return http("GET", "api/follows.json?followable_ids=3", "tok-lin-0001", null).contains("\"id\":3");
    }

    @Test
    public void anotherUsersPageFollowUnfollowAndHerFriends() throws Exception {
        // Posts an activity as user 3 so the timeline has a row by her; the search loop below
        // depends on such a row existing.
        http("POST", "api/user_activities.json", "tok-aiko-0003", "{\"topic\":\"Orsay clocks\",\"district_id\":31}");
        Screens.logInAsLin();
        HomeActivity home = Screens.startHome();
        final HomeTripAdapter adapter = TimelineTest.adapter(TimelineTest.timeline(home));
        // Timeline rows load asynchronously, so the test waits until the adapter has at least one.
        Screens.await(() -> adapter.getCount() > 0);
        int row = 0;
        // Finds the first timeline row whose author is user 3.
        while (adapter.getItem(row).activity.user.id != 3) {
            row++;
        }
        // Builds that row's view and taps its avatar, which records a PeopleActivity start on
        // home.
        adapter.getView(row, null, TimelineTest.timeline(home).getListView()).findViewById(R.id.profile_image).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PeopleActivity.class.getName(), intent.getComponent().getClassName());
        final PeopleActivity page = Screens.start(PeopleActivity.class, intent);
        Screens.awaitText(page, "Aiko");
        // Each wait polls until its text appears. Before any click, the page shows her name, a
        // followings count of 1, the follow-her label and both activity texts.
        Screens.awaitText(page, "1关注");
        Screens.awaitText(page, "关注她");
        Screens.awaitText(page, "Orsay clocks");
        Screens.awaitText(page, "Louvre after dark");
        assertEquals(3, ((TabLayout) page.findViewById(R.id.sliding_tabs)).getTabCount());

        // The follow button is looked up by its label once it exists. Because the request is
        // asynchronous, the test polls the server for the follow before waiting for the label to
        // turn into "followed".
        Screens.await(() -> Screens.withText(page.getWindow().getDecorView(), "关注她") != null);
        Screens.withText(page.getWindow().getDecorView(), "关注她").performClick();
        Screens.await(PeopleTest::linFollowsAiko);
        Screens.awaitText(page, "已关注");

        // Tapping the fans count opens UserFansActivity. It must open on tab 1, the fans tab, with
        // "her" titles, and list Lin, who now follows user 3.
        page.findViewById(R.id.tvFansView).performClick();
        Intent friends = shadowOf(page).getNextStartedActivity();
        assertEquals(UserFansActivity.class.getName(), friends.getComponent().getClassName());
        UserFansActivity lists = Screens.start(UserFansActivity.class, friends);
        TabLayout tabs = (TabLayout) lists.findViewById(R.id.tabLayout);
        assertEquals("她的关注", tabs.getTabAt(0).getText().toString());
        assertEquals("她的粉丝", tabs.getTabAt(1).getText().toString());
        assertEquals(1, tabs.getSelectedTabPosition());
        Screens.awaitText(lists, "Lin");

        // Tapping "followed" asks for confirmation in a MaterialDialog; only its positive button
        // sends the unfollow.
        Screens.withText(page.getWindow().getDecorView(), "已关注").performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Screens.await(() -> !linFollowsAiko());
        Screens.awaitText(page, "关注她");
        assertFalse(linFollowsAiko());
        // User 3's own followings, read without a token, still name Lin; the unfollow removed only
        // Lin's follow of user 3.
        assertTrue(http("GET", "api/users/3/followings.json", null, null).contains("\"name\":\"Lin\""));
    }
}
