/*
 * Binds four views of CustomPlanMapActivity by id into its public fields, and clears them again.
 * inject must run after the content view is set, as onCreate does; reset nulls the same four
 * fields.
 */
package com.bradalor.inspiration.activities.v2.plan;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;

public class CustomPlanMapActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.bradalor.inspiration.activities.v2.plan.CustomPlanMapActivity target, Object source) {
    View view;
    // Each lookup is required, so ButterKnife reports a missing id using the quoted field
    // description instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.cardRV, "field 'cardRecyclerView'");
    target.cardRecyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.topTabLayout, "field 'topTabLayout'");
    target.topTabLayout = view;
    view = finder.findRequiredView(source, R.id.bottomLayout, "field 'bottomLayout'");
    target.bottomLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
    target.loadingView = view;
  }

  public static void reset(com.bradalor.inspiration.activities.v2.plan.CustomPlanMapActivity target) {
    target.cardRecyclerView = null;
    target.topTabLayout = null;
    target.bottomLayout = null;
    target.loadingView = null;
  }
}
