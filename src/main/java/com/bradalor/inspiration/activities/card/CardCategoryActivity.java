package com.bradalor.inspiration.activities.card;

import android.os.Bundle;

import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.fragment.home.card.CardCategoryFragment;
import com.bradalor.inspiration.model.event.BackToRootActivity;

import de.greenrobot.event.EventBus;

public class CardCategoryActivity extends BaseToolBarActivity {
    public static final String TITLE_EXTRA = "title";
    private String title;

    /**
     * The title is read only when the extra is present. Otherwise it stays null and onCreate
     * leaves the title unchanged.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that a posted BackToRootActivity event closes this screen through onEvent.
        EventBus.getDefault().register(this);
        injectExtras_();
        if (title != null) {
            setTitle(title);
        }
        // The fragment receives all the intent extras, and reads "destinationId" and "dayId".
        replaceFragment(CardCategoryFragment.newInstance(getIntent().getExtras()));
    }

    public void onEvent(BackToRootActivity event) {
        finish();
    }

}
