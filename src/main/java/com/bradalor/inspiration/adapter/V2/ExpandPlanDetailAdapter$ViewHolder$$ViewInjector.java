/*
 * Binds the expandable list's child view holder fields to the views with matching ids in an
 * inflated layout, and nulls them again on reset. Each id is looked up as a required view and cast
 * to its field type, including the project's own image and wrapping view group classes.
 */
package com.bradalor.inspiration.adapter.V2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.view.imageview.RatioImageView;
import com.bradalor.inspiration.view.wiki.MMBreakLineViewGroup;

public class ExpandPlanDetailAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ExpandPlanDetailAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.imageView = (RatioImageView) view;
    view = finder.findRequiredView(source, R.id.wikiDetailView, "field 'wikiDetailView'");
    target.wikiDetailView = (TextView) view;
    view = finder.findRequiredView(source, R.id.destination_wiki_page_section_about_info, "field 'destination_wiki_page_section_about_info'");
    target.destination_wiki_page_section_about_info = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.destination_wiki_page_section_about_contents, "field 'destination_wiki_page_section_about_contents'");
    target.destination_wiki_page_section_about_contents = (MMBreakLineViewGroup) view;
    view = finder.findRequiredView(source, R.id.goToDestination, "field 'goToDestination'");
    target.goToDestination = (TextView) view;
  }

  /**
   * Clears the same five fields that inject assigns, so the holder no longer refers to its views.
   */
  public static void reset(ExpandPlanDetailAdapter.ViewHolder target) {
    target.imageView = null;
    target.wikiDetailView = null;
    target.destination_wiki_page_section_about_info = null;
    target.destination_wiki_page_section_about_contents = null;
    target.goToDestination = null;
  }
}
