/*
 * Collects request fields in one JSONObject through chained url and params calls. post then adds
 * the stored token, signs the serialized body and sends it. post calls onBegin at once on the
 * calling thread. The helper's doThread does the network work and keeps either the answer or the
 * exception, and its onSuccess turns that into one of onFailed, onNeedLogin or onSuccess, always
 * followed by onComplete.
 */
package com.valnolin.mela.work.data.dao;

import com.valnolin.mela.work.app.http.HttpRequest;
import com.valnolin.mela.work.app.http.HttpSign;
import com.valnolin.mela.work.app.task.XTaskHelper;
import com.valnolin.mela.work.data.info.AppInfo;
import com.valnolin.mela.work.data.listener.IRequestDataCallback;
import com.valnolin.mela.work.data.model.Result;

import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a signed JSON body to the API and hands the answer to the callback on the main thread.
 */
public class DataRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private String url = "";
    private final JSONObject params = new JSONObject();

    public DataRequest url(String url) {
        this.url = url;
        return this;
    }

    public DataRequest params(String key, Object value) {
        try {
            // A value that JSONObject rejects is dropped with a printed trace, and the chain
            // continues.
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Each key is copied through the single-key form, so a later value replaces an earlier one
     * with the same key.
     */
    public DataRequest params(JSONObject values) {
        Iterator<String> keys = values.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params(key, values.opt(key));
        }
        return this;
    }

    public void post(final IRequestDataCallback callback) {
        callback.onBegin();
        new XTaskHelper() {
            private JSONObject answer;
            private Exception error;

            @Override
            public void doThread() {
                try {
                    // The token is written into params before serializing, so it is part of the
                    // signed body and replaces any token a caller set.
                    String body = params.put("token", AppInfo.get().Token()).toString();
                    // Example: "…app/info" becomes "…app/info?sign=…", while a url already holding
                    // "?a=1" becomes "…?a=1&sign=…".
                    String signed = url + (url.contains("?") ? "&" : "?") + "sign=" + HttpSign.sign(body);
                    answer = HttpRequest.postJSON(signed, RequestBody.create(JSON, body));
                } catch (Exception e) {
                    error = e;
                }
            }

            @Override
            public void onSuccess() {
                if (error != null) {
                    // Local failures report isUserError as true, code -1 and the exception's
                    // message.
                    callback.onFailed(true, -1, error.getMessage());
                } else {
                    Result result = new Result(answer);
                    // Need-login is checked before the code, so such an answer never reaches
                    // onFailed even when its code is nonzero.
                    if (result.isNeedLogin()) {
                        callback.onNeedLogin(result.getCode(), result.getMsg());
                    } else if (result.getCode() != 0) {
                        callback.onFailed(false, result.getCode(), result.getMsg());
                    } else {
                        // Success receives the whole answer object, not a part of it.
                        callback.onSuccess(answer);
                    }
                }
                // This runs after every branch, which is why callers close loading views or move
                // to the next screen here.
                callback.onComplete();
            }
        };
    }
}
