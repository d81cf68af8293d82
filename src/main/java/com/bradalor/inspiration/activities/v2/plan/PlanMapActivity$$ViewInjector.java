/*
 * Binds the plan map screen's views to the matching public fields of PlanMapActivity by resource
 * id, and clears those fields again. inject must run after the activity's layout is set, because
 * each id is looked up in source through the Finder. Each view is cast to the declared type of its
 * field, so a layout whose view type differs from the field fails at the cast. reset nulls every
 * field that inject set, so the activity holds no view references after it.
 */
package com.bradalor.inspiration.activities.v2.plan;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.ui.PlanMapTopTab;

/**
 * Holds only static helpers; the activity reaches inject through its own ButterKnife.inject(this)
 * call.
 */
public class PlanMapActivity$$ViewInjector {

	/**
	 * Each lookup uses findRequiredView, so every id listed here must exist in the layout; the
	 * quoted text names the target field for the Finder to use when it reports a missing view.
	 */
	public static void inject(ButterKnife.Finder finder, com.bradalor.inspiration.activities.v2.plan.PlanMapActivity target, Object source) {
		View view;

		view = finder.findRequiredView(source, R.id.plan_map_distance_list_container, "field 'mDistanceContainer'");
		target.mDistanceContainer = (LinearLayout)view;

		view = finder.findRequiredView(source, R.id.kmView, "field 'mDistanceScrollView'");
		target.mDistanceScrollView = (HorizontalScrollView)view;

		view = finder.findRequiredView(source, R.id.itemListView, "field 'mBottomRecyclerView'");
		target.mBottomRecyclerView = (RecyclerView)view;

		view = finder.findRequiredView(source, R.id.planView, "field 'planTabView'");
		target.planTabView = (TextView)view;

		view = finder.findRequiredView(source, R.id.destinationView, "field 'destinationTabView'");
		target.destinationTabView = (TextView)view;

		view = finder.findRequiredView(source, R.id.leftArrowView, "field 'leftArrowView'");
		target.leftArrowView = (ImageView)view;

		view = finder.findRequiredView(source, R.id.rightArrowView, "field 'rightArrowView'");
		target.rightArrowView = (ImageView)view;

		view = finder.findRequiredView(source, R.id.sortTipView, "field 'sortTipView'");
		// Fields declared as plain View, such as sortTipView, tipLayout and checkView, take the
		// found view without any cast.
		target.sortTipView = view;

		view = finder.findRequiredView(source, R.id.cardRV, "field 'cardRecyclerView'");
		target.cardRecyclerView = (RecyclerView)view;

		view = finder.findRequiredView(source, R.id.tipLayout, "field 'tipLayout'");
		target.tipLayout = view;

		view = finder.findRequiredView(source, R.id.tipView, "field 'tipView'");
		target.tipView = view;

		view = finder.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
		target.loadingView = view;

		view = finder.findRequiredView(source, R.id.planLayout, "field 'planLayout'");
		target.planLayout = view;

		view = finder.findRequiredView(source, R.id.sortLayout, "field 'sortLayout'");
		target.sortLayout = view;

		view = finder.findRequiredView(source, R.id.autoSortView, "field 'autoSortView'");
		target.autoSortView = view;

		view = finder.findRequiredView(source, R.id.destinationLayout, "field 'destinationLayout'");
		target.destinationLayout = view;

		view = finder.findRequiredView(source, R.id.checkView, "field 'checkView'");
		target.checkView = view;

		view = finder.findRequiredView(source, R.id.topTabLayout, "field 'topTabLayout'");
		target.topTabLayout = view;

		view = finder.findRequiredView(source, R.id.customAddView, "field 'customAddView'");
		target.customAddView = view;

		view = finder.findRequiredView(source, R.id.sceneryView, "field 'sceneryView'");
		// sceneryView and foodView are cast to the app's PlanMapTopTab, so the layout must use
		// that class for both ids.
		target.sceneryView = (PlanMapTopTab)view;

		view = finder.findRequiredView(source, R.id.foodView, "field 'foodView'");
		target.foodView = (PlanMapTopTab)view;
	}

	/**
	 * Nulls the same set of fields that inject fills; a field added to inject must also be added
	 * here.
	 */
	public static void reset(com.bradalor.inspiration.activities.v2.plan.PlanMapActivity target) {
		target.mDistanceContainer = null;
		target.mDistanceScrollView = null;
		target.mBottomRecyclerView = null;
		target.planTabView = null;
		target.destinationTabView = null;
		target.leftArrowView = null;
		target.rightArrowView = null;
		target.sortTipView = null;
		target.cardRecyclerView = null;
		target.tipLayout = null;
		target.tipView = null;
		target.loadingView = null;
		target.planLayout = null;
		target.sortLayout = null;
		target.autoSortView = null;
		target.destinationLayout = null;
		target.checkView = null;
		target.topTabLayout = null;
		target.customAddView = null;
		target.sceneryView = null;
		target.foodView = null;
	}
}
