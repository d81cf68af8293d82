/*
 * Binds GoogleSearchCardActivity's list, empty and loading views by id from source, and reset sets
 * the three references back to null. inject needs the layout in place, because every lookup is
 * required.
 */
package com.bradalor.inspiration.activities.card;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;

public class GoogleSearchCardActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.bradalor.inspiration.activities.card.GoogleSearchCardActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    // This cast fails if the view with that id is not a ListView.
    target.mListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.emptyView = view;
    view = finder.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
    target.loadingView = view;
  }

  public static void reset(com.bradalor.inspiration.activities.card.GoogleSearchCardActivity target) {
    target.mListView = null;
    target.emptyView = null;
    target.loadingView = null;
  }
}
