/*
 * Hosts three views of a user's activities (list, grid and text) in a ViewPager linked to a
 * TabLayout that shows icons without titles. initView binds the views and builds the pager adapter
 * before onViewCreated connects pager and tabs. ICONS sets both the page count and the tab icons,
 * so its length and order must match the fragments the adapter creates.
 */
package com.bradalor.inspiration.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.fragment.user.useractivity.GridModelTripFragment;
import com.bradalor.inspiration.fragment.user.useractivity.UserActivityListModelFragment;
import com.bradalor.inspiration.fragment.user.useractivity.UserActivityTextModelFragment;

import java.util.ArrayList;
import java.util.List;

public class UserHomeFragment extends BaseFragment {

    /**
     * The order must match the fragment order in SectionsPagerAdapter, because index i sets both
     * tab i's icon and the page it selects.
     */
    public static final int[] ICONS = new int[]{R.drawable.user_tab_trip_indicator_list,
            R.drawable.user_tab_trip_indicator_grid,
            R.drawable.user_tab_trip_indicator_text
    };
    private SectionsPagerAdapter mAdapter;
    private CoordinatorLayout mainContent;
    private AppBarLayout appbar;
    private ViewPager mViewPager;
    private TabLayout tabs;
    private CollapsingToolbarLayout collapsing_toolbar;
    private Toolbar mToolbar;

    @Override
    public int getLayoutResId() {
        return R.layout.layout_user_act;
    }

    private void initView(View view) {
        mAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mainContent = findView(view, R.id.main_content);
        appbar = findView(view, R.id.appbar);
        collapsing_toolbar = findView(view, R.id.collapsing_toolbar);
        mToolbar = findView(view, R.id.mToolbar);
        tabs = findView(view, R.id.tabs);
        mViewPager = findView(view, R.id.mViewpager);
    }

    /**
     * Unchecked cast: a wrong target type fails with ClassCastException where the result is
     * assigned, not here.
     */
    protected <V> V findView(View view, @IdRes int id) {
        return (V) view.findViewById(id);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        mViewPager.setAdapter(mAdapter);
        // With three pages, a limit of 3 keeps every page alive while swiping, so no page is
        // rebuilt.
        mViewPager.setOffscreenPageLimit(3);
        // Tabs are created from the adapter with null titles, so they stay blank until the loop
        // below sets their icons.
        tabs.setupWithViewPager(mViewPager);
        for (int i = 0; i < ICONS.length; i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            // Adds a tab if the pager did not create one for this index, so every icon has a tab
            // to go on.
            if (tab == null) {
                tab = tabs.newTab();
                tabs.addTab(tab);
            }
            tab.setIcon(ICONS[i]);
        }
    }


    /**
     * Creates the three page fragments once, up front, under the child fragment manager, so they
     * are nested in this fragment.
     */
    class SectionsPagerAdapter extends FragmentPagerAdapter {
        private final List<BaseFragment> mFragments = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            mFragments.add(new UserActivityListModelFragment());
            mFragments.add(new GridModelTripFragment());
            mFragments.add(new UserActivityTextModelFragment());
        }

        @Override
        public BaseFragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the manager does not already hold a
            // fragment for the position, so these instances are used only the first time.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from ICONS rather than from mFragments, so the two lists must stay
            // the same length.
            return ICONS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No titles are given; the tabs show only the icons set in onViewCreated.
            return null;
        }
    }
}
