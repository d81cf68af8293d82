/*
 * Binds TripListActivity's toolbar and its two filter views by id from the given source into the
 * activity's fields, and reset sets those same three fields back to null. ButterKnife's
 * findRequiredView throws when an id is not found, and the quoted field description is used in
 * that error message.
 */
package com.bradalor.inspiration.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.view.FilterItemView;

public class TripListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, com.bradalor.inspiration.activities.TripListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mToolbar, "field 'mToolBar'");
    target.mToolBar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.dateFilterItem, "field 'dateFilterItem'");
    target.dateFilterItem = (FilterItemView) view;
    view = finder.findRequiredView(source, R.id.rateFilterItem, "field 'rateFilterItem'");
    target.rateFilterItem = (FilterItemView) view;
  }

  public static void reset(com.bradalor.inspiration.activities.TripListActivity target) {
    target.mToolBar = null;
    target.dateFilterItem = null;
    target.rateFilterItem = null;
  }
}
