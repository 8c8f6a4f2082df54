/*
 * A login screen built on XBaseActivity, plus the static wiring that both this screen and
 * LoginPopupWindow use for the form. initLoginForm sets the sign-up link to open
 * SignUpUserActivity. It sets submit to post the app code, the trimmed user name and the MD5 of
 * the trimmed password to the login url, and passes each result to the caller's callback. This
 * screen's callback shows the commit dialog, shows errors as toasts and closes the dialog at the
 * end. On success it stores the user, opens MainActivity and finishes.
 */
package com.valnolin.mela.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valnolin.mela.R;
import com.valnolin.mela.config.MConst;
import com.valnolin.mela.config.MiUri;
import com.valnolin.mela.ui.activity.MainActivity;
import com.valnolin.mela.work.activity.XBaseActivity;
import com.valnolin.mela.work.data.dao.DataRequest;
import com.valnolin.mela.work.data.info.AppInfo;
import com.valnolin.mela.work.data.listener.IRequestDataCallback;
import com.valnolin.mela.work.data.user.bean.MUser;
import com.valnolin.mela.work.utils.XMD5;

import org.json.JSONObject;

/**
 * 登录ui
 */
public class LoginActivity extends XBaseActivity {

    /**
     * Joins a login form (R.layout.view_login_form) to the login request and its sign-up link;
     * the popup and this screen share it.
     */
    public static void initLoginForm(final Activity activity, final View form, final IRequestDataCallback callback) {
        // The lookup happens on the view given, so the form may sit inside a popup as well as
        // inside an activity.
        form.findViewById(R.id.app_user_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, SignUpUserActivity.class));
            }
        });
        form.findViewById(R.id.app_user_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boxes are read on each click, so the current text is sent. Every click
                // starts a new request that reports to the same callback.
                EditText unameBox = form.findViewById(R.id.app_user_name_box);
                EditText upwdBox = form.findViewById(R.id.app_user_pwd_box);
                new DataRequest()
                        .url(MiUri.URI_LOGIN_USER)
                        .params("AppID", MConst.APP_CODE)
                        .params("username", unameBox.getText().toString().trim())
                        .params("password", XMD5.Md5(upwdBox.getText().toString().trim()))
                        .post(callback);
            }
        });
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // XBaseActivity calls this first, so the form exists before the bar lookup and initEvent.
        setContentView(R.layout.view_login_form);
    }

    @Override
    protected int getNavigationBar() {
        // XBaseActivity looks this id up right after the content view is set, so navigationBar is
        // ready in initNavigationBar.
        return R.id.app_navigation_bar;
    }

    @Override
    protected void initElements() {

    }

    @Override
    protected void initNavigationBar() {
        navigationBar.setTitle(getResources().getString(R.string.login))
                .setBgColor(AppInfo.get().ThemeColor());
        navigationBar.setBackArrowListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initInterface() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        // The content frame holds the layout set in initContentView, so the form's ids are found
        // inside it.
        initLoginForm(this, findViewById(android.R.id.content), new IRequestDataCallback() {
            @Override
            public void onBegin() {
                showCommitView();
            }

            @Override
            public void onSuccess(JSONObject data) {
                // The whole answer object goes to MUser.fromJson.
                new MUser().fromJson(data);
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // Finishing keeps Back on the main screen from returning to the login form.
                finish();
            }

            @Override
            public void onFailed(Boolean isUserError, int errCode, String errMsg) {
                showError(errMsg);
            }

            @Override
            public void onNeedLogin(int errCode, String errMsg) {
                showError(errMsg);
            }

            @Override
            public void onComplete() {
                closeLoading();
            }
        });
    }
}
