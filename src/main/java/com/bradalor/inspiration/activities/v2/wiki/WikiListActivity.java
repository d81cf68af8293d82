/*
 * Hosts WikiCategoryFragment for one WikiDestination taken from the intent extra wiki_destination,
 * titling the screen with its name_zh_cn plus a fixed suffix. It registers on the default EventBus
 * and finishes when a BackToRootActivity event arrives.
 */
package com.bradalor.inspiration.activities.v2.wiki;

import android.os.Bundle;

import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.fragment.home.card.WikiCategoryFragment;
import com.bradalor.inspiration.model.V2.wiki.WikiDestination;
import com.bradalor.inspiration.model.event.BackToRootActivity;

import de.greenrobot.event.EventBus;

public class WikiListActivity extends BaseToolBarActivity {

    private WikiDestination destination;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        if (isContainsKey("wiki_destination")) {
            destination = getIntent().getExtras().getParcelable("wiki_destination");
        }
        if (destination != null) {
            this.setTitle(destination.name_zh_cn + "攻略");
        }
        Bundle args = new Bundle();
        // The fragment receives the destination under the same key; when the extra was absent the
        // argument holds null and the title is left unchanged.
        args.putParcelable("wiki_destination", destination);
        replaceFragment(WikiCategoryFragment.newInstance(args));
    }

    public void onEvent(BackToRootActivity event) {
        finish();
    }
}
