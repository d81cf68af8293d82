package com.bradalor.inspiration.activitys.card;

import android.os.Bundle;

import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.fragment.home.card.CardCategoryFragment;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.event.BackToRootActivity;

import de.greenrobot.event.EventBus;

public class CardCategoryActivity extends BaseToolBarActivity {
    public static final String DESTINATION_EXTRA = "destination";
    private Destination destination;

    /**
     * The destination is read only when the extra is present. Otherwise it stays null and onCreate
     * leaves the title unchanged.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(DESTINATION_EXTRA)) {
                destination = extras_.getParcelable(DESTINATION_EXTRA);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that a posted BackToRootActivity event closes this screen through onEvent.
        EventBus.getDefault().register(this);
        injectExtras_();
        if (destination != null) {
            setTitle(destination.name);
        }
        // The fragment receives all the intent extras, not just the destination.
        replaceFragment(CardCategoryFragment.newInstance(getIntent().getExtras()));
    }

    public void onEvent(BackToRootActivity event) {
        finish();
    }

}
