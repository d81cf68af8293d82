/*
 * Shows a card for sharing. The CardModel parcelable passed under CARD_EXTRA is read in onCreate
 * and set directly on the share fragment before the fragment is added.
 */
package com.bradalor.inspiration.activitys.share;

import android.os.Bundle;

import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.fragment.share.CardShareViewFragment;
import com.bradalor.inspiration.model.V1.CardModel;

public class CardShareActivity extends BaseToolBarActivity {

    public static final String CARD_EXTRA = "CardModel";
    private CardShareViewFragment cardShareViewFragment;

    private CardModel mCardModel;

    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        // When there are no extras or the key is missing, mCardModel stays null and the fragment
        // receives null.
        if (extras != null && extras.containsKey(CARD_EXTRA)) {
            mCardModel = (CardModel) extras.getParcelable(CARD_EXTRA);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injectExtras();
        getSupportActionBar().setTitle("分享内容");
        cardShareViewFragment = new CardShareViewFragment();
        cardShareViewFragment.mCardModel = mCardModel;
        replaceFragment(cardShareViewFragment);
    }
}
