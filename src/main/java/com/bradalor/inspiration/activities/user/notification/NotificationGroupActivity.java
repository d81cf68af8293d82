/*
 * Builds a three-tab pager whose page i shows NotificationFragment.newInstance(LOAD_TYPES[i])
 * under the title TITLES[i]. TabLayout takes its tabs from the adapter.
 */
package com.bradalor.inspiration.activities.user.notification;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.fragment.user.notification.NotificationFragment;

/**
 * The likes, follows and system notifications, one tab each. A Like, Follow or SystemNotification
 * push opens this screen.
 */
public class NotificationGroupActivity extends BaseActivity {

    /**
     * LOAD_TYPES and TITLES are parallel by index. getCount uses the length of LOAD_TYPES, so
     * TITLES must be at least as long or getPageTitle goes out of bounds.
     */
    private static final int[] LOAD_TYPES = {NotificationFragment.LOAD_TYPE_LIKE, NotificationFragment.LOAD_TYPE_FOLLOWS, NotificationFragment.LOAD_TYPE_SYSTEM};
    private static final String[] TITLES = {"赞", "关注", "通知"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_group);
        configToolBar();
        setTitle("消息");
        TabLayout mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        // A limit equal to the page count keeps all three fragments alive, so switching tabs does
        // not rebuild or reload them.
        mViewPager.setOffscreenPageLimit(LOAD_TYPES.length);
        // Builds the tabs from getPageTitle, so it must follow setAdapter.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only for a page whose fragment is not yet in the FragmentManager, so each
            // load type gets one fragment.
            return NotificationFragment.newInstance(LOAD_TYPES[position]);
        }

        @Override
        public int getCount() {
            return LOAD_TYPES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
