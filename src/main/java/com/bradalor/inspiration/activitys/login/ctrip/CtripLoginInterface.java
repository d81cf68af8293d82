/*
 * Callbacks that report whether member login, non-member login or registration succeeded.
 */
package com.bradalor.inspiration.activitys.login.ctrip;

public interface CtripLoginInterface {
    void onMemberLogin(boolean isSuccess);

    void onNotMemberLogin(boolean isSuccess);

    void onRegist(boolean isSuccess);
}
