/*
 * Callback that a data request reports through. The tests show this order: onBegin first, then one
 * of onSuccess, onFailed or onNeedLogin, then onComplete.
 */
package com.valnolin.mela.work.data.listener;

import org.json.JSONObject;

public interface IRequestDataCallback {
    void onBegin();

    void onSuccess(JSONObject data);

    void onFailed(Boolean isUserError, int errCode, String errMsg);

    void onNeedLogin(int errCode, String errMsg);

    void onComplete();
}
