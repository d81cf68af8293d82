/*
 * Hosts the wish-list fragment under a toolbar with a fixed title, and closes itself when a
 * BackToRootActivity event is posted on the EventBus, which it registers for in onCreate.
 */
package com.bradalor.inspiration.activities;

import android.os.Bundle;

import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.fragment.home.HomeWishFragment;
import com.bradalor.inspiration.model.event.BackToRootActivity;

import de.greenrobot.event.EventBus;

public class UserWishListActivity extends BaseToolBarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setTitle("旅行心愿单");
        replaceFragment(new HomeWishFragment());
    }
    public void onEvent(BackToRootActivity event) {
        finish();
    }
}
