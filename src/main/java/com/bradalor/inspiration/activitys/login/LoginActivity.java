/*
 * Shows the login fragment under a toolbar title. The screen closes once a LoginStateChanged event
 * reaches it through the default EventBus, which it joins in onCreate.
 */
package com.bradalor.inspiration.activitys.login;

import android.os.Bundle;

import com.bradalor.inspiration.activitys.login.fragment.LoginFragment;
import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.model.event.LoginStateChanged;

import de.greenrobot.event.EventBus;

public class LoginActivity extends BaseToolBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setTitle("登录携程账号");
        replaceFragment(new LoginFragment());
    }

    /**
     * Any LoginStateChanged ends this screen, and the event's contents are ignored.
     */
    public void onEvent(LoginStateChanged success){
         finish();
     }
}
