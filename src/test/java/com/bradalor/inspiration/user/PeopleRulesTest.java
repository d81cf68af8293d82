/*
 * Checks two people-page rules against a server reset with nobody logged in. Tapping follow while
 * logged out opens the login screen. A logged-in user's own page shows none of the follow-state
 * labels. The test also calls ActivityController.openUserFansActivity with four (flag, number)
 * cases and reads the two tab titles of the UserFansActivity it starts, expecting the owner word
 * in them to change with those arguments.
 */
package com.bradalor.inspiration.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.login.LoginActivity;
import com.bradalor.inspiration.activities.user.PeopleActivity;
import com.bradalor.inspiration.activities.user.UserFansActivity;
import com.bradalor.inspiration.manager.ActivityController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The rules of the people pages: following needs a login, no follow button on my own page, list titles. */
@RunWith(AppTestRunner.class)
public class PeopleRulesTest {

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    /**
     * Builds the intent that PeopleActivity reads its user id from and starts it through
     * Screens.start. The id goes in as a long extra, so page(2) puts 2L under USER_ID.
     */
    private static PeopleActivity page(long userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PeopleActivity.class);
        intent.putExtra(PeopleActivity.USER_ID, userId);
        return Screens.start(PeopleActivity.class, intent);
    }

    @Test
    public void followingNeedsALoginAndMyOwnPageHasNoFollowButton() throws Exception {
        PeopleActivity marco = page(2);
        // Waiting for the "follow him" label first makes sure user 2's page has loaded before the
        // click.
        Screens.awaitText(marco, "关注他");
        marco.onFollowedViewClick();
        // Logged out, the click follows nobody; it records a started activity instead, and that
        // next intent must name LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(marco).getNextStartedActivity().getComponent().getClassName());

        Screens.logInAsLin();
        PeopleActivity me = page(1);
        Screens.awaitText(me, "Lin");
        Screens.settle();
        // Splits all on-screen text into lines so the check below matches whole labels, not
        // substrings of longer text.
        List<String> shown = Arrays.asList(Screens.texts(me).split("\n"));
        // None of "follow her", "followed" or "mutual follow" may appear on user 1's own page.
        assertFalse(shown.contains("关注她") || shown.contains("已关注") || shown.contains("互相关注"));
    }

    @Test
    public void friendListTitlesNameWhoseListsTheyAre() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Each case is {flag, number, expected owner word}. With the flag false the word is "me"
        // even with number 2. With the flag true, 0 gives "her", 1 gives "him" and 2 gives the
        // neutral "TA".
        String[][] cases = {{"false", "2", "我"}, {"true", "0", "她"}, {"true", "1", "他"}, {"true", "2", "TA"}};
        for (String[] c : cases) {
            // The host only records this start; Screens.start then launches UserFansActivity from
            // the recorded intent.
            ActivityController.openUserFansActivity(host, 0, 2, Boolean.parseBoolean(c[0]), Integer.parseInt(c[1]));
            UserFansActivity lists = Screens.start(UserFansActivity.class, shadowOf(host).getNextStartedActivity());
            TabLayout tabs = (TabLayout) lists.findViewById(R.id.tabLayout);
            // Tab 0 must read "<owner>'s followings" and tab 1 "<owner>'s fans", for example
            // "她的关注" and "她的粉丝" for case {true, 0}.
            assertEquals(c[2] + "的关注", tabs.getTabAt(0).getText().toString());
            assertEquals(c[2] + "的粉丝", tabs.getTabAt(1).getText().toString());
        }
    }
}
