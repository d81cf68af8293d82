/*
 * Binds the title, detail and add text views of a ListBaseItem4 from a source view, and clears all
 * three again in reset.
 */
package com.bradalor.inspiration.ui.listitem;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;

public class ListBaseItem4$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.bradalor.inspiration.ui.listitem.ListBaseItem4 target, Object source) {
    View view;
    // Each lookup throws with the named field when its id is absent, so the row layout must
    // contain all three ids.
    view = finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
    target.titleView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.detailView, "field 'detailView'");
    target.detailView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.addView, "field 'addView'");
    target.addView = (android.widget.TextView) view;
  }

  public static void reset(com.bradalor.inspiration.ui.listitem.ListBaseItem4 target) {
    target.titleView = null;
    target.detailView = null;
    target.addView = null;
  }
}
