// Stand-in for the Ctrip SDK VerifyCodeCacheBean (not served): the shared result of the verify-code requests
// (result code, auth token of a checked phone, user ID when the phone is already registered).
package ctrip.business.login.cachebean;

public class VerifyCodeCacheBean {

    private static VerifyCodeCacheBean instance;

    /** 0 ok; 302 wrong code; 304 no code handed out (expired); other values: failed. */
    public int result;
    public String token = "";
    public String uID = "";

    public static synchronized VerifyCodeCacheBean getInstance() {
        if (instance == null) {
            instance = new VerifyCodeCacheBean();
        }
        return instance;
    }

    public void clean() {
        result = 0;
        token = "";
        uID = "";
    }
}
