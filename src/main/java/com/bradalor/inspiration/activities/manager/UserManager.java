/*
 * Holds one piece of shared user state: whether the signed-in member has Ctrip trips.
 * doRequestTripTravels checks the login and builds a JSON body with the user id and a head
 * carrying the auth token. It posts that body through AppClientManager, and the success listener
 * stores the result via setHasCtripTrips, which isHasCtripTrips then reads.
 */
package com.bradalor.inspiration.activities.manager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.StringUtil;

import ctrip.business.login.CTLoginManager;
import ctrip.business.login.config.CTLoginConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {

    private static UserManager instance = null;
    /**
     * False until a successful response sets it, so isHasCtripTrips can be read before the request
     * finishes.
     */
    private boolean hasCtripTrips;

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public boolean isLogined() {
        return CTLoginManager.getInstance().getLoginStatus() == CTLoginConfig.LoginStatusEnum.MemberLogin;
    }
    /**
     * Does nothing unless the login status is MemberLogin and the user's authentication string is
     * non-empty. The result arrives later on the listener, not as a return value.
     */
    public void doRequestTripTravels() {
        if (isLogined()) {

            String auth = CTLoginManager.getInstance().getUserInfoModel().authentication;

            if (!StringUtil.emptyOrNull(auth)) {
                JSONObject body = new JSONObject();
                try {
                    body.put("UId", CTLoginManager.getInstance().getUserID());

                    JSONObject head = new JSONObject();
                    head.put("syscode", "09");
                    head.put("lang", "01");
                    head.put("auth", auth);
                    head.put("cid", "YOUR_CTRIP_CID");
                    head.put("ctok", "YOUR_CTRIP_CTOK");
                    head.put("cver", "1.0");
                    head.put("sid", "YOUR_CTRIP_SID");

                    body.put("head", head);
                } catch (JSONException e) {
                    // A JSONException is only printed, and the body is still posted with whatever
                    // fields were added before it.
                    e.printStackTrace();
                }

                AppClientManager.addToRequestQueue(AppClientManager.doBaseRequest(Request.Method.POST, "https://m.ctrip.com/restapi/soa2/10129/json/GetTravelInfoListForHB", body, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        LogUtils.d(json.toString());
                        try {
                            // True when TravelList has at least one entry: three trips gives true
                            // and an empty array gives false. A reply without the array leaves the
                            // flag as it was.
                            setHasCtripTrips(json.getJSONArray("TravelList").length() > 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    // Errors are ignored, so the flag keeps its previous value.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }), "get_info_from_ctrip");
            }
        }
    }


    public boolean isHasCtripTrips() {
        return hasCtripTrips;
    }

    public void setHasCtripTrips(boolean hasCtripTrips) {
        this.hasCtripTrips = hasCtripTrips;
    }


}
