/*
 * Hosts the login screen: it registers with the default EventBus, sets the toolbar title and shows
 * a LoginFragment built from the launching intent's extras.
 */
package com.bradalor.inspiration.activities.login;

import android.os.Bundle;

import com.bradalor.inspiration.activities.login.fragment.LoginFragment;
import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.model.event.LoginStateChanged;

import de.greenrobot.event.EventBus;

public class LoginActivity extends BaseToolBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setTitle("登录携程账号");
        replaceFragment(LoginFragment.newInstance(getIntent().getExtras()));
    }

    /**
     * EventBus calls this when a LoginStateChanged event is posted, and the activity closes
     * without reading the event's contents.
     */
    public void onEvent(LoginStateChanged success) {
        finish();
    }
}
