/*
 * Collects a username, password, repeated password and email, checks them on the device, and posts
 * them to the sign-up endpoint. The init hooks overridden here inflate the layout, bind the five
 * views, colour the navigation bar and submit button with the theme colour, and attach the click
 * handler. A click runs the checks in a fixed order and stops at the first failure with a message.
 * Only when every check passes does signUpUser send the request. Its callback shows a loading
 * state, maps the server's status text to a message, and closes the screen on success.
 */
package com.valnolin.mela.ui.user;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.valnolin.mela.R;
import com.valnolin.mela.config.MConst;
import com.valnolin.mela.config.MiUri;
import com.valnolin.mela.work.activity.XBaseActivity;
import com.valnolin.mela.work.data.dao.DataRequest;
import com.valnolin.mela.work.data.info.AppInfo;
import com.valnolin.mela.work.data.listener.IRequestDataCallback;
import com.valnolin.mela.work.data.model.Result;
import com.valnolin.mela.work.utils.XMD5;
import com.valnolin.mela.work.utils.XString;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONObject;

/**
 * 注册ui
 */
public class SignUpUserActivity extends XBaseActivity {


    /**
     * Input views bound in initElements; each getter below reads one of them, so they must not be
     * read before initElements has run.
     */
    private FancyButton submitBtn;
    private EditText unameBox;
    private EditText upwdBox;
    private EditText upwdaBox;
    private EditText uemailBox;

    /**
     * 加载的xml文件
     *
     * @param savedInstanceState
     */
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sign_up_user);
    }

@Override
    protected void initData() {

    }

    /**
     * 初始化ui元素
     */
    @Override
    protected void initElements() {

        submitBtn=findViewById(R.id.app_user_submit_btn);
        unameBox=findViewById(R.id.app_user_name_box);
        upwdBox=findViewById(R.id.app_user_pwd_box);
        upwdaBox=findViewById(R.id.app_user_pwd_again_box);
        uemailBox=findViewById(R.id.app_user_email_box);

    }

    /**
     * 初始化title
     */
    @Override
    protected void initNavigationBar() {

        // The title comes from resources and the bar colour from the shared theme colour string,
        // which also colours the submit button in initInterface.
        navigationBar.setTitle(getResources().getString(R.string.sign_up))
                .setBgColor(AppInfo.get().ThemeColor());

        // The back arrow only closes this screen, and nothing typed is kept.
        navigationBar.setBackArrowListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化UI
     */
    @Override
    protected void initInterface() {

        // Color.parseColor throws IllegalArgumentException when the theme string is not a colour
        // it can parse, so ThemeColor must return something like a #RRGGBB string.
        submitBtn.setBackgroundColor(Color.parseColor(AppInfo.get().ThemeColor()));
    }

    /**
     * 设置监听器
     */
    @Override
    protected void initEvent() {
        //前台表单验证
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run top to bottom, and each failure shows its own message and returns, so
                // at most one message appears per click. For example, the name "  abcd " trims to
                // "abcd", which has length 4, so it stops at the five-character rule before the
                // password is looked at.
                String desc = null;
                if(XString.isEmpty(getUserName())){
                    desc =getResources().getString(R.string.uname_placeholder);
                    showInfo(desc);
                    return;
                }
                if(getUserName().length()<5){
                    desc =getResources().getString(R.string.uname_five_placeholder);
                    showInfo(desc);
                    return;
                }


                if(XString.isEmpty(getPassword())){
                    desc =getResources().getString(R.string.pwd_placeholder);
                    showInfo(desc);
                    return;
                }
                if(getPassword().length()<5){
                    desc =getResources().getString(R.string.passw_five_placeholder);
                    showInfo(desc);
                    return;
                }


                if(XString.isEmpty(getPasswordAgain())){
                    desc =getResources().getString(R.string.passw_again_placeholder);
                    showInfo(desc);
                    return;
                }
                // Both sides are trimmed before they are compared, so "pass1 " and "pass1" count
                // as matching.
                if(!(getPasswordAgain().equals(getPassword()))){
                    desc =getResources().getString(R.string.two_passw_placeholder);
                    showInfo(desc);
                    return;
                }


                if(XString.isEmpty(getUEmail())){
                    desc =getResources().getString(R.string.email_placeholder);
                    showInfo(desc);
                    return;
                }



                // Reached only when every field has passed the checks above.
                signUpUser();

            }
        });

    }


    /**
     * 用户注册方法
     */
    private void signUpUser() {

        new Result().setNeedLogin(true);

        // The password is sent as the MD5 of its trimmed text; the raw password is not among the
        // parameters.
        new DataRequest()
                .url(MiUri.URI_SIGNUP_USER)
                .params("AppID", MConst.APP_CODE)
                .params("username",getUserName())
                .params("password", XMD5.Md5(getPassword()))
                .params("email",getUEmail())
                .post(
                        new IRequestDataCallback() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                Log.i("SignTAG", "onSuccess: " + jsonObject.toString());
                                // optString gives an empty string when status is absent, so such a
                                // reply falls to the generic failure branch. Both known statuses
                                // are matched exactly, including case and punctuation.
                                String status = jsonObject.optString("status");
                                if (status.equals("success!")){

                                    //弹窗提示注册成功
                                    showInfo(getResources().getString(R.string.sign_up_success));

                                    // Only success closes the screen; the duplicate-name branch
                                    // and the other branches leave it open so the user can edit
                                    // and resubmit.
                                    finish();

                                }else if(status.equals("Username Repeat!")){
                                    showInfo(getResources().getString(R.string.username_repeat));
                                }else {
                                    showInfo(getResources().getString(R.string.sign_up_failure));
                                }
                            }

                            // Loading is shown here and closed in onFailed, onNeedLogin and
                            // onComplete; onSuccess does not close it itself.
                            @Override
                            public void onBegin() {
                                showLoading();
                                Log.i("SignTAG", "onBegin: ");
                            }

                            @Override
                            public void onFailed(Boolean isNetworkError, int errorCode, String errorMessage) {
                                closeLoading();
                                // The error text from the request layer is shown unchanged.
                                showInfo(errorMessage);
                                Log.i("SignTAG", "onFailed: " + errorMessage);
                            }

                            @Override
                            public void onNeedLogin(int status, String message) {
                                closeLoading();
                                Log.i("SignTAG", "onNeedLogin: " + message);
                            }

                            @Override
                            public void onComplete() {
                                closeLoading();
                                Log.i("SignTAG", "onComplete: ");
                            }
                        }
                );
    }


    /**
     *
     * @return 获得命名栏id
     */
    @Override
    protected int getNavigationBar() {
        return R.id.app_navigation_bar;
    }



    /**
     *
     * @return 用户名
     */
    private String getUserName(){

        // Trimming here means surrounding spaces never count toward the length checks and are
        // never sent; the other three getters do the same.
        return  unameBox.getText().toString().trim();
    }
    /**
     *
     * @return 密码
     */
    private String getPassword(){

        return  upwdBox.getText().toString().trim();
    }
    /**
     *
     * @return 再次输入的密码
     */
    private String getPasswordAgain(){

        return  upwdaBox.getText().toString().trim();
    }
    /**
     *
     * @return 邮箱
     */
    private String getUEmail(){

        return  uemailBox.getText().toString().trim();
    }




}
