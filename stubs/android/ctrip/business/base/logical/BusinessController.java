// Stand-in for the Ctrip SDK BusinessController (not served): holds each request's ResponseModel under its
// business token until the handler reads it, and answers the attributes the code asks for.
package ctrip.business.base.logical;

import ctrip.business.base.enumclass.CacheKeyEnum;
import ctrip.business.login.CTLoginManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BusinessController {

    private static final Map<String, ResponseModel> RESPONSES = new ConcurrentHashMap<>();

    public static void putResponseModel(String token, ResponseModel responseModel) {
        RESPONSES.put(token, responseModel);
    }

    /**
     * The response stored for the token, or null when there is none. A response is handed out once.
     */
    public static ResponseModel getResponseModel(String token) {
        return token == null ? null : RESPONSES.remove(token);
    }

    public static String getAttribute(CacheKeyEnum key) {
        switch (key) {
            case user_id:
                return CTLoginManager.getInstance().getUserID();
            case client_id:
                return CTLoginManager.getInstance().getClientID();
            default:
                return "";
        }
    }
}
