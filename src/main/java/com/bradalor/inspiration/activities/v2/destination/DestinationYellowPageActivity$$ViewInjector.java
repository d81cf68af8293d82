/*
 * Binds the two ButterKnife-annotated fields of DestinationYellowPageActivity by view id, and
 * reset sets both back to null.
 */
package com.bradalor.inspiration.activities.v2.destination;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;

public class DestinationYellowPageActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DestinationYellowPageActivity target, Object source) {
    View view;
    // The description string names the field when the required view is missing. The expandList
    // view is cast to ExpandableListView before assignment.
    view = finder.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
    target.loadingView = view;
    view = finder.findRequiredView(source, R.id.expandList, "field 'expandList'");
    target.expandList = (ExpandableListView) view;
  }

  public static void reset(DestinationYellowPageActivity target) {
    target.loadingView = null;
    target.expandList = null;
  }
}
