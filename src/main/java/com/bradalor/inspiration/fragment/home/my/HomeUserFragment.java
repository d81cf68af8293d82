/*
 * Shows either the login screen or the user screen inside the home tab's user container, choosing
 * by the current member login status. The fragment registers itself on the default event bus when
 * created, builds both child fragments once its view exists, and then swaps the matching one in.
 * Each later login-state or user-home event repeats the same status check and swap, so the
 * container follows login and logout without rebuilding this fragment.
 */
package com.bradalor.inspiration.fragment.home.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.login.fragment.LoginFragment;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.fragment.user.UserFragment;
import com.bradalor.inspiration.model.event.LoginStateChanged;
import com.bradalor.inspiration.model.event.UserHomeUpdate;

import ctrip.business.login.CTLoginManager;
import ctrip.business.login.config.CTLoginConfig;

import de.greenrobot.event.EventBus;

public class HomeUserFragment extends BaseFragment {

    private LoginFragment mLoginFragment;
    private UserFragment mUserFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration is what lets the two onEvent handlers below receive LoginStateChanged and
        // UserHomeUpdate posts.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_home_user, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoginFragment = new LoginFragment();
        mUserFragment = new UserFragment();

        updateFragment();
    }


    private void updateFragment(){
        // Only the MemberLogin status counts as logged in; any other status value leads to the
        // login fragment.
        boolean isLogin = CTLoginManager.getInstance().getLoginStatus() == CTLoginConfig.LoginStatusEnum.MemberLogin;
        // replace removes whatever child currently sits in the container, so repeated calls don't
        // stack fragments. commitAllowingStateLoss lets the swap go through even when an event
        // arrives after the state was saved, at the risk that this change is lost on restore.
        getChildFragmentManager().beginTransaction().replace(R.id.user_fragment_container, isLogin ? mUserFragment : mLoginFragment,"HomeUserFragment").commitAllowingStateLoss();
    }



    /**
     * The event bus dispatches to methods named onEvent by their parameter type; both event types
     * lead to the same re-check.
     */
    public void onEvent(LoginStateChanged success) {
        updateFragment();
    }

    public void onEvent(UserHomeUpdate success) {
        updateFragment();
    }

}
