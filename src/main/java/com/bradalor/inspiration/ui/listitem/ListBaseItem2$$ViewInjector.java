/*
 * Binds the four view fields of a ListBaseItem2 by resource id and later clears them. inject must
 * run before the fields are used, and reset undoes it.
 */
package com.bradalor.inspiration.ui.listitem;

import android.view.View;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;

public class ListBaseItem2$$ViewInjector {
  /**
   * Each lookup asks the Finder for the id inside source. A missing view makes findRequiredView
   * fail with the field name in its message, and the cast expects the layout to declare that view
   * type.
   */
  public static void inject(ButterKnife.Finder finder, final com.bradalor.inspiration.ui.listitem.ListBaseItem2 target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ratioImageView, "field 'ratioImageView'");
    target.ratioImageView = (com.bradalor.inspiration.view.imageview.RatioImageView) view;
    view = finder.findRequiredView(source, R.id.ratioImageViewMask, "field 'ratioImageViewMask'");
    target.ratioImageViewMask = (com.bradalor.inspiration.view.imageview.RatioImageView) view;
    view = finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
    target.titleView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.detailView, "field 'detailView'");
    target.detailView = (android.widget.TextView) view;
  }

  /**
   * Nulling the fields drops the target's references to its views.
   */
  public static void reset(com.bradalor.inspiration.ui.listitem.ListBaseItem2 target) {
    target.ratioImageView = null;
    target.ratioImageViewMask = null;
    target.titleView = null;
    target.detailView = null;
  }
}
