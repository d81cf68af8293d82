/*
 * Binds HomeActivity's tab strip, pager and floating button fields to views found by id in the
 * given source, and reset nulls the same three fields again. findRequiredView fails when an id is
 * absent, naming the field in its message.
 */
package com.bradalor.inspiration;

import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

public class HomeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.bradalor.inspiration.HomeActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabLayout, "field \'mTabLayout\'");
    target.mTabLayout = (TabLayout) view;
    view = finder.findRequiredView(source, R.id.viewPager, "field \'mViewPager\'");
    target.mViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.fab_button, "field \'fabButton\'");
    target.fabButton = (FloatingActionButton) view;
  }

  /**
   * Clears only the three fields set by inject, so the views can be released once the activity no
   * longer uses them.
   */
  public static void reset(com.bradalor.inspiration.HomeActivity target) {
    target.mTabLayout = null;
    target.mViewPager = null;
    target.fabButton = null;
  }
}
