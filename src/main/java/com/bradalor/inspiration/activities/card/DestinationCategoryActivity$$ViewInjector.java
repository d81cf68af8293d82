/*
 * Binds each annotated view field of DestinationCategoryActivity to the view found by its id in
 * source, and reset sets the same six fields back to null. Call inject after the layout is set,
 * because each lookup uses findRequiredView and needs the view to exist. reset drops the
 * references so the activity no longer points at those views.
 */
package com.bradalor.inspiration.activities.card;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;

public class DestinationCategoryActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.bradalor.inspiration.activities.card.DestinationCategoryActivity target, Object source) {
    View view;
    // The description string names the field, so a failed required lookup reports which binding
    // was missing.
    view = finder.findRequiredView(source, R.id.pre_loadingView, "field 'pre_loadingView'");
    target.pre_loadingView = view;
    target.mTabLayout = (TabLayout) finder.findRequiredView(source, R.id.tabLayout, "field 'mTabLayout'");
    target.mViewPager = (ViewPager) finder.findRequiredView(source, R.id.viewPager, "field 'mViewPager'");
    target.destinationLy = finder.findRequiredView(source, R.id.destinationLy, "field 'destinationLy'");
    target.destinationView = (TextView) finder.findRequiredView(source, R.id.destinationView, "field 'destinationView'");
    target.numberView = (TextView) finder.findRequiredView(source, R.id.numberView, "field 'numberView'");
  }

  public static void reset(com.bradalor.inspiration.activities.card.DestinationCategoryActivity target) {
    target.pre_loadingView = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.destinationLy = null;
    target.destinationView = null;
    target.numberView = null;
  }
}
