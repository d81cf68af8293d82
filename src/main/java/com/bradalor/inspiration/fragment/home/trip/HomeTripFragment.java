/*
 * Hosts the trip section: a tab strip over a swipeable pager whose tab count and titles come from
 * TabModel.getTripTabs(). The inner adapter builds each page on demand. It gives a
 * UserActivityFragment told to request "/list.json", a plain RefreshFragment, and an
 * InspirationFragment category grid. onViewCreated sets the adapter, links the tabs, swaps in
 * custom tab views and registers this fragment as the pager's page listener. Those listener
 * callbacks only write log lines.
 */
package com.bradalor.inspiration.fragment.home.trip;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.base.fragment.RefreshFragment;
import com.bradalor.inspiration.model.V1.TabModel;
import com.bradalor.inspiration.utils.LogUtils;

public class HomeTripFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    TabLayout mTopTabLayout;
    ViewPager mViewPage;

    SectionsPagerAdapter mSectionsPagerAdapter;

    public HomeTripFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.layout_home_trip, container, false);
        mTopTabLayout = (TabLayout) rootView.findViewById(R.id.topTabLayout);
        mViewPage = (ViewPager) rootView.findViewById(R.id.viewPager);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters for TabLayout: adapter first, then setupWithViewPager, then the custom
        // views, because linking rebuilds every tab from the adapter's titles.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPage.setAdapter(mSectionsPagerAdapter);
        mTopTabLayout.setupWithViewPager(mViewPage);
        for (int i = 0; i < mTopTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTopTabLayout.getTabAt(i);
            if (tab != null)
                tab.setCustomView(mSectionsPagerAdapter.getTabView(i));
        }

        // This keeps up to five pages on each side of the current one alive, so switching between
        // the trip tabs does not destroy and recreate their views.
        mViewPage.setOffscreenPageLimit(5);
        mViewPage.addOnPageChangeListener(this);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // This only logs; nothing else in this class reacts to page changes.
        LogUtils.d(String.format("onPageSelected - %d", position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        LogUtils.d(String.format("onPageScrollStateChanged - %d", state));
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {


        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        public View getTabView(int position) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_base_tab_item, null);
            TextView tv = (TextView) v.findViewById(R.id.item_title);
            tv.setText(getPageTitle(position));
            // The first tab view is marked selected up front to match the pager, which opens on
            // page 0.
            if (position == 0) v.setSelected(true);
            return v;

        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle bundle;
            switch (position) {
                // "requestType" is the key UserActivityFragment reads in onCreate. No "requestId"
                // is given, so its id stays 0 and its loadData uses "/list.json" unchanged as the
                // path.
                case 0:
                    UserActivityFragment fg1 = new UserActivityFragment();
                    bundle = new Bundle();
                    bundle.putString("requestType", "/list.json");
                    fg1.setArguments(bundle);
                    fragment = fg1;
                    break;
                case 1:
                    RefreshFragment fg2 = new RefreshFragment();
                    fragment = fg2;
                    break;
                case 2:
                    // InspirationFragment starts with an empty grid and requests categories only
                    // when the user pulls to refresh.
                    InspirationFragment fg3 = new InspirationFragment();
                    fragment = fg3;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The count comes from the trip tab list, while getItem builds pages for positions 0
            // to 2 only.
            return TabModel.getTripTabs().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            TabModel t = TabModel.getTripTabs().get(position);
            return t.title;
        }
    }

}
