/*
 * Opens the photo viewer from a trip on the home timeline and checks its paging. The test uses
 * TimelineTest's helpers to reach the timeline adapter and the row for trip 101, then taps that
 * row's second image. It expects SingleImageActivity to open on index 1 of two pages, with a 2/2
 * counter and that photo's caption. Paging to index 0 must change the counter to 1/2 and show the
 * first caption.
 */
package com.bradalor.inspiration.image;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.HomeActivity;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.image.SingleImageActivity;
import com.bradalor.inspiration.adapter.HomeTripAdapter;
import com.bradalor.inspiration.trip.TimelineTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;

/** The photo viewer from a trip's photos. */
@RunWith(AppTestRunner.class)
public class PhotoViewerTest {

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    @Test
    public void aTripsSecondPhotoOpensTheViewerThereAndPagesBack() throws Exception {
        HomeActivity home = Screens.startHome();
        final HomeTripAdapter adapter = TimelineTest.adapter(TimelineTest.timeline(home));
        // Waits until the timeline has rows before looking up a row.
        Screens.await(() -> adapter.getCount() > 0);
        // ratioImageView2 is the row's second image view; trip 101 is expected to have two photos.
        TimelineTest.rowView(TimelineTest.timeline(home), 101).findViewById(R.id.ratioImageView2).performClick();
        SingleImageActivity viewer = Screens.next(home, SingleImageActivity.class);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.single_image_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // The viewer opens on the tapped photo, index 1, not on the first page.
        assertEquals(1, pager.getCurrentItem());
        TextView counter = (TextView) viewer.findViewById(R.id.photoScrollInfo);
        assertEquals("2/2", counter.getText().toString());
        Screens.awaitText(viewer, "Half way");
        pager.setCurrentItem(0);
        // Lets the page change run before the counter is read again.
        Screens.settle();
        assertEquals("1/2", counter.getText().toString());
        Screens.awaitText(viewer, "The first gate");
    }
}
