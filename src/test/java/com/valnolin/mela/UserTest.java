package com.valnolin.mela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnolin.mela.config.MConst;
import com.valnolin.mela.server.ApiServer;
import com.valnolin.mela.ui.activity.MainActivity;
import com.valnolin.mela.ui.user.LoginActivity;
import com.valnolin.mela.ui.user.SignUpUserActivity;
import com.valnolin.mela.work.data.info.AppInfo;
import com.valnolin.mela.work.data.user.bean.MUser;
import com.valnolin.mela.work.utils.XPreferences;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Fills a form's boxes by id, in order, and clicks its submit button. */
    private static void submit(View form, int[] ids, String... values) {
        for (int i = 0; i < values.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
        form.findViewById(R.id.app_user_submit_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final int[] SIGN_UP = {R.id.app_user_name_box, R.id.app_user_pwd_box, R.id.app_user_pwd_again_box, R.id.app_user_email_box};
    private static final int[] LOGIN = {R.id.app_user_name_box, R.id.app_user_pwd_box};

    private static String signUp(String name) throws Exception {
        SignUpUserActivity activity = Robolectric.setupActivity(SignUpUserActivity.class);
        int toasts = ShadowToast.shownToastCount();
        submit(activity.getWindow().getDecorView(), SIGN_UP, name, "secret", "secret", name + "@mela.test");
        TestSupport.await(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void awaitToast(String text) throws Exception {
        TestSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signUpChecksEachFieldThenPostsOnce() throws Exception {
        SignUpUserActivity activity = Robolectric.setupActivity(SignUpUserActivity.class);
        View form = activity.getWindow().getDecorView();
        String[][] cases = {{"", "", "", ""}, {"abc", "", "", ""}, {"alice", "", "", ""}, {"alice", "abc", "", ""},
                {"alice", "secret", "", ""}, {"alice", "secret", "other", ""}, {"alice", "secret", "secret", ""}};
        int[] messages = {R.string.uname_placeholder, R.string.uname_five_placeholder, R.string.pwd_placeholder,
                R.string.passw_five_placeholder, R.string.passw_again_placeholder, R.string.two_passw_placeholder,
                R.string.email_placeholder};
        for (int i = 0; i < cases.length; i++) {
            submit(form, SIGN_UP, cases[i]);
            assertEquals(activity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        assertNull(ShadowDialog.getLatestDialog());
        submit(form, SIGN_UP, "alice", "secret", "secret", "alice@mela.test");
        awaitToast(activity.getString(R.string.sign_up_success));
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.username_repeat), signUp("alice"));
    }

    @Test
    public void popupSignsInForThePageAndHandsItTheToken() throws Exception {
        signUp("bobby");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        TestSupport.callNative(main, "needLogin", "{\"code\":401,\"msg\":\"login\"}");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View form = popup.getContentView();
        form.findViewById(R.id.app_user_sign_up).performClick();
        assertEquals(SignUpUserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        submit(form, LOGIN, "bobby", "wrong");
        awaitToast("用户名或密码错误");
        assertTrue(popup.isShowing());
        submit(form, LOGIN, "bobby", "secret");
        TestSupport.await(() -> !popup.isShowing());
        assertFalse(MConst.IS_OPEN_POPUP_LOGIN_PAGE);
        assertEquals(36, AppInfo.get().Token().length());
        assertEquals("callBackToken({\"token\":\"" + AppInfo.get().Token() + "\"})", TestSupport.lastScript(main));
    }

    /** MainActivity opens LoginActivity on the result 1000/1000 of a page it opened. */
    private static LoginActivity openLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        TestSupport.callNative(main, "openPage", "{\"title\":\"Detail\",\"url\":\"detail\"}");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 1000, null);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(main).clearNextStartedActivities();
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    @Test
    public void loginScreenSignsInAndOpensTheMainScreen() throws Exception {
        signUp("carol");
        LoginActivity login = openLogin();
        View form = login.getWindow().getDecorView();
        form.findViewById(R.id.app_user_sign_up).performClick();
        assertEquals(SignUpUserActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        submit(form, LOGIN, "carol", "wrong");
        awaitToast("用户名或密码错误");
        submit(form, LOGIN, "carol", "secret");
        Intent next = TestSupport.await(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("carol", XPreferences.readSharedString(MUser.USER_NAME));
        assertEquals(36, AppInfo.get().Token().length());
        assertTrue(login.isFinishing());
    }

    @Test
    public void afterSignInTheOpenAppLogAnswersWithTheUser() throws Exception {
        signUp("davey");
        LoginActivity login = openLogin();
        submit(login.getWindow().getDecorView(), LOGIN, "davey", "secret");
        TestSupport.await(() -> shadowOf(login).getNextStartedActivity());
        XPreferences.writeSharedString(MUser.USER_NAME, "");
        Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.await(() -> XPreferences.readSharedString(MUser.USER_NAME).equals("davey"));
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        assertEquals("davey", ((TextView) main.findViewById(R.id.left_menu_user)).getText().toString());
    }
}
