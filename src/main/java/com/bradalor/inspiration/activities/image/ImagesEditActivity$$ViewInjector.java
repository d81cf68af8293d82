/*
 * Binds the ImagesEditActivity's pager, position caption and delete button to the required views
 * single_image_viewpager, photoScrollInfo and deleteView, casting each to its field type. reset
 * nulls all three fields so the activity drops its view references.
 */
package com.bradalor.inspiration.activities.image;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;

public class ImagesEditActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ImagesEditActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.single_image_viewpager, "field 'viewpager'");
    target.viewpager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.photoScrollInfo, "field 'titleView'");
    target.titleView = (TextView) view;
    view = finder.findRequiredView(source, R.id.deleteView, "field 'deleteView'");
    target.deleteView = (ImageButton) view;
  }

  public static void reset(ImagesEditActivity target) {
    target.viewpager = null;
    target.titleView = null;
    target.deleteView = null;
  }
}
