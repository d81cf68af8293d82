/*
 * Binds the image fragment's photo view and description text to views in its inflated layout by
 * id, and reset nulls both fields.
 */
package com.bradalor.inspiration.activities.image.wiki;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.view.imageview.ProgressablePhotoView;

public class WikiSingleImageFragment$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final WikiSingleImageFragment target, Object source) {
    View view;
    // Called with the inflated root as the source, so these ids must exist in
    // fragment_single_image.
    view = finder.findRequiredView(source, R.id.single_image, "field 'photoView'");
    target.photoView = (ProgressablePhotoView) view;
    view = finder.findRequiredView(source, R.id.single_desc, "field 'descView'");
    target.descView = (TextView) view;
  }

  public static void reset(WikiSingleImageFragment target) {
    target.photoView = null;
    target.descView = null;
  }
}
