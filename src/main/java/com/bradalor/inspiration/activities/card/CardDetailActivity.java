/*
 * Hosts a CardDetailFragment under a fixed toolbar title, passing it every intent extra unchanged,
 * and registers on the default EventBus so that a BackToRootActivity event closes the screen.
 */
package com.bradalor.inspiration.activities.card;

import android.os.Bundle;

import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.fragment.home.card.CardDetailFragment;
import com.bradalor.inspiration.model.event.BackToRootActivity;

import de.greenrobot.event.EventBus;

public class CardDetailActivity extends BaseToolBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setTitle("旅行灵感");
        replaceFragment(CardDetailFragment.newInstance(getIntent().getExtras()));
    }



    public void onEvent(BackToRootActivity event) {
        finish();
    }
}
