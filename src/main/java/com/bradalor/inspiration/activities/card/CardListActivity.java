/*
 * Shows a CardListNewFragment titled with the topic of an InspirationCategory taken from the
 * intent, forwarding every extra to the fragment. The activity subscribes to the default EventBus
 * and finishes itself when a BackToRootActivity event arrives.
 */
package com.bradalor.inspiration.activities.card;

import android.os.Bundle;

import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.fragment.home.card.CardListNewFragment;
import com.bradalor.inspiration.model.V1.destination.InspirationCategory;
import com.bradalor.inspiration.model.event.BackToRootActivity;

import de.greenrobot.event.EventBus;

public class CardListActivity extends BaseToolBarActivity {
    public static final String INSPIRATIONCATEGORY_EXTRA = "InspirationCategory";
    private InspirationCategory mCategory;

    /**
     * mCategory stays null when the "InspirationCategory" extra is absent.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(INSPIRATIONCATEGORY_EXTRA)) {
                mCategory = extras_.getParcelable(INSPIRATIONCATEGORY_EXTRA);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the fragment is added; from then on onEvent finishes this
        // activity whenever a BackToRootActivity is posted on the default bus.
        EventBus.getDefault().register(this);
        injectExtras_();
        // mCategory.topic is read directly, so callers must supply the InspirationCategory extra.
        setTitle(mCategory.topic);
        replaceFragment(CardListNewFragment.newInstance(getIntent().getExtras()));
    }

    public void onEvent(BackToRootActivity event) {
        finish();
    }
}
