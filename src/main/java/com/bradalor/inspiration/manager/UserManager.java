/*
 * Holds process-wide user state behind a lazily created singleton. The login checks read
 * CTLoginManager, and doRequestTripTravels asks a remote travel-list service whether the signed-in
 * member has any trips, storing the answer in hasCtripTrips. The request runs asynchronously
 * through AppClientManager's queue, so isHasCtripTrips reports the last answer received, or false
 * before any response arrives. userId is only stored and returned through its getter and setter.
 */
package com.bradalor.inspiration.manager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.StringUtil;

import ctrip.business.login.CTLoginManager;
import ctrip.business.login.config.CTLoginConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {
    private static UserManager instance = null;
    private boolean hasCtripTrips;
    private long userId;

    public static UserManager getInstance(){
        if(instance == null){
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * Stricter than isCtripLogined: besides a member login, it needs MyApplication's getUserId_2
     * to be positive. A member login with that id at 0 gives true there and false here.
     */
    public boolean isLogined(){
        return CTLoginManager.getInstance().getLoginStatus() == CTLoginConfig.LoginStatusEnum.MemberLogin && MyApplication.getInstance().getUserId_2() > 0;
    }
    public boolean isCtripLogined(){
        return CTLoginManager.getInstance().getLoginStatus() == CTLoginConfig.LoginStatusEnum.MemberLogin ;
    }

    /**
     * Does nothing unless a member is logged in with a non-empty authentication string. The body
     * carries UId and a head object that includes auth. A JSONException while building the body is
     * only printed, and the request is still queued. On success the flag becomes true when
     * TravelList has at least one entry. A missing TravelList, or a network error, leaves the flag
     * as it was.
     */
    public void doRequestTripTravels(){
        if(isCtripLogined()){
            String authentication = CTLoginManager.getInstance().getUserInfoModel().authentication;
            if(!StringUtil.emptyOrNull(authentication)){
                JSONObject request = new JSONObject();

                try {
                    request.put("UId",CTLoginManager.getInstance().getUserID());
                    JSONObject head = new JSONObject();
                    head.put("syscode","09");
                    head.put("lang","01");
                    head.put("auth",authentication);
                    head.put("cid","YOUR_CLIENT_ID");
                    head.put("ctok","YOUR_CLIENT_TOKEN");
                    head.put("cver","1.0");
                    head.put("sid","YOUR_SOURCE_ID");
                    request.put("head",head);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppClientManager.addToRequestQueue(AppClientManager.doBaseRequest(Request.Method.POST, "https://m.ctrip.com/restapi/soa2/10129/json/GetTravelInfoListForHB",
                        request,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                LogUtils.d(response.toString());
                                try {
                                    JSONArray arr = response.getJSONArray("TravelList");
                                    setHasCtripTrips(arr.length() > 0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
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

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
