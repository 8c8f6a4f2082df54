/*
 * Shows a full-screen login form over the current window. It inflates the same layout that
 * LoginActivity uses and wires it with LoginActivity.initLoginForm. Submit progress and errors go
 * to the page's IPageInteractionListener. A successful login stores the user through MUser and
 * dismisses the popup. Every dismissal clears MConst.IS_OPEN_POPUP_LOGIN_PAGE and calls the
 * optional close listener. Call setInteractionListener before the user can submit, because the
 * form callbacks use it without a null check.
 */
package com.valnolin.mela.ui.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valnolin.mela.R;
import com.valnolin.mela.config.MConst;
import com.valnolin.mela.config.enumt.PageLoadingEnum;
import com.valnolin.mela.config.enumt.PageToastEnum;
import com.valnolin.mela.listener.IClosePopupWindow;
import com.valnolin.mela.listener.IPageInteractionListener;
import com.valnolin.mela.ui.user.LoginActivity;
import com.valnolin.mela.work.activity.nav.NavigationBar;
import com.valnolin.mela.work.data.info.AppInfo;
import com.valnolin.mela.work.data.listener.IRequestDataCallback;
import com.valnolin.mela.work.data.user.bean.MUser;

import org.json.JSONObject;

/**
 * The login form over a web page that asked for a login.
 */
public class LoginPopupWindow extends PopupWindow {

    private final Activity activity;
    private IPageInteractionListener interactionListener;
    private IClosePopupWindow closePopupWindow;

    public LoginPopupWindow(Activity activity) {
        // The last argument makes the popup focusable, so the form's text boxes can take keyboard
        // input.
        super(LayoutInflater.from(activity).inflate(R.layout.view_login_form, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.activity = activity;
        // The inflated layout must contain a NavigationBar with this id, or the cast or the calls
        // that follow fail.
        NavigationBar navigationBar = (NavigationBar) getContentView().findViewById(R.id.app_navigation_bar);
        navigationBar.setTitle(activity.getString(R.string.login)).setBgColor(AppInfo.get().ThemeColor());
        navigationBar.setBackArrowListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A back-arrow close and a successful login both end here. The close listener therefore
        // cannot tell a login from a cancel.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // This class only ever clears the flag, never sets it.
                MConst.IS_OPEN_POPUP_LOGIN_PAGE = false;
                if (closePopupWindow != null) {
                    closePopupWindow.onClose();
                }
            }
        });
        LoginActivity.initLoginForm(activity, getContentView(), new IRequestDataCallback() {
            @Override
            public void onBegin() {
                interactionListener.onShowLoading(PageLoadingEnum.COMMIT);
            }

            @Override
            public void onSuccess(JSONObject data) {
                new MUser().fromJson(data);
                // DataRequest calls onComplete after this, so the loading view is closed after the
                // popup is already gone.
                dismiss();
            }

            @Override
            public void onFailed(Boolean isUserError, int errCode, String errMsg) {
                interactionListener.onShowTips(PageToastEnum.ERROR, errMsg);
            }

            @Override
            public void onNeedLogin(int errCode, String errMsg) {
                interactionListener.onShowTips(PageToastEnum.ERROR, errMsg);
            }

            @Override
            public void onComplete() {
                interactionListener.onCloseLoading();
            }
        });
    }

    public void setInteractionListener(IPageInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    public void setClosePopupWindow(IClosePopupWindow closePopupWindow) {
        this.closePopupWindow = closePopupWindow;
    }

    public void showDialog() {
        // The decor view only supplies the window to attach to. With MATCH_PARENT size, CENTER and
        // zero offsets, the popup covers it.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
