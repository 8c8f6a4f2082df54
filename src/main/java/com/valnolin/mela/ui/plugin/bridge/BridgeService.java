/*
 * Holds one bridge for actions started on the native side. logOut clears the stored user name,
 * replaces AppInfo with an object whose token is empty, and then tells the optional listener.
 * callRight and callBackToken push values to the page handlers of the same names.
 */
package com.valnolin.mela.ui.plugin.bridge;

import com.valnolin.mela.listener.ILogOutListener;
import com.valnolin.mela.work.data.info.AppInfo;
import com.valnolin.mela.work.data.user.bean.MUser;
import com.valnolin.mela.work.utils.XPreferences;
import com.valnolin.mela.work.widget.jsbrage.JavascriptBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What native code does for, and tells, the page of a bridge.
 */
public class BridgeService {

    private final JavascriptBridge bridge;
    private ILogOutListener logOutListener;

    public BridgeService(JavascriptBridge bridge) {
        this.bridge = bridge;
    }

    public void setLogOutListener(ILogOutListener logOutListener) {
        this.logOutListener = logOutListener;
    }

    /**
     * Forgets the signed-in user and token.
     */
    public void logOut() {
        XPreferences.writeSharedString(MUser.USER_NAME, "");
        try {
            AppInfo.setAppInfo(new JSONObject().put("token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener is optional; without one, logging out only clears the stored data.
        if (logOutListener != null) {
            logOutListener.onLogOut();
        }
    }

    public void callRight(JSONObject value) {
        bridge.callJs("callRight", value);
    }

    public void callBackToken() {
        try {
            // The token is read when this is called, not when the service is created.
            bridge.callJs("callBackToken", new JSONObject().put("token", AppInfo.get().Token()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
