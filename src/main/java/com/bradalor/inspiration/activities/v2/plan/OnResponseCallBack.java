/*
 * Callback that receives one server reply as a JSONObject.
 */
package com.bradalor.inspiration.activities.v2.plan;

import org.json.JSONObject;

public interface OnResponseCallBack {
    void back(JSONObject response);
}
