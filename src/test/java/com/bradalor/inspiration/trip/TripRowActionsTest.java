package com.bradalor.inspiration.trip;

import static com.bradalor.inspiration.Screens.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 2: a trip row's actions on the timeline change what the server holds and what the row shows. */
@RunWith(AppTestRunner.class)
public class TripRowActionsTest {

    private HomeTripAdapter adapter;
    private PullToRefreshObservableListView list;

    @Before
    public void setUp() throws Exception {
        Screens.freshServer();
    }

    @After
    public void tearDown() {
        TimelineTest.logOut();
    }

    private void openTimeline() throws Exception {
        TimelineTest.logInAsLin();
        HomeActivity home = TimelineTest.startHome();
        list = TimelineTest.timeline(home);
        adapter = TimelineTest.adapter(list);
        Screens.await(() -> adapter.getCount() == 6 && adapter.followsIds.contains(2L));
    }

    /** The row of the trip's first listing, as the list builds it. */
    private View row(long tripId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).activity.id == tripId) {
                return adapter.getView(i, null, list.getListView());
            }
        }
        throw new AssertionError("trip " + tripId + " not listed");
    }

    private String status(long tripId) throws Exception {
        return http("GET", "api/statuses.json?target_type=UserActivity&target_ids=" + tripId, "tok-lin-0001", null);
    }

    private static String count(View row, int item) {
        return ((BottomToolItem) row.findViewById(item)).getItemView().getText().toString();
    }

    /** Picks an entry of the row's "more" menu, as a tap on it does. */
    private void more(View row, String entry) {
        row.findViewById(R.id.item_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = findList(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                return;
            }
        }
        throw new AssertionError(entry + " not in the menu");
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void likeFavoriteRecommendFollowAndDeleteReachTheServerAndTheRow() throws Exception {
        http("POST", "api/recommends.json", "tok-marco-0002", "{\"target_type\":\"UserActivity\",\"target_id\":103}");
        openTimeline();

        View louvre = row(103);
        louvre.findViewById(R.id.item_fav).performClick();
        Screens.await(() -> status(103).contains("\"likes_count\":1"));
        assertEquals("1", count(louvre, R.id.item_fav));
        View gates = row(101);
        gates.findViewById(R.id.item_fav).performClick();
        Screens.await(() -> status(101).contains("\"likes_count\":0"));
        assertEquals("", count(gates, R.id.item_fav));

        louvre.findViewById(R.id.item_like).performClick();
        Screens.await(() -> status(103).contains("\"favorites_count\":0"));
        View tuna = row(102);
        tuna.findViewById(R.id.item_like).performClick();
        Screens.await(() -> status(102).contains("\"current_user_favorited\":true"));
        assertEquals("1", count(tuna, R.id.item_like));

        more(gates, "推荐给粉丝");
        Screens.await(() -> http("GET", "api/timelines.json", null, null).matches("(?s)\\{\"data\":\\[\\{\"event_type\":\"recommend\",\"user\":\\{\"id\":1,.*"));

        TextView follow = (TextView) row(103).findViewById(R.id.followed);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        Screens.await(() -> http("GET", "api/follows.json?followable_ids=3", "tok-lin-0001", null).contains("\"id\":3"));
        assertTrue(adapter.followsIds.contains(3L));
        assertEquals(View.GONE, row(103).findViewById(R.id.followed).getVisibility());

        int before = adapter.getCount();
        more(row(102), "删除");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Screens.await(() -> adapter.getCount() == before - 1);
        assertTrue(http("GET", "api/user_activities/102.json", null, null).contains("\"status\":404"));
    }
}
