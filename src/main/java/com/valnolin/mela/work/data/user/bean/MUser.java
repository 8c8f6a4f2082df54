/*
 * Saves the parts of a sign-in answer. A username goes to preferences under USER_NAME and a token
 * goes into AppInfo's settings. A key missing from the JSON leaves its stored value untouched, and
 * the same instance is returned so the call can be chained.
 */
package com.valnolin.mela.work.data.user.bean;

import com.valnolin.mela.work.data.info.AppInfo;
import com.valnolin.mela.work.utils.XJson;
import com.valnolin.mela.work.utils.XPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user: the token is kept with the app's settings, the name in preferences.
 */
public class MUser {
    public static final String USER_NAME = "user_name";

    /**
     * The JSON must not be null. A key that is present but holds JSON null saves an empty string,
     * because XJson.getString falls back to its default of "".
     */
    public MUser fromJson(JSONObject json) {
        if (json.has("username")) {
            XPreferences.writeSharedString(USER_NAME, XJson.getString(json, "username"));
        }
        if (json.has("token")) {
            try {
                // Hands AppInfo a new one-key object holding only the token; a JSONException from
                // put is printed and the token is skipped.
                AppInfo.setAppInfo(new JSONObject().put("token", XJson.getString(json, "token")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }
}
