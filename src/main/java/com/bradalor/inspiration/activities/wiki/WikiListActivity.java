/*
 * Hosts the wiki category list for one destination: it reads the destination extra, titles the
 * screen with its name_zh_cn plus a suffix, and hands it to a WikiCategoryFragment under the same
 * key. It subscribes to the default EventBus so that a BackToRootActivity event closes it.
 */
package com.bradalor.inspiration.activities.wiki;

import android.os.Bundle;

import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.fragment.home.card.WikiCategoryFragment;
import com.bradalor.inspiration.model.V2.WikiDestination;
import com.bradalor.inspiration.model.event.BackToRootActivity;

import de.greenrobot.event.EventBus;

public class WikiListActivity extends BaseToolBarActivity {
    private WikiDestination destination;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is what lets onEvent below receive BackToRootActivity posts.
        EventBus.getDefault().register(this);
        destination = getIntent().getExtras().getParcelable("wiki_destination");
        if (destination != null) setTitle(destination.name_zh_cn + "攻略");

        Bundle bundle = new Bundle();
        // Passed on unchanged, including when it is null.
        bundle.putParcelable("wiki_destination", destination);
        replaceFragment(WikiCategoryFragment.newInstance(bundle));
    }

    public void onEvent(BackToRootActivity event) {
        finish();
    }
}
