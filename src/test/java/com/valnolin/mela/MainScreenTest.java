package com.valnolin.mela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnolin.mela.config.MConst;
import com.valnolin.mela.server.ApiServer;
import com.valnolin.mela.ui.LauncherActivity;
import com.valnolin.mela.ui.activity.MainActivity;
import com.valnolin.mela.ui.activity.WebSiteActivity;
import com.valnolin.mela.work.data.info.AppInfo;
import com.valnolin.mela.work.data.user.bean.MUser;
import com.valnolin.mela.work.utils.XPreferences;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ApiServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        server = new ApiServer();
        AppInfo.setAppInfo(new JSONObject().put("title", "Mela").put("theme_color", "#e4393c"));
        XPreferences.writeSharedString(MUser.USER_NAME, "alice");
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("title", "Mela")).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ViewGroup navPart(int index) {
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.app_navigation_bar)).getChildAt(index);
    }

    @Test
    public void mainScreenShowsTheAppThePageAndAsksForPermissionsLater() throws Exception {
        assertEquals("Mela", TestSupport.navTitle(main));
        assertEquals(0xffe4393c, ((ColorDrawable) main.findViewById(R.id.app_navigation_bar).getBackground()).getColor());
        View menu = (View) main.findViewById(R.id.left_menu_title).getParent();
        assertEquals(View.GONE, menu.getVisibility());
        navPart(1).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        navPart(1).getChildAt(0).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        WebView web = TestSupport.webView(main);
        assertEquals(AppInfo.get().HomeUrl(), shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("JavascriptBridge"));
        assertEquals(null, ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.intent.getAction());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull(loading);
        // no token: the log post ends in onNeedLogin, which closes the loading view
        TestSupport.await(() -> !loading.isShowing());
    }

    @Test
    public void pageCallsReachTheNativeScreen() throws Exception {
        TestSupport.callNative(main, "modifyTitle", "{\"title\":\"Cart\"}");
        assertEquals("Cart", TestSupport.navTitle(main));

        JSONArray right = new JSONArray("[{\"app_img\":\"&#xe600\",\"v\":1},{\"app_img\":\"http://127.0.0.1/i.png\",\"v\":2},"
                + "{\"app_img\":\"x\",\"v\":3},{\"v\":4}]");
        TestSupport.callNative(main, "renderRight", right.toString());
        ViewGroup rights = navPart(3);
        assertEquals(4, rights.getChildCount());
        assertEquals("\ue600", ((TextView) rights.getChildAt(0)).getText().toString());
        assertNotNull(rights.getChildAt(1).findViewById(R.id.image_right));
        assertEquals("\ue917", ((TextView) rights.getChildAt(2)).getText().toString());
        assertEquals("\ue917", ((TextView) rights.getChildAt(3)).getText().toString());
        for (int i = 0; i < 4; i++) {
            rights.getChildAt(i).performClick();
            assertEquals("callRight(" + right.getJSONObject(i) + ")", TestSupport.lastScript(main));
        }

        TestSupport.callNative(main, "showLoading", "{\"type\":\"LOADING\"}");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        TestSupport.callNative(main, "closeLoading", null);
        assertFalse(loading.isShowing());
        TestSupport.callNative(main, "showLoading", "{\"type\":\"COMMIT\",\"msg\":\"wait\"}");
        assertTrue(loading.isShowing());

        for (String type : new String[]{"SUCCESS", "WARNIG", "TOAST", "ERROR", "INFO"}) {
            TestSupport.callNative(main, "showTips", "{\"type\":\"" + type + "\",\"msg\":\"tip " + type + "\"}");
            assertEquals("tip " + type, ShadowToast.getTextOfLatestToast());
        }

        TestSupport.callNative(main, "needLogin", "{\"code\":401,\"msg\":\"login\"}");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(MConst.IS_OPEN_POPUP_LOGIN_PAGE);
        popup.dismiss();
        assertFalse(MConst.IS_OPEN_POPUP_LOGIN_PAGE);
        assertEquals("callBackToken({\"token\":\"\"})", TestSupport.lastScript(main));

        TestSupport.callNative(main, "openPage", "{\"title\":\"Detail\",\"url\":\"detail?id=1\"}");
        ShadowActivity.IntentForResult page = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WebSiteActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals("file:///android_asset/dist/index.html#/detail?id=1", page.intent.getStringExtra("url"));
        assertEquals("Detail", page.intent.getStringExtra("title"));

        AppInfo.setAppInfo(new JSONObject().put("token", "t"));
        TestSupport.callNative(main, "logOut", null);
        assertEquals("", AppInfo.get().Token());
        assertEquals("", XPreferences.readSharedString(MUser.USER_NAME));
        assertEquals(LauncherActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void webSitePageLoadsItsUrlAndReturnsToTheMainPage() throws Exception {
        Intent intent = new Intent(main, WebSiteActivity.class).putExtra("title", "Detail").putExtra("url", "http://127.0.0.1/p");
        WebSiteActivity site = Robolectric.buildActivity(WebSiteActivity.class, intent).setup().get();
        assertEquals("Detail", TestSupport.navTitle(site));
        assertEquals("http://127.0.0.1/p", shadowOf(TestSupport.webView(site)).getLastLoadedUrl());
        TestSupport.callNative(site, "modifyTitle", "{\"title\":\"Other\"}");
        assertEquals("Other", TestSupport.navTitle(site));
        shadowOf(TestSupport.webView(site)).getDownloadListener().onDownloadStart("http://127.0.0.1/a.apk", "", "", "", 1);
        Intent view = shadowOf(site).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/a.apk", view.getDataString());
        ((ViewGroup) site.findViewById(R.id.app_navigation_bar)).getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(site).getResultCode());
        assertTrue(site.isFinishing());

        TestSupport.callNative(main, "openPage", "{\"title\":\"Detail\",\"url\":\"http://127.0.0.1/p\"}");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("onActivityResult({\"requestCode\":1000,\"resultCode\":-1})", TestSupport.lastScript(main));
    }

    @Test
    public void leftMenuShowsTheAppAndUserAndRunsItsActions() throws Exception {
        assertEquals("Mela", ((TextView) main.findViewById(R.id.left_menu_title)).getText().toString());
        assertEquals("alice", ((TextView) main.findViewById(R.id.left_menu_user)).getText().toString());
        assertEquals("1.0", ((TextView) main.findViewById(R.id.left_menu_version)).getText().toString());
        main.findViewById(R.id.left_menu_upgrade).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.await(() -> !loading.isShowing());
        assertEquals("1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        main.findViewById(R.id.left_menu_logout).performClick();
        assertEquals("", XPreferences.readSharedString(MUser.USER_NAME));
        assertEquals(LauncherActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upgradeOffersANewerVersionElseTellsItIsNewest() throws Exception {
        main.findViewById(R.id.left_menu_upgrade).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        TestSupport.await(() -> !loading.isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.new_version), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:18080/download/mela-1.1.apk", shadowOf(main).getNextStartedActivity().getDataString());

        server.data.getJSONArray("versions").remove(1);
        main.findViewById(R.id.left_menu_upgrade).performClick();
        TestSupport.await(() -> main.getString(R.string.already_newest).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());
    }

    @Test
    public void pushedMessageIsShown() {
        LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").putExtra("message", "hello"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
