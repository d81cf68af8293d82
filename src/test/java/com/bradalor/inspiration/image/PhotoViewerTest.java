package com.bradalor.inspiration.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.HomeActivity;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.image.SingleImageActivity;
import com.bradalor.inspiration.adapter.HomeTripAdapter;
import com.bradalor.inspiration.trip.TimelineTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 10: the photo viewer from a trip's photos. */
@RunWith(AppTestRunner.class)
public class PhotoViewerTest {

    @Before
    public void setUp() throws Exception {
        Screens.freshServer();
    }

    @After
    public void tearDown() {
        TimelineTest.logOut();
    }

    @Test
    public void aTripsSecondPhotoOpensTheViewerThereAndPagesBack() throws Exception {
        HomeActivity home = TimelineTest.startHome();
        final HomeTripAdapter adapter = TimelineTest.adapter(TimelineTest.timeline(home));
        Screens.await(() -> adapter.getCount() > 0);
        int row = 0;
        while (adapter.getItem(row).activity.id != 101) {
            row++;
        }
        adapter.getView(row, null, TimelineTest.timeline(home).getListView()).findViewById(R.id.ratioImageView2).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SingleImageActivity.class.getName(), intent.getComponent().getClassName());
        SingleImageActivity viewer = Screens.start(SingleImageActivity.class, intent);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.single_image_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        TextView counter = (TextView) viewer.findViewById(R.id.photoScrollInfo);
        assertEquals("2/2", counter.getText().toString());
        Screens.awaitText(viewer, "Half way");
        pager.setCurrentItem(0);
        Screens.settle();
        assertEquals("1/2", counter.getText().toString());
        Screens.awaitText(viewer, "The first gate");
    }
}
