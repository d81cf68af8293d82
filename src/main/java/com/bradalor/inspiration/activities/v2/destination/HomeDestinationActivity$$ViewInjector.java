/*
 * Binds the seven views of a HomeDestinationActivity to its fields by resource id, and clears them
 * again. inject looks up each view through the finder on the given source and casts it to the
 * field's type. reset nulls the same seven fields so the activity no longer holds those views.
 */
package com.bradalor.inspiration.activities.v2.destination;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.view.imageview.RatioImageView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

public class HomeDestinationActivity$$ViewInjector {
    /**
     * Every lookup is required, so a layout without one of these ids makes the finder fail with
     * the quoted field name in its message. A view of the wrong class fails at the cast.
     */
    public static void inject(ButterKnife.Finder finder, final com.bradalor.inspiration.activities.v2.destination.HomeDestinationActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
        target.loadingView = view;
        view = finder.findRequiredView(source, R.id.mScrollView, "field 'mScrollView'");
        target.mScrollView = (ObservableScrollView) view;
        view = finder.findRequiredView(source, R.id.headerImage, "field 'headerImage'");
        target.headerImage = (RatioImageView) view;
        view = finder.findRequiredView(source, R.id.wikiLayout, "field 'wikiLayout'");
        target.wikiLayout = view;
        view = finder.findRequiredView(source, R.id.wikiTitleView, "field 'wikiTitleView'");
        target.wikiTitleView = (TextView) view;
        view = finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
        target.nameView = (TextView) view;
        view = finder.findRequiredView(source, R.id.nameEnView, "field 'nameEnView'");
        target.nameEnView = (TextView) view;
    }

    public static void reset(com.bradalor.inspiration.activities.v2.destination.HomeDestinationActivity target) {
        target.loadingView = null;
        target.mScrollView = null;
        target.headerImage = null;
        target.wikiLayout = null;
        target.wikiTitleView = null;
        target.nameView = null;
        target.nameEnView = null;
    }
}
