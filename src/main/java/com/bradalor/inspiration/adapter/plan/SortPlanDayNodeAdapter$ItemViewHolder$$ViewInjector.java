/*
 * Binds the title, detail and sortView views of the day-sort row holder by id into its public
 * fields, and clears them again in reset.
 */
package com.bradalor.inspiration.adapter.plan;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;

public class SortPlanDayNodeAdapter$ItemViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.bradalor.inspiration.adapter.plan.SortPlanDayNodeAdapter.ItemViewHolder target, Object source) {
    View view;
    // findRequiredView takes a field description that names the target in its failure message.
    view = finder.findRequiredView(source, R.id.title, "field 'itemTitleView'");
    target.itemTitleView = (TextView) view;
    view = finder.findRequiredView(source, R.id.detail, "field 'itemDetailView'");
    target.itemDetailView = (TextView) view;
    view = finder.findRequiredView(source, R.id.sortView, "field 'sortView'");
    target.sortView = view;
  }

  /**
   * Nulls each bound field, leaving the holder with no view references.
   */
  public static void reset(com.bradalor.inspiration.adapter.plan.SortPlanDayNodeAdapter.ItemViewHolder target) {
    target.itemTitleView = null;
    target.itemDetailView = null;
    target.sortView = null;
  }
}
