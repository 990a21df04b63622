package com.torvolin.smartfeeder.common.http;

import com.torvolin.smartfeeder.common.utils.SystemUtil;
import com.torvolin.smartfeeder.usermanagement.data.UserData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every request body carries to show its session: the token saved at login and a fresh
 * nonce (SystemUtil.getNonceId, 64 characters starting with the device id).
 */
public class JsonNecessaryParamHelper {

    public static JSONObject getSignJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", UserData.instance.getToken());
            json.put("nonce", SystemUtil.getNonceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
