/*
 * Binds the three views of WikiRelatedContentActivity: inject looks each one up by id in source
 * through the Butter Knife finder and assigns it to the matching field, while reset nulls the same
 * three fields. Each description string names the field for the error findRequiredView reports
 * when that view is missing.
 */
package com.bradalor.inspiration.activities.v2.wiki;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;

public class WikiRelatedContentActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WikiRelatedContentActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = (ExpandableListView) view;
    view = finder.findRequiredView(source, R.id.destination_wiki_search_watermark, "field 'mWatermark'");
    target.mWatermark = (TextView) view;
    view = finder.findRequiredView(source, R.id.destination_wiki_search_loading, "field 'mLoadingView'");
    target.mLoadingView = view;
  }

  public static void reset(WikiRelatedContentActivity target) {
    target.mListView = null;
    target.mWatermark = null;
    target.mLoadingView = null;
  }
}
