/*
 * Full-screen host for a card share fragment: it sets a plain fragment layout, hides the toolbar
 * and passes the launching extras straight to the fragment.
 */
package com.bradalor.inspiration.activities.share;

import android.os.Bundle;
import android.view.View;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.fragment.CardShareViewFragment;

public class CardShareActivity extends BaseActivity {

    /**
     * Public extra key for the card; this activity never reads it and forwards all extras
     * untouched.
     */
    public static final String CARD_EXTRA = "CardDetailModel";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_base_fragment);
        findViewById(R.id.mToolbar).setVisibility(View.GONE);

        setTitle("分享内容");

        replaceFragment(CardShareViewFragment.newInstance(getIntent().getExtras()));
    }
}
