// Stand-in for the Ctrip SDK LoginCacheBean (not served): the registration message of the last register request.
package ctrip.business.login.cachebean;

public class LoginCacheBean {

    private static LoginCacheBean instance;

    public String regMsgString;

    public static synchronized LoginCacheBean getInstance() {
        if (instance == null) {
            instance = new LoginCacheBean();
        }
        return instance;
    }
}
