/*
 * Callback contract for registration, member login and non-member login, each given an isGoback
 * flag.
 */
package com.bradalor.inspiration.activities.login.ctrip;

public interface CtripLoginInterface {
    public void onRegist(boolean isGoback);

    public void onMemberLogin(boolean isGoback);

    public void onNotMemberLogin(boolean isGoback);
}
