/*
 * Binds SearchHotelActivity's three injected views by id. inject looks up each view with
 * findRequiredView, which fails when the id is absent. reset sets the same three fields back to
 * null.
 */
package com.bradalor.inspiration.activities.v2.plan;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;

public class SearchHotelActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.bradalor.inspiration.activities.v2.plan.SearchHotelActivity target, Object source) {
    View view;
    // The quoted field name is used in the failure message when the view is not found.
    view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.emptyView = view;
    view = finder.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
    target.loadingView = view;
  }

  public static void reset(com.bradalor.inspiration.activities.v2.plan.SearchHotelActivity target) {
    target.mListView = null;
    target.emptyView = null;
    target.loadingView = null;
  }
}
