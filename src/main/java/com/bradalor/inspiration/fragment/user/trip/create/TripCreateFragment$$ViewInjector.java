/*
 * Binds the trip-create fragment's seven view fields to widgets found by id under a source view,
 * and clears them again. inject looks each view up through the ButterKnife finder and assigns it
 * to the matching fragment field. reset nulls the same seven fields so the fragment no longer
 * holds those widgets.
 */
package com.bradalor.inspiration.fragment.user.trip.create;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.view.TabItemView;
import com.bradalor.inspiration.view.viewpage.UMRecycleView;

public class TripCreateFragment$$ViewInjector {
  /**
   * Each lookup passes a field label so that a missing id can be traced to the field that needed
   * it. tipView is kept as a plain View. Every other view is cast to its field type, so a layout
   * widget of a different class fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final TripCreateFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_tag, "field 'itemTag'");
    target.itemTag = (TabItemView) view;
    view = finder.findRequiredView(source, R.id.item_travel_date, "field 'itemTravelDate'");
    target.itemTravelDate = (TabItemView) view;
    view = finder.findRequiredView(source, R.id.item_destination, "field 'itemDestination'");
    target.itemDestination = (TabItemView) view;
    view = finder.findRequiredView(source, R.id.edit_text_trip, "field 'et_title_view'");
    target.et_title_view = (EditText) view;
    view = finder.findRequiredView(source, R.id.descView, "field 'descView'");
    target.descView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tipView, "field 'tipView'");
    target.tipView = view;
    view = finder.findRequiredView(source, R.id.photoGridView, "field 'photoGridView'");
    target.photoGridView = (UMRecycleView) view;
  }

  /**
   * Nulls exactly the fields that inject set, in the same order, so the two methods must be kept
   * in step when a field is added.
   */
  public static void reset(TripCreateFragment target) {
    target.itemTag = null;
    target.itemTravelDate = null;
    target.itemDestination = null;
    target.et_title_view = null;
    target.descView = null;
    target.tipView = null;
    target.photoGridView = null;
  }
}
