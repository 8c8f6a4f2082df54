/*
 * Robolectric tests of MainActivity and WebSiteActivity: the nav bar, the left menu, the delayed
 * permission request, page calls through JavascriptBridge, the update check and pushed messages.
 * Each test starts MainActivity with a token and a stored user name already saved. The page side
 * is played by calling callNative on the web view's bridge object and reading the last script it
 * ran.
 */
package com.valnolin.mela;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnolin.mela.config.MConst;
import com.valnolin.mela.ui.LauncherActivity;
import com.valnolin.mela.ui.activity.MainActivity;
import com.valnolin.mela.ui.activity.WebSiteActivity;
import com.valnolin.mela.work.data.info.AppInfo;
import com.valnolin.mela.work.data.user.bean.MUser;
import com.valnolin.mela.work.utils.XPreferences;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends TestSupport {
    private MainActivity main;

    @Before
    public void startMain() throws Exception {
        // Settings and the user name are written before the activity is built, because the screen
        // reads them while it is being set up.
        AppInfo.setAppInfo(new JSONObject().put("title", "Mela").put("token", "t"));
        XPreferences.writeSharedString(MUser.USER_NAME, "alice");
        main = startMain(new Intent().putExtra("title", "Mela"));
    }

    @Test
    public void mainScreenShowsTheAppThePageAndAsksForPermissionsLater() throws Exception {
        assertEquals("Mela", navTitle(main));
        // The menu is the parent of its title view; the nav bar's second child holds the button
        // that toggles it.
        View menu = (View) main.findViewById(R.id.left_menu_title).getParent();
        View menuButton = ((ViewGroup) navPart(main, 1)).getChildAt(0);
        // Checks before each click: hidden at start, shown after one click, hidden again after the
        // second.
        for (int visibility : new int[]{View.GONE, View.VISIBLE, View.GONE}) {
            assertEquals(visibility, menu.getVisibility());
            menuButton.performClick();
        }
        assertEquals(AppInfo.get().HomeUrl(), shadowOf(webView(main)).getLastLoadedUrl());
        assertNull(ShadowDialog.getLatestDialog());
        // The permission request is started only after a delay, so the looper's clock is moved on
        // two seconds before looking for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        Dialog loading = ShadowDialog.getLatestDialog();
        // an unknown token: the log post ends in onNeedLogin, which closes the loading view
        await(() -> !loading.isShowing());
    }

    @Test
    public void pageCallsReachTheNativeScreen() throws Exception {
        callNative(main, "modifyTitle", "{\"title\":\"Cart\"}");
        assertEquals("Cart", navTitle(main));

        // Four right-button entries: an HTML entity code, an http image, unknown text, and no
        // app_img at all. The entity becomes its character, the URL becomes an image view, and the
        // last two get the same fallback glyph.
        JSONArray right = new JSONArray("[{\"app_img\":\"&#xe600\"},{\"app_img\":\"http://127.0.0.1/i.png\"},{\"app_img\":\"x\"},{}]");
        callNative(main, "renderRight", right.toString());
        ViewGroup rights = (ViewGroup) navPart(main, 3);
        assertEquals("\ue600", ((TextView) rights.getChildAt(0)).getText().toString());
        assertNotNull(rights.getChildAt(1).findViewById(R.id.image_right));
        assertEquals("\ue917", ((TextView) rights.getChildAt(2)).getText().toString());
        assertEquals("\ue917", ((TextView) rights.getChildAt(3)).getText().toString());
        // Each button hands its own entry back to the page's callRight function.
        for (int i = 0; i < 4; i++) {
            rights.getChildAt(i).performClick();
            assertEquals("callRight(" + right.getJSONObject(i) + ")", lastScript(main));
        }

        callNative(main, "showLoading", "{\"type\":\"LOADING\"}");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // closeLoading hides the dialog, and a COMMIT type with a message shows the same dialog
        // instance again.
        callNative(main, "closeLoading", null);
        assertFalse(loading.isShowing());
        callNative(main, "showLoading", "{\"type\":\"COMMIT\",\"msg\":\"wait\"}");
        assertTrue(loading.isShowing());

        // Every tip type, including the one spelled WARNIG, ends in a toast that shows msg.
        for (String type : new String[]{"SUCCESS", "WARNIG", "TOAST", "ERROR", "INFO"}) {
            callNative(main, "showTips", "{\"type\":\"" + type + "\",\"msg\":\"" + type + "\"}");
            assertEquals(type, ShadowToast.getTextOfLatestToast());
        }

        // needLogin opens the login popup and sets MConst.IS_OPEN_POPUP_LOGIN_PAGE. Dismissing the
        // popup clears the flag and passes the current token to the page's callBackToken.
        callNative(main, "needLogin", "{\"code\":401,\"msg\":\"login\"}");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing() && MConst.IS_OPEN_POPUP_LOGIN_PAGE);
        popup.dismiss();
        assertFalse(MConst.IS_OPEN_POPUP_LOGIN_PAGE);
        assertEquals("callBackToken({\"token\":\"t\"})", lastScript(main));

        // A relative url is joined onto the bundled asset page and opened in WebSiteActivity for a
        // result.
        callNative(main, "openPage", "{\"title\":\"Detail\",\"url\":\"detail?id=1\"}");
        IntentForResult page = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WebSiteActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals("file:///android_asset/dist/index.html#/detail?id=1", page.intent.getStringExtra("url"));
        assertEquals("Detail", page.intent.getStringExtra("title"));

        // logOut clears both the token and the stored user name, so the two joined together read
        // back empty; it then starts the launcher and finishes.
        callNative(main, "logOut", null);
        assertEquals("", AppInfo.get().Token() + XPreferences.readSharedString(MUser.USER_NAME));
        assertEquals(LauncherActivity.class.getName(), started(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void webSitePageLoadsItsUrlAndReturnsToTheMainPage() throws Exception {
        // An absolute url is loaded exactly as given.
        callNative(main, "openPage", "{\"title\":\"Detail\",\"url\":\"http://127.0.0.1/p\"}");
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        WebSiteActivity site = Robolectric.buildActivity(WebSiteActivity.class, intent).setup().get();
        assertEquals("Detail", navTitle(site));
        assertEquals("http://127.0.0.1/p", shadowOf(webView(site)).getLastLoadedUrl());
        callNative(site, "modifyTitle", "{\"title\":\"Other\"}");
        assertEquals("Other", navTitle(site));
        // A download link opens an ACTION_VIEW intent for that URL.
        shadowOf(webView(site)).getDownloadListener().onDownloadStart("http://127.0.0.1/a.apk", "", "", "", 1);
        Intent view = shadowOf(site).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1/a.apk", view.getAction() + " " + view.getDataString());
        // From here on, Robolectric throws when an intent matches no activity, so the blob
        // download below must either start nothing or handle that failure.
        shadowOf(site.getApplication()).checkActivities(true);
        shadowOf(webView(site)).getDownloadListener().onDownloadStart("blob:http://127.0.0.1/a", "", "", "", 1);
        // The back arrow sets RESULT_OK and finishes. The main screen then passes request code
        // 1000 and the result code to the page's onActivityResult.
        navPart(site, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(site).getResultCode());
        assertTrue(site.isFinishing());
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("onActivityResult({\"requestCode\":1000,\"resultCode\":-1})", lastScript(main));
    }

    @Test
    public void leftMenuShowsTheAppAndUserAndLogsOut() {
        // The menu shows the app title, the stored user name and the version name.
        assertEquals("Mela alice 1.0", text(main, R.id.left_menu_title) + " " + text(main, R.id.left_menu_user) + " " + text(main, R.id.left_menu_version));
        main.findViewById(R.id.left_menu_logout).performClick();
        assertEquals("", XPreferences.readSharedString(MUser.USER_NAME));
        assertEquals(LauncherActivity.class.getName(), started(main));
    }

    @Test
    public void checkUpdateOffersANewerVersionElseTellsItIsNewest() throws Exception {
        // The update check shows a loading dialog while it fetches. ApiServer's version list
        // offers 1.1, whose name becomes the alert's message, and the positive button opens that
        // version's download URL.
        main.findViewById(R.id.left_menu_upgrade).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        await(() -> !loading.isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1.1", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:18080/download/mela-1.1.apk", shadowOf(main).getNextStartedActivity().getDataString());

        // Removing the second version leaves nothing newer, so the check ends in the
        // already_newest toast with the loading dialog closed.
        server.data.getJSONArray("versions").remove(1);
        main.findViewById(R.id.left_menu_upgrade).performClick();
        await(() -> main.getString(R.string.already_newest).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());
    }

    @Test
    public void pushedMessageIsShown() {
        // Sends the push broadcast locally; the activity's receiver shows the message extra as a
        // toast once the looper runs.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").putExtra("message", "hello"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
