package com.bradalor.inspiration.activities.user;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.fragment.UserFansFragment;
import com.bradalor.inspiration.fragment.user.UserFriendFragment;

/**
 * Two tabs for the user in "userId": whom the user follows (UserFansFragment) and the user's fans
 * (UserFriendFragment). "position" picks the tab shown first: 0 followings, 1 fans. For another
 * user ("otherUser") the titles use a pronoun from "gender": 0 她, 1 他, otherwise TA.
 */
public class UserFansActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_fans);
        configToolBar();

        String who = "我";
        if (getBooleanFromBundle("otherUser")) {
            switch (getIntFromBundle("gender")) {
                case 0:
                    who = "她";
                    break;
                case 1:
                    who = "他";
                    break;
                default:
                    who = "TA";
                    break;
            }
        }
        setTitle(String.format("%s的好友", who));

        TabLayout mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager(), who));
        // Builds the tabs from getPageTitle, so it must follow setAdapter.
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(getIntFromBundle("position"));
    }

    class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final String who;

        public SectionsPagerAdapter(FragmentManager fm, String who) {
            super(fm);
            this.who = who;
        }

        @Override
        public Fragment getItem(int position) {
            // Both lists read "userId" and "otherUser" from these arguments.
            Fragment fragment = position == 0 ? new UserFansFragment() : new UserFriendFragment();
            fragment.setArguments(getIntent().getExtras());
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return String.format(position == 0 ? "%s的关注" : "%s的粉丝", who);
        }
    }
}
