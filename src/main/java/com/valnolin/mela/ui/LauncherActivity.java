/*
 * Posts the app code to the app info url with no layout of its own, and stores the returned "app"
 * object through AppInfo.setAppInfo. DataRequest calls onComplete after a success, a failure or a
 * need-login answer alike, so the main screen opens in every case. It opens with the title and
 * home url that AppInfo holds at that moment, and the launcher then finishes.
 */
package com.valnolin.mela.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valnolin.mela.config.MConst;
import com.valnolin.mela.config.MiUri;
import com.valnolin.mela.ui.activity.MainActivity;
import com.valnolin.mela.work.data.dao.DataRequest;
import com.valnolin.mela.work.data.info.AppInfo;
import com.valnolin.mela.work.data.listener.IRequestDataCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start: loads the app's settings from the server, then opens the main screen.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new DataRequest().url(MiUri.URI_APP_INFO).params("AppID", MConst.APP_CODE)
                .post(new IRequestDataCallback() {
                    @Override
                    public void onBegin() {
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            // optJSONObject gives null when "app" is missing or is not an object;
                            // that null is still passed on.
                            AppInfo.setAppInfo(data.optJSONObject("app"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Failures and need-login answers are not shown to the user; only onComplete
                    // acts.
                    @Override
                    public void onFailed(Boolean isUserError, int errCode, String errMsg) {
                    }

                    @Override
                    public void onNeedLogin(int errCode, String errMsg) {
                    }

                    @Override
                    public void onComplete() {
                        // with the stored or default settings when the server can't be reached
                        Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
                        // This reads AppInfo after onSuccess has run, because DataRequest calls
                        // onComplete last.
                        intent.putExtra("title", AppInfo.get().Title());
                        intent.putExtra("url", AppInfo.get().HomeUrl());
                        startActivity(intent);
                        // Finishing removes the launcher from the back stack, so Back on the main
                        // screen does not return here.
                        finish();
                    }
                });
    }
}
