/*
 * Binds the five views of ExpandDestinationListAdapter's header holder by id, and clears them
 * again. inject looks up each id in source through the ButterKnife finder, which fails when a view
 * is missing and names the quoted field in its message, then casts the text fields to TextView.
 * reset sets all five back to null, so the holder stops referring to the views.
 */
package com.bradalor.inspiration.adapter.V2;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;

public class ExpandDestinationListAdapter$HeaderViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.bradalor.inspiration.adapter.V2.ExpandDestinationListAdapter.HeaderViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fakeLayout, "field 'fakeLayout'");
        target.fakeLayout = view;
        view = finder.findRequiredView(source, R.id.titleLayout, "field 'titleLayout'");
        target.titleLayout = view;
        view = finder.findRequiredView(source, R.id.fakeTitle, "field 'fakeTitleView'");
        target.fakeTitleView = (TextView)view;
        view = finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
        target.titleView = (TextView)view;
        view = finder.findRequiredView(source, R.id.detailView, "field 'detailView'");
        target.detailView = (TextView)view;
    }

    public static void reset(com.bradalor.inspiration.adapter.V2.ExpandDestinationListAdapter.HeaderViewHolder target) {
        target.fakeLayout = null;
        target.titleLayout = null;
        target.fakeTitleView = null;
        target.titleView = null;
        target.detailView = null;
    }
}
