/*
 * Fills the wiki section of search results. configData titles it, appends one base row per
 * WikiDestination configured by configWiki, and shows the section when the list is non-null. Rows
 * get no click listener here, and earlier rows are not cleared first.
 */
package com.bradalor.inspiration.activities.search.ui;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.model.V1.SearchResult;
import com.bradalor.inspiration.model.V2.search.SearchSection;
import com.bradalor.inspiration.model.V2.wiki.WikiDestination;
import com.bradalor.inspiration.ui.BaseItem1ViewHolder;

import java.util.List;

public class WikiLayout extends BaseSearchView {


    public WikiLayout(View inflate) {
        super(inflate);
        modelsLayout = (LinearLayout) ButterKnife.findById(inflate, R.id.wikiModelLayout);
    }

    public void configData(SearchResult result, SearchSection section) {
        setTitle(section.title);
        List<WikiDestination> wikis = section.getWikis();
        // A null list leaves the section's visibility untouched.
        if (wikis != null) {
            for (WikiDestination item : wikis) {
                BaseItem1ViewHolder itemView = getBaseItemView();
                addItemView(itemView.view);
                itemView.configWiki(item);
            }
            show();
        }
    }
}
