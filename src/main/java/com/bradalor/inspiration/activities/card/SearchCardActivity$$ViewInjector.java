/*
 * Looks up SearchCardActivity's list, empty view and loading view by id and stores them in its
 * fields; reset sets the same three fields back to null. Each lookup is required, so a layout that
 * lacks one of the ids fails here, with the quoted field name in the message.
 */
package com.bradalor.inspiration.activities.card;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;

public class SearchCardActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.bradalor.inspiration.activities.card.SearchCardActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.emptyView = view;
    view = finder.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
    target.loadingView = view;
  }

  public static void reset(com.bradalor.inspiration.activities.card.SearchCardActivity target) {
    target.mListView = null;
    target.emptyView = null;
    target.loadingView = null;
  }
}
