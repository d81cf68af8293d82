/*
 * Hosts the registration fragment, subscribes to the default EventBus and finishes as soon as any
 * LoginStateChanged event is delivered, just as the login screen does.
 */
package com.bradalor.inspiration.activitys.login;

import android.os.Bundle;

import com.bradalor.inspiration.activitys.login.fragment.RegisterFragment;
import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.model.event.LoginStateChanged;

import de.greenrobot.event.EventBus;

public class RegisterActivity extends BaseToolBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("注册携程账号");
        EventBus.getDefault().register(this);
        replaceFragment(new RegisterFragment());
     }

    /**
     * Registration ends the same way login does, through LoginStateChanged.
     */
    public void onEvent(LoginStateChanged success){
         finish();
     }
}
