/*
 * Binds the SingleImageFragment's zoomable photo view, caption text and add-caption container to
 * the required views single_image, single_desc and edit_note_add_container under the given source.
 * editContainer is kept as a plain View. reset nulls all three fields.
 */
package com.bradalor.inspiration.activities.image;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.view.imageview.ProgressablePhotoView;

public class ImagesEditActivity$SingleImageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ImagesEditActivity.SingleImageFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.single_image, "field 'photoView'");
    target.photoView = (ProgressablePhotoView) view;
    view = finder.findRequiredView(source, R.id.single_desc, "field 'descView'");
    target.descView = (TextView) view;
    view = finder.findRequiredView(source, R.id.edit_note_add_container, "field 'editContainer'");
    target.editContainer = view;
  }

  public static void reset(ImagesEditActivity.SingleImageFragment target) {
    target.photoView = null;
    target.descView = null;
    target.editContainer = null;
  }
}
