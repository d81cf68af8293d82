/*
 * Binds each view field of PlanNodeAdapter.ItemViewHolder to the view with the matching id under
 * the given source, and clears those same fields again. PlanNodeAdapter's holder calls
 * ButterKnife.inject before it attaches any click listener, and that call assigns these fields.
 */
package com.bradalor.inspiration.adapter.V2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;

public class PlanNodeAdapter$ItemViewHolder$$ViewInjector {
  /**
   * Looks up each of the thirteen views by id and casts it to the field's type. The text argument
   * names the field in the error ButterKnife raises when a required id is missing from the layout.
   */
  public static void inject(ButterKnife.Finder finder, final PlanNodeAdapter.ItemViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.maskView, "field 'maskView'");
    target.maskView = view;
    view = finder.findRequiredView(source, R.id.topSpaceView, "field 'topSpaceView'");
    target.topSpaceView = view;
    view = finder.findRequiredView(source, R.id.headerView, "field 'headerView'");
    target.headerView = view;
    view = finder.findRequiredView(source, R.id.dayView, "field 'dayView'");
    target.dayView = (TextView) view;
    view = finder.findRequiredView(source, R.id.destinationsView, "field 'destinationsView'");
    target.destinationsView = (TextView) view;
    view = finder.findRequiredView(source, R.id.poiView, "field 'poiView'");
    target.poiView = view;
    view = finder.findRequiredView(source, R.id.addPlanView, "field 'addPlanView'");
    target.addPlanView = view;
    view = finder.findRequiredView(source, R.id.contentView, "field 'contentView'");
    target.contentView = view;
    // The layout ids title and detail feed fields with different names, itemTitleView and
    // itemDetailView.
    view = finder.findRequiredView(source, R.id.title, "field 'itemTitleView'");
    target.itemTitleView = (TextView) view;
    view = finder.findRequiredView(source, R.id.detail, "field 'itemDetailView'");
    target.itemDetailView = (TextView) view;
    view = finder.findRequiredView(source, R.id.typeImageView, "field 'typeImageView'");
    target.typeImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.contentMore, "field 'contentMore'");
    target.contentMore = view;
    // The cast to LinearLayout fails if the layout declares wikiPagesLayout as another view type.
    view = finder.findRequiredView(source, R.id.wikiPagesLayout, "field 'wikiPagesLayout'");
    target.wikiPagesLayout = (LinearLayout) view;
  }

  /**
   * Sets every injected field back to null so the holder no longer refers to those views.
   */
  public static void reset(PlanNodeAdapter.ItemViewHolder target) {
    target.maskView = null;
    target.topSpaceView = null;
    target.headerView = null;
    target.dayView = null;
    target.destinationsView = null;
    target.poiView = null;
    target.addPlanView = null;
    target.contentView = null;
    target.itemTitleView = null;
    target.itemDetailView = null;
    target.typeImageView = null;
    target.contentMore = null;
    target.wikiPagesLayout = null;
  }
}
