/*
 * Binds the image and title views of a SectionItem from a source for ButterKnife, and clears them
 * again in reset.
 */
package com.bradalor.inspiration.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;

public class SectionItem$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.bradalor.inspiration.ui.SectionItem target, Object source) {
    View view;
    // findRequiredView throws, naming the given field, when the id is absent from source, so the
    // layout must contain both ids.
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.imageView = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
    target.titleView = (android.widget.TextView) view;
  }

  /**
   * Nulls both fields so the item no longer holds its views.
   */
  public static void reset(com.bradalor.inspiration.ui.SectionItem target) {
    target.imageView = null;
    target.titleView = null;
  }
}
