/*
 * The constructor registers this object on the bridge for every name in NAMES, so handle receives
 * each of those calls with its name and raw data string. handle answers three names without
 * parsing and parses the data as a JSON object for the rest. Each call is forwarded to the
 * screen's IPageInteractionListener, and logOut goes to the BridgeService made here, which
 * getService exposes. openPage starts WebSiteActivity for result 1000, and onActivityResult passes
 * return codes back to the page.
 */
package com.valnolin.mela.ui.plugin.bridge;

import android.app.Activity;
import android.content.Intent;

import com.valnolin.mela.config.enumt.PageLoadingEnum;
import com.valnolin.mela.config.enumt.PageToastEnum;
import com.valnolin.mela.listener.IPageInteractionListener;
import com.valnolin.mela.ui.activity.WebSiteActivity;
import com.valnolin.mela.work.data.info.AppInfo;
import com.valnolin.mela.work.utils.XJson;
import com.valnolin.mela.work.widget.jsbrage.JavascriptBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the calls a page may make on the bridge and hands them to the screen.
 */
public class BridgeBuilder implements JavascriptBridge.NativeHandler {

    /**
     * A name missing here never reaches handle, even if a case for it exists below.
     */
    private static final String[] NAMES = {"modifyTitle", "renderRight", "showLoading", "closeLoading",
            "showTips", "needLogin", "openPage", "logOut"};
    private final Activity activity;
    private final JavascriptBridge bridge;
    private final IPageInteractionListener listener;
    private final BridgeService service;

    public BridgeBuilder(Activity activity, JavascriptBridge bridge, IPageInteractionListener listener) {
        this.activity = activity;
        this.bridge = bridge;
        this.listener = listener;
        this.service = new BridgeService(bridge);
        for (String name : NAMES) {
            bridge.register(name, this);
        }
    }

    public BridgeService getService() {
        return service;
    }

    @Override
    public void handle(String name, String data) throws JSONException {
        // These three return before parsing, so their data may be empty or not JSON. Placed after
        // the parse, they would throw JSONException on such data.
        switch (name) {
            case "renderRight":
                listener.renderRight(data);
                return;
            case "closeLoading":
                listener.onCloseLoading();
                return;
            case "logOut":
                service.logOut();
                return;
        }
        // Malformed data throws JSONException out of handle to the bridge. A name matched by
        // neither switch is still parsed and then ignored.
        JSONObject obj = new JSONObject(data);
        switch (name) {
            case "modifyTitle":
                listener.modifyTitle(XJson.getString(obj, "title"));
                break;
            case "showLoading":
                // valueOf needs the exact constant name: "LOADING" works, while "loading" throws
                // IllegalArgumentException.
                PageLoadingEnum loadingType = PageLoadingEnum.valueOf(XJson.getString(obj, "type"));
                // The presence of the key decides the overload, so even an empty msg uses the
                // two-argument form.
                if (obj.has("msg")) {
                    listener.onShowLoading(loadingType, XJson.getString(obj, "msg"));
                } else {
                    listener.onShowLoading(loadingType);
                }
                break;
            case "showTips":
                listener.onShowTips(PageToastEnum.valueOf(XJson.getString(obj, "type")), XJson.getString(obj, "msg"));
                break;
            case "needLogin":
                // 0 is the fallback passed for a missing code.
                listener.onNeedLogin(XJson.getInt(obj, "code", 0), XJson.getString(obj, "msg"));
                break;
            case "openPage":
                Intent intent = new Intent(activity, WebSiteActivity.class);
                intent.putExtra("title", XJson.getString(obj, "title"));
                // The page's url goes through AppInfo.getRootHomeByParams instead of being used as
                // given.
                intent.putExtra("url", AppInfo.get().getRootHomeByParams(XJson.getString(obj, "url")));
                activity.startActivityForResult(intent, 1000);
                break;
        }
    }

    /**
     * Tells the page that a screen it opened has returned.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Only the two codes are sent. The request code is not checked here, and the result
            // Intent is dropped.
            bridge.callJs("onActivityResult", new JSONObject().put("requestCode", requestCode).put("resultCode", resultCode));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
