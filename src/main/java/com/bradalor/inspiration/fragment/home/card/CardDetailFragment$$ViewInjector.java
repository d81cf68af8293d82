/*
 * Binds each view field of CardDetailFragment to the view with the matching resource id inside a
 * given source, and clears those same fields again. inject looks up every id in turn, casts the
 * result to the field's declared type and stores it on the fragment. reset sets the same seventeen
 * fields back to null, so it should be paired with inject on the same target. The fragment's
 * ButterKnife.inject call is what fills these fields before any of them are used.
 */
package com.bradalor.inspiration.fragment.home.card;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.view.imageview.RatioProgressAbleImageView;
import com.bradalor.inspiration.view.textview.ExpandableTextView;

public class CardDetailFragment$$ViewInjector {
    /**
     * Uses findRequiredView for every id, so a layout missing any of these ids fails here with the
     * quoted field description and no later field is set. Each cast assumes the layout declares a
     * view of that type for that id; plain View fields take the view uncast.
     */
    public static void inject(ButterKnife.Finder finder, final com.bradalor.inspiration.fragment.home.card.CardDetailFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.headerImage, "field 'headerImage'");
        target.headerImage = (RatioProgressAbleImageView) view;
        view = finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
        target.titleView = (TextView) view;
        view = finder.findRequiredView(source, R.id.userView, "field 'userView'");
        target.userView = (TextView) view;
        view = finder.findRequiredView(source, R.id.createLocationView, "field 'createLocationView'");
        target.createLocationView = (TextView) view;
        view = finder.findRequiredView(source, R.id.cardDetail, "field 'cardDetail'");
        target.cardDetail = (TextView) view;
        view = finder.findRequiredView(source, R.id.wikiLayout, "field 'wikiLayout'");
        target.wikiLayout = view;
        view = finder.findRequiredView(source, R.id.wikiDetailView, "field 'wikiDetailView'");
        target.wikiDetailView = (TextView) view;
        view = finder.findRequiredView(source, R.id.tripLayout, "field 'tripLayout'");
        target.tripLayout = view;
        view = finder.findRequiredView(source, R.id.photoLayout, "field 'photoLayout'");
        target.photoLayout = view;
        view = finder.findRequiredView(source, R.id.tripImage, "field 'tripImage'");
        target.tripImage = (RatioProgressAbleImageView) view;
        view = finder.findRequiredView(source, R.id.tripUserNameView, "field 'tripUserNameView'");
        target.tripUserNameView = (TextView) view;
        view = finder.findRequiredView(source, R.id.tripTitleView, "field 'tripTitleView'");
        target.tripTitleView = (TextView) view;
        // The id (item_desc) and the field name differ, so the description names the field
        // tripDetailView, letting a failure point to the fragment member rather than the id.
        view = finder.findRequiredView(source, R.id.item_desc, "field 'tripDetailView'");
        target.tripDetailView = (ExpandableTextView) view;
        view = finder.findRequiredView(source, R.id.iGoneLayout, "field 'iGoneLayout'");
        target.iGoneLayout = (TextView) view;
        view = finder.findRequiredView(source, R.id.tripBottomBtn, "field 'tripBottomBtn'");
        target.tripBottomBtn = (TextView) view;
        view = finder.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
        target.loadingView = view;
        view = finder.findRequiredView(source, R.id.item_more_text, "field 'item_more_text'");
        target.item_more_text = view;
    }

    /**
     * Clears exactly the fields set by inject, dropping the fragment's references to views from
     * the inflated layout.
     */
    public static void reset(com.bradalor.inspiration.fragment.home.card.CardDetailFragment target) {
        target.headerImage = null;
        target.titleView = null;
        target.userView = null;
        target.createLocationView = null;
        target.cardDetail = null;
        target.wikiLayout = null;
        target.wikiDetailView = null;
        target.tripLayout = null;
        target.photoLayout = null;
        target.tripImage = null;
        target.tripUserNameView = null;
        target.tripTitleView = null;
        target.tripDetailView = null;
        target.iGoneLayout = null;
        target.tripBottomBtn = null;
        target.loadingView = null;
        target.item_more_text = null;
    }
}
