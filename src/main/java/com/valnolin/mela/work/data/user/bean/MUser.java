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
    private String username;
    private String token;

    public MUser fromJson(JSONObject json) {
        if (json.has("username")) {
            username = XJson.getString(json, "username");
            XPreferences.writeSharedString(USER_NAME, username);
        }
        if (json.has("token")) {
            token = XJson.getString(json, "token");
            try {
                AppInfo.setAppInfo(new JSONObject().put("token", token));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }
}
