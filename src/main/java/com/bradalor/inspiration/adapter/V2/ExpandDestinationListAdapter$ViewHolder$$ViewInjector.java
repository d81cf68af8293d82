/*
 * Binds the six views of ExpandDestinationListAdapter's child holder from their layout ids, and
 * clears them again. inject finds each required view in source through the ButterKnife finder,
 * which fails with the quoted field name when an id is absent. It then casts each view to its
 * field's type: RatioImageView for the image, TextView for the texts, LinearLayout and
 * MMBreakLineViewGroup for the plan section, and a plain View for the line.
 */
package com.bradalor.inspiration.adapter.V2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.view.imageview.RatioImageView;
import com.bradalor.inspiration.view.wiki.MMBreakLineViewGroup;

public class ExpandDestinationListAdapter$ViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.bradalor.inspiration.adapter.V2.ExpandDestinationListAdapter.ViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
        target.imageView = (RatioImageView)view;
        view = finder.findRequiredView(source, R.id.wikiDetailView, "field 'wikiDetailView'");
        target.wikiDetailView = (TextView)view;
        view = finder.findRequiredView(source, R.id.destination_wiki_page_section_about_info, "field 'destination_wiki_page_section_about_info'");
        target.destination_wiki_page_section_about_info = (LinearLayout)view;
        view = finder.findRequiredView(source, R.id.destination_wiki_page_section_about_contents, "field 'destination_wiki_page_section_about_contents'");
        target.destination_wiki_page_section_about_contents = (MMBreakLineViewGroup)view;
        view = finder.findRequiredView(source, R.id.goToDestination, "field 'goToDestination'");
        target.goToDestination = (TextView)view;
        view = finder.findRequiredView(source, R.id.line, "field 'line'");
        target.line = view;
    }

    /**
     * Sets every field that inject filled back to null, so the holder no longer keeps the row's
     * views.
     */
    public static void reset(com.bradalor.inspiration.adapter.V2.ExpandDestinationListAdapter.ViewHolder target) {
        target.imageView = null;
        target.wikiDetailView = null;
        target.destination_wiki_page_section_about_info = null;
        target.destination_wiki_page_section_about_contents = null;
        target.goToDestination = null;
        target.line = null;
    }
}
