/*
 * Looks up four views by id in the source and assigns them to the activity's public fields,
 * casting the list to ExpandableListView. Call inject once the layout is set, before any field is
 * read; reset sets the same four fields back to null. findRequiredView fails with the given field
 * description when an id is not found.
 */
package com.bradalor.inspiration.activities.v2.plan;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;

public class ClassicsPlanActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.bradalor.inspiration.activities.v2.plan.ClassicsPlanActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.addToPlanView, "field 'addToPlanView'");
    target.addToPlanView = view;
    view = finder.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
    target.loadingView = view;
    view = finder.findRequiredView(source, R.id.sortTipView, "field 'sortTipView'");
    target.sortTipView = view;
    target.expandList = (ExpandableListView) finder.findRequiredView(source, R.id.expandList, "field 'expandList'");
  }

  public static void reset(com.bradalor.inspiration.activities.v2.plan.ClassicsPlanActivity target) {
    target.addToPlanView = null;
    target.loadingView = null;
    target.sortTipView = null;
    target.expandList = null;
  }
}
