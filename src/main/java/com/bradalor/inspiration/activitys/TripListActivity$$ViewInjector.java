/*
 * Binds TripListActivity's toolbar and its date and rating filter views by id from the given
 * source, casting each found view to its field type, and reset nulls the same three fields. A
 * missing id makes findRequiredView fail with a message naming the field.
 */
package com.bradalor.inspiration.activitys;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.view.FilterItemView;

public class TripListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.bradalor.inspiration.activitys.TripListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mToolbar, "field \'mToolBar\'");
    target.mToolBar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.dateFilterItem, "field \'dateFilterItem\'");
    target.dateFilterItem = (FilterItemView) view;
    view = finder.findRequiredView(source, R.id.rateFilterItem, "field \'rateFilterItem\'");
    target.rateFilterItem = (FilterItemView) view;
  }

  public static void reset(com.bradalor.inspiration.activitys.TripListActivity target) {
    target.mToolBar = null;
    target.dateFilterItem = null;
    target.rateFilterItem = null;
  }
}
