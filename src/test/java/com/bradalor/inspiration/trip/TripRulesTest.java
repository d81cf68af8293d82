/*
 * Checks the rules behind timeline row actions: logged out, each action only opens LoginActivity;
 * the more menu offers edit and delete on the user's own trips and a recommend on others'; and a
 * like the server refuses is taken back on the row. openTimeline waits for five rows before any
 * row is looked up, and menu() reads the entries of the popup that a row's more button opens.
 */
package com.bradalor.inspiration.trip;

import static com.bradalor.inspiration.Screens.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.HomeActivity;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.login.LoginActivity;
import com.bradalor.inspiration.adapter.HomeTripAdapter;
import com.bradalor.inspiration.model.V1.HomeUserActivityModel;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshObservableListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules the row actions rest on: login first, owner-only entries, and undoing a refused action. */
@RunWith(AppTestRunner.class)
public class TripRulesTest {

    private HomeActivity home;
    private HomeTripAdapter adapter;
    private PullToRefreshObservableListView list;

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    private void openTimeline() throws Exception {
        home = Screens.startHome();
        list = TimelineTest.timeline(home);
        adapter = TimelineTest.adapter(list);
        // Five rows, whether or not Lin is logged in; rows are then found by trip id.
        Screens.await(() -> adapter.getCount() == 5);
    }

    private View row(long tripId) {
        return TimelineTest.rowView(list, tripId);
    }

    private List<String> menu(long tripId) {
        row(tripId).findViewById(R.id.item_more).performClick();
        // The popup is read from the application's shadow as the latest one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = Screens.find(popup.getContentView(), ListView.class);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Entries are compared by their string form.
            entries.add(String.valueOf(items.getAdapter().getItem(i)));
        }
        // Dismissed so the next call reads its own popup and not this one.
        popup.dismiss();
        return entries;
    }

    @Test
    public void loggedOutRowActionsOpenTheLoginAndChangeNothing() throws Exception {
        openTimeline();
        // Each of the three buttons on trip 102 must start the login screen;
        // getNextStartedActivity consumes one intent per pass, so each tap is checked on its own.
        for (int item : new int[]{R.id.item_fav, R.id.item_like, R.id.item_comment}) {
            row(102).findViewById(item).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        Screens.settle();
        // Read without a token: trip 102 must still hold one like and no favorites.
        String status = http("GET", "api/statuses.json?target_type=UserActivity&target_ids=102", null, null);
        assertTrue(status.contains("\"likes_count\":1") && status.contains("\"favorites_count\":0"));
    }

    @Test
    public void onlyMyOwnTripsOfferEditAndDeleteAndOthersRecommend() throws Exception {
        Screens.logInAsLin();
        openTimeline();
        // Trip 102 is Lin's own; 104 is not.
        List<String> mine = menu(102);
        assertTrue(mine.contains("修改") && mine.contains("删除"));
        assertFalse(mine.contains("推荐给粉丝"));
        List<String> marcos = menu(104);
        assertTrue(marcos.contains("推荐给粉丝"));
        assertFalse(marcos.contains("删除"));
        // The server also refuses Lin's delete of 104 with 403, matching the missing menu entry.
        assertTrue(http("DELETE", "api/user_activities/104.json", "tok-lin-0001", null).contains("\"status\":403"));
    }

    @Test
    public void aLikeTheServerRefusesIsUndoneOnTheRow() throws Exception {
        Screens.logInAsLin();
        openTimeline();
        // Besides the rows, the follow ids must have loaded before the tap.
        Screens.await(() -> adapter.followsIds.contains(2L));
        // Marco deletes 104 on the server while its row stays on screen, so the like sent next
        // cannot succeed.
        http("DELETE", "api/user_activities/104.json", "tok-marco-0002", null);
        View lagoon = row(104);
        lagoon.findViewById(R.id.item_fav).performClick();
        final HomeUserActivityModel refused = TimelineTest.row(adapter, 104);
        // Right after the tap, before any answer, the row already shows the like and a count of 1.
        assertTrue(refused.activity.current_user_liked);
        assertEquals(1, refused.activity.likesCount);
        // Once the refusal arrives, the flag goes back to false and the count back to 0.
        Screens.await(() -> !refused.activity.current_user_liked);
        assertEquals(0, refused.activity.likesCount);
    }
}
