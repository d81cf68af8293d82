/*
 * Binds SingleImageFragment's two views: inject looks up single_image and single_desc in the
 * source through the finder, which requires both to exist, and casts them to their field types,
 * and reset sets both fields back to null.
 */
package com.bradalor.inspiration.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.view.imageview.ProgressablePhotoView;

public class SingleImageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SingleImageFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.single_image, "field 'photoView'");
    target.photoView = (ProgressablePhotoView) view;
    view = finder.findRequiredView(source, R.id.single_desc, "field 'descView'");
    target.descView = (TextView) view;
  }

  public static void reset(SingleImageFragment target) {
    target.photoView = null;
    target.descView = null;
  }
}
