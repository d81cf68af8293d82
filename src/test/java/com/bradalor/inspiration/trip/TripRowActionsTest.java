/*
 * Drives the like, favorite, recommend, follow and delete actions of timeline rows as Lin,
 * checking each both on the stub server through its HTTP API and on the row or adapter. Rows are
 * looked up by trip id through TimelineTest helpers, and the list and adapter fields are set only
 * once openTimeline has run.
 */
package com.bradalor.inspiration.trip;

import static com.bradalor.inspiration.Screens.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.HomeActivity;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.adapter.HomeTripAdapter;
import com.bradalor.inspiration.view.BottomToolItem;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshObservableListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** A trip row's actions on the timeline change what the server holds and what the row shows. */
@RunWith(AppTestRunner.class)
public class TripRowActionsTest {

    /**
     * Set by openTimeline; the test reads its followsIds and its count.
     */
    private HomeTripAdapter adapter;
    private PullToRefreshObservableListView list;

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    private void openTimeline() throws Exception {
        Screens.logInAsLin();
        HomeActivity home = Screens.startHome();
        list = TimelineTest.timeline(home);
        adapter = TimelineTest.adapter(list);
        // Six rows plus user 2 in followsIds means both the timeline and the follow ids have
        // loaded.
        Screens.await(() -> adapter.getCount() == 6 && adapter.followsIds.contains(2L));
    }

    private View row(long tripId) {
        return TimelineTest.rowView(list, tripId);
    }

    /**
     * Asked with Lin's token, so fields such as current_user_favorited describe Lin.
     */
    private String status(long tripId) throws Exception {
        return http("GET", "api/statuses.json?target_type=UserActivity&target_ids=" + tripId, "tok-lin-0001", null);
    }

    /**
     * The BottomToolItem's text is its count; a zero count shows as an empty string, as the check
     * on row 101 shows.
     */
    private static String count(View row, int item) {
        return ((BottomToolItem) row.findViewById(item)).getItemView().getText().toString();
    }

    /** Picks an entry of the row's "more" menu, as a tap on it does. */
    private void more(View row, String entry) {
        // The click opens the popup; clickPopupItem then picks the entry by its label.
        row.findViewById(R.id.item_more).performClick();
        Screens.clickPopupItem(entry);
    }

    @Test
    public void likeFavoriteRecommendFollowAndDeleteReachTheServerAndTheRow() throws Exception {
        // Marco recommends trip 103 before the timeline loads; this extra event is why six rows
        // are awaited here, where TripRulesTest sees five.
        http("POST", "api/recommends.json", "tok-marco-0002", "{\"target_type\":\"UserActivity\",\"target_id\":103}");
        openTimeline();

        View louvre = row(103);
        // Each action is checked first on the server, then on the row view the test still holds.
        louvre.findViewById(R.id.item_fav).performClick();
        Screens.await(() -> status(103).contains("\"likes_count\":1"));
        assertEquals("1", count(louvre, R.id.item_fav));
        View gates = row(101);
        gates.findViewById(R.id.item_fav).performClick();
        Screens.await(() -> status(101).contains("\"likes_count\":0"));
        // Tapping item_fav on 101 takes its likes to 0, and the count text becomes empty.
        assertEquals("", count(gates, R.id.item_fav));

        louvre.findViewById(R.id.item_like).performClick();
        // Waits for favorites_count 0 on 103; this step has no row check.
        Screens.await(() -> status(103).contains("\"favorites_count\":0"));
        View tuna = row(102);
        tuna.findViewById(R.id.item_like).performClick();
        Screens.await(() -> status(102).contains("\"current_user_favorited\":true"));
        assertEquals("1", count(tuna, R.id.item_like));

        more(gates, "推荐给粉丝");
        // The public timeline, read without a token, must now begin with a recommend event by user
        // 1.
        Screens.await(() -> http("GET", "api/timelines.json", null, null).matches("(?s)\\{\"data\":\\[\\{\"event_type\":\"recommend\",\"user\":\\{\"id\":1,.*"));

        TextView follow = (TextView) row(103).findViewById(R.id.followed);
        assertEquals(View.VISIBLE, follow.getVisibility());
        // Following the owner of trip 103, user 3, must reach the server's follow list, enter
        // followsIds and hide the button on a freshly fetched row.
        follow.performClick();
        Screens.await(() -> http("GET", "api/follows.json?followable_ids=3", "tok-lin-0001", null).contains("\"id\":3"));
        assertTrue(adapter.followsIds.contains(3L));
        assertEquals(View.GONE, row(103).findViewById(R.id.followed).getVisibility());

        int before = adapter.getCount();
        more(row(102), "删除");
        // The delete entry asks for confirmation first; the positive button confirms it.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Screens.await(() -> adapter.getCount() == before - 1);
        // Once the row is gone, the deleted trip must answer 404 on the server.
        assertTrue(http("GET", "api/user_activities/102.json", null, null).contains("\"status\":404"));
    }
}
