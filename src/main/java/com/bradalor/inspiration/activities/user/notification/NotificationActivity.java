package com.bradalor.inspiration.activities.user.notification;

import android.os.Bundle;

import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.fragment.user.notification.NotificationFragment;

/**
 * One kind of notification, chosen by the "LOAD_TYPE" extra (1 comments, 5 favorites, ...), under
 * the "title" extra.
 */
public class NotificationActivity extends BaseToolBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getStringFromBundle("title"));
        replaceFragment(NotificationFragment.newInstance(getIntFromBundle(NotificationFragment.LOAD_TYPE)));
    }
}
