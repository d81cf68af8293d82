/*
 * Tests the home timeline and provides helpers that reach into it. timeline() takes the
 * pull-to-refresh list from the first ViewPager page, adapter() unwraps its HomeTripAdapter, and
 * row() and rowView() find a trip by id in the adapter's contents. The test logs in as Lin, checks
 * the counts and flags on seeded trips, then posts 50 trips as another user. It refreshes, loads
 * the next page by scrolling, and checks that a row view bound again to another trip drops its old
 * series text.
 */
package com.bradalor.inspiration.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.HomeActivity;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.adapter.HomeTripAdapter;
import com.bradalor.inspiration.model.V1.HomeUserActivityModel;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshObservableListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;

/** The trip timeline on the home screen. */
@RunWith(AppTestRunner.class)
public class TimelineTest {

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    public static PullToRefreshObservableListView timeline(HomeActivity home) {
        // The timeline is the list inside the ViewPager's first child page.
        return (PullToRefreshObservableListView) ((ViewPager) home.findViewById(R.id.viewPager)).getChildAt(0)
                .findViewById(R.id.mPullToRefreshListView);
    }

    public static HomeTripAdapter adapter(PullToRefreshObservableListView list) {
        // The list view's adapter is a HeaderViewListAdapter wrapping the trip adapter, so it is
        // unwrapped to reach HomeTripAdapter.
        return (HomeTripAdapter) ((HeaderViewListAdapter) list.getListView().getAdapter()).getWrappedAdapter();
    }

    /**
     * Scans the adapter's contents for the trip id; a missing trip throws an AssertionError, so
     * the test fails and names that id.
     */
    public static HomeUserActivityModel row(HomeTripAdapter adapter, long tripId) {
        for (HomeUserActivityModel m : adapter.getContents()) {
            if (m.activity.id == tripId) {
                return m;
            }
        }
        throw new AssertionError("trip " + tripId + " not listed");
    }

    /** The row of the trip's first listing, as the list builds it. */
    public static View rowView(PullToRefreshObservableListView list, long tripId) {
        HomeTripAdapter adapter = adapter(list);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).activity.id == tripId) {
                // Passing null as convertView makes the adapter build a new row view for that
                // position.
                return adapter.getView(i, null, list.getListView());
            }
        }
        throw new AssertionError("trip " + tripId + " not listed");
    }

    @Test
    public void timelineShowsPagesWithCountsFollowStateRefreshAndNextPage() throws Exception {
        Screens.logInAsLin();
        HomeActivity home = Screens.startHome();
        Screens.awaitText(home, "Red gates at dawn");
        final PullToRefreshObservableListView list = timeline(home);
        final HomeTripAdapter adapter = adapter(list);
        // The follow state loads asynchronously, so the test waits until user 2 is in followsIds
        // before checking the rows.
        Screens.await(() -> adapter.followsIds.contains(2L));
        HomeUserActivityModel gates = row(adapter, 101);
        assertEquals(1, gates.activity.likesCount);
        assertEquals(1, gates.activity.commentsCount);
        assertTrue(gates.activity.current_user_liked);
        assertTrue(row(adapter, 103).activity.current_user_favorited);
        assertEquals(1, row(adapter, 103).activity.favorites_count);
        assertTrue(!adapter.followsIds.contains(3L));

        for (int i = 0; i < 50; i++) {
            // Fifty trips posted with another user's token, each in district 11, so that they fill
            // a whole page after the refresh.
            Screens.http("POST", "api/user_activities.json", "tok-marco-0002", "{\"topic\":\"Walk " + i + "\",\"district_id\":11}");
        }
        list.onRefresh();
        // After the refresh the adapter holds 50 rows with hasMoreData still true, and the newest
        // post, "Walk 49", comes first.
        Screens.await(() -> adapter.getCount() == 50 && list.hasMoreData);
        assertEquals("Walk 49", adapter.getContents().get(0).activity.topic);
        // A scroll with first visible row 48 and 3 visible rows of 52 items puts the list at its
        // end, which loads the next page. A count of 55 means five more rows arrived, after which
        // hasMoreData is false.
        list.onScroll(list.getListView(), 48, 3, 52);
        Screens.await(() -> adapter.getCount() == 55);
        assertTrue(!list.hasMoreData);
        assertEquals(3, list.mPageIndex);

        // A row rebound to a trip that is its writer's only one there drops the old series title.
        View walk = adapter.getView(0, null, list.getListView());
        TextView series = (TextView) walk.findViewById(R.id.tv_card_detail);
        assertTrue(series.getText().toString().endsWith("篇)"));
        // The walk row's view is passed back as convertView for trip 103, so the same TextView is
        // bound again.
        adapter.getView(adapter.getContents().indexOf(row(adapter, 103)), walk, list.getListView());
        assertEquals("", series.getText().toString());
    }
}
