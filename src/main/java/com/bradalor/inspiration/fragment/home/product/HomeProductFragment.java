/*
 * Shows a tab strip above a swipeable pager whose pages come from the inner adapter. The tab count
 * and titles come from TabModel.getInspirationTabs(), and each page is a new RefreshFragment.
 * onCreateView looks up the views. onViewCreated then sets the adapter, links the tabs to the
 * pager and replaces each default tab with a custom view from getTabView, in that order.
 */
package com.bradalor.inspiration.fragment.home.product;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.base.fragment.RefreshFragment;
import com.bradalor.inspiration.model.V1.TabModel;

public class HomeProductFragment extends BaseFragment {

    Toolbar mToolbar;
    TabLayout mTopTabLayout;
    ViewPager mViewPage;

    SectionsPagerAdapter mSectionsPagerAdapter;

    public HomeProductFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This uses the same layout as the trip screen. The toolbar, tab layout and pager ids
        // looked up below must exist in it, because onViewCreated calls methods on the views
        // found.
        View rootView = inflater.inflate(R.layout.layout_home_trip, container, false);
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);
        mTopTabLayout = (TabLayout) rootView.findViewById(R.id.topTabLayout);
        mViewPage = (ViewPager) rootView.findViewById(R.id.viewPager);
        ButterKnife.inject(getActivity());


        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child fragment manager makes this fragment the owner of the page fragments, so their
        // lifecycle follows this fragment and not the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPage.setAdapter(mSectionsPagerAdapter);
        // setupWithViewPager builds one tab per adapter page from getPageTitle. The adapter must
        // be set before it, and the custom views must be set after it, because it rebuilds the
        // tabs.
        mTopTabLayout.setupWithViewPager(mViewPage);
        for (int i = 0; i < mTopTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTopTabLayout.getTabAt(i);
            if (tab != null)
                tab.setCustomView(mSectionsPagerAdapter.getTabView(i));
        }

        // ViewPager raises any limit below 1 to its default of 1, so the pages next to the current
        // one are still created ahead of time.
        mViewPage.setOffscreenPageLimit(0);


    }

    /**
     * getCount and getPageTitle read the same TabModel list, so tab titles and page positions line
     * up by index.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {


        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        public View getTabView(int position) {
            // It is inflated without a parent because TabLayout attaches it when setCustomView is
            // called in onViewCreated.
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_base_tab_item, null);
            TextView tv = (TextView) v.findViewById(R.id.item_title);
            tv.setText(getPageTitle(position));
            return v;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment manager holds no fragment for
            // the position yet. Positions 0 to 3 each get a new RefreshFragment.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    RefreshFragment fg1 = new RefreshFragment();
                    fragment = fg1;
                    break;
                case 1:
                    RefreshFragment fg2 = new RefreshFragment();
                    fragment = fg2;
                    break;
                case 2:
                    RefreshFragment fg3 = new RefreshFragment();
                    fragment = fg3;
                    break;
                case 3:
                    RefreshFragment fg4 = new RefreshFragment();
                    fragment = fg4;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return TabModel.getInspirationTabs().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The pager asks only for positions below getCount, which reads the same list, so this
            // lookup stays in range.
            TabModel t = TabModel.getInspirationTabs().get(position);
            return t.title;
        }
    }

}
