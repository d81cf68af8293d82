/*
 * Binds ListBaseItem3's titleView and detailView by resource id and clears them on reset.
 */
package com.bradalor.inspiration.ui.listitem;

import android.view.View;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;

public class ListBaseItem3$$ViewInjector {
  /**
   * A missing view makes findRequiredView fail, with the field name in its message.
   */
  public static void inject(ButterKnife.Finder finder, final com.bradalor.inspiration.ui.listitem.ListBaseItem3 target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
    target.titleView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.detailView, "field 'detailView'");
    target.detailView = (android.widget.TextView) view;
  }

  /**
   * Drops the target's references to both views.
   */
  public static void reset(com.bradalor.inspiration.ui.listitem.ListBaseItem3 target) {
    target.titleView = null;
    target.detailView = null;
  }
}
