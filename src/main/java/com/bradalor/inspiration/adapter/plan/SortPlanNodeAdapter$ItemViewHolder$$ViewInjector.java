/*
 * Binds the views of the rich plan row holder by id into its public fields, and clears them in
 * reset. All eleven views are found with findRequiredView, so the layout must contain every id.
 * The dayView, destinationsView and itemTitleView lookups are cast inline without the shared view
 * variable, but they act the same as the others. reset nulls exactly the fields that inject sets.
 */
package com.bradalor.inspiration.adapter.plan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;

public class SortPlanNodeAdapter$ItemViewHolder$$ViewInjector {
  /**
   * Order of lookups does not matter; each call resolves a single id from source and stores it in
   * its own field.
   */
  public static void inject(ButterKnife.Finder finder, final com.bradalor.inspiration.adapter.plan.SortPlanNodeAdapter.ItemViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.maskView, "field 'maskView'");
    target.maskView = view;
    view = finder.findRequiredView(source, R.id.headerView, "field 'headerView'");
    target.headerView = view;
    view = finder.findRequiredView(source, R.id.headerItemView, "field 'headerItemView'");
    target.headerItemView = view;
    // Cast to TextView, so the dayView id must be a TextView in the layout.
    target.dayView = (TextView) finder.findRequiredView(source, R.id.dayView, "field 'dayView'");
    view = finder.findRequiredView(source, R.id.fakeContent, "field 'fakeContent'");
    target.fakeContent = view;
    target.destinationsView = (TextView) finder.findRequiredView(source, R.id.destinationsView, "field 'destinationsView'");
    view = finder.findRequiredView(source, R.id.contentView, "field 'contentView'");
    target.contentView = view;
    target.itemTitleView = (TextView) finder.findRequiredView(source, R.id.title, "field 'itemTitleView'");
    view = finder.findRequiredView(source, R.id.detail, "field 'itemDetailView'");
    target.itemDetailView = (TextView) view;
    view = finder.findRequiredView(source, R.id.typeImageView, "field 'typeImageView'");
    // Cast to ImageView, so the typeImageView id must be an ImageView in the layout.
    target.typeImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.contentMore, "field 'contentMore'");
    target.contentMore = view;
  }

  /**
   * Clears every reference set by inject, leaving the holder with no view references.
   */
  public static void reset(com.bradalor.inspiration.adapter.plan.SortPlanNodeAdapter.ItemViewHolder target) {
    target.maskView = null;
    target.headerView = null;
    target.headerItemView = null;
    target.dayView = null;
    target.fakeContent = null;
    target.destinationsView = null;
    target.contentView = null;
    target.itemTitleView = null;
    target.itemDetailView = null;
    target.typeImageView = null;
    target.contentMore = null;
  }
}
