/*
 * Binds SingleImageActivity's pager and position caption to the required views
 * single_image_viewpager and photoScrollInfo under the given source. reset nulls both fields so
 * the activity drops its view references.
 */
package com.bradalor.inspiration.activities.image;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;

public class SingleImageActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SingleImageActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.single_image_viewpager, "field 'viewpager'");
    target.viewpager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.photoScrollInfo, "field 'titleView'");
    target.titleView = (TextView) view;
  }

  public static void reset(SingleImageActivity target) {
    target.viewpager = null;
    target.titleView = null;
  }
}
