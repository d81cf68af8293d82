/*
 * Binds and unbinds CardCategoryFragment's list view for ButterKnife. inject looks up the required
 * view by id in the source and casts it into the field. reset sets the field back to null.
 */
package com.bradalor.inspiration.fragment.home.card;

import android.view.View;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshListView;

public class CardCategoryFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.bradalor.inspiration.fragment.home.card.CardCategoryFragment target, Object source) {
    View view;
    // If the id is not found, the lookup fails, and the quoted field name is used in its error
    // message.
    view = finder.findRequiredView(source, R.id.mPullToRefreshListView, "field 'mPullToRefreshListView'");
    target.mPullToRefreshListView = (PullToRefreshListView) view;
  }

  public static void reset(com.bradalor.inspiration.fragment.home.card.CardCategoryFragment target) {
    target.mPullToRefreshListView = null;
  }
}
