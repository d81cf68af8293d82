/*
 * Binds the header view holder's ten view fields to the views with matching ids under a given
 * source, and clears them again. inject looks up each id as a required view through the finder and
 * casts it to the field's type. reset nulls every field so the holder stops referring to those
 * views.
 */
package com.bradalor.inspiration.adapter.V2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;

public class ExpandPlanDetailAdapter$HeaderViewHolder$$ViewInjector {
  /**
   * Each lookup passes a description of the target field for the finder to use when a required
   * view is missing. A cast fails at run time if the layout holds a different view type under that
   * id.
   */
  public static void inject(ButterKnife.Finder finder, final ExpandPlanDetailAdapter.HeaderViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dayLayout, "field 'dayLayout'");
    target.dayLayout = view;
    view = finder.findRequiredView(source, R.id.titleLayout, "field 'titleLayout'");
    target.titleLayout = view;
    view = finder.findRequiredView(source, R.id.dayTitle, "field 'dayTitle'");
    target.dayTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.topSpaceView, "field 'topSpaceView'");
    target.topSpaceView = view;
    view = finder.findRequiredView(source, R.id.destination_detail, "field 'destinationDetail'");
    target.destinationDetail = (TextView) view;
    view = finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
    target.titleView = (TextView) view;
    view = finder.findRequiredView(source, R.id.detailView, "field 'detailView'");
    target.detailView = (TextView) view;
    view = finder.findRequiredView(source, R.id.moneyView, "field 'moneyView'");
    target.moneyView = (TextView) view;
    view = finder.findRequiredView(source, R.id.typeImageView, "field 'typeImageView'");
    target.typeImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.wikiPagesLayout, "field 'wikiPagesLayout'");
    target.wikiPagesLayout = (LinearLayout) view;
  }

  public static void reset(ExpandPlanDetailAdapter.HeaderViewHolder target) {
    target.dayLayout = null;
    target.titleLayout = null;
    target.dayTitle = null;
    target.topSpaceView = null;
    target.destinationDetail = null;
    target.titleView = null;
    target.detailView = null;
    target.moneyView = null;
    target.typeImageView = null;
    target.wikiPagesLayout = null;
  }
}
