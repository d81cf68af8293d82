/*
 * Hosts the registration screen: it sets the toolbar title, registers with the default EventBus
 * and shows a RegisterFragment built from the intent's extras.
 */
package com.bradalor.inspiration.activities.login;

import android.os.Bundle;

import com.bradalor.inspiration.activities.login.fragment.RegisterFragment;
import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.model.event.LoginStateChanged;

import de.greenrobot.event.EventBus;

public class RegisterActivity extends BaseToolBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("注册携程账号");
        EventBus.getDefault().register(this);
        replaceFragment(RegisterFragment.newInstance(getIntent().getExtras()));
    }

    /**
     * A posted LoginStateChanged event closes this screen, so a successful login posted by
     * LoginFragment also dismisses registration.
     */
    public void onEvent(LoginStateChanged success) {
        finish();
    }
}
