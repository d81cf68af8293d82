/*
 * Binds the activity's fields to views in its layout: inject looks up the pager, the counter text
 * and the menu button by id and casts each one, while reset nulls the same three fields.
 */
package com.bradalor.inspiration.activities.image.wiki;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;

public class WikiSingleImageActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final WikiSingleImageActivity target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent, so a layout
    // missing any of these ids breaks at inject time rather than later.
    view = finder.findRequiredView(source, R.id.single_image_viewpager, "field 'viewpager'");
    target.viewpager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.photoScrollInfo, "field 'titleView'");
    target.titleView = (TextView) view;
    view = finder.findRequiredView(source, R.id.moreButton, "field 'moreButton'");
    target.moreButton = view;
  }

  public static void reset(WikiSingleImageActivity target) {
    target.viewpager = null;
    target.titleView = null;
    target.moreButton = null;
  }
}
