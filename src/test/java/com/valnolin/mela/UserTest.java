/*
 * Robolectric tests of sign-up and sign-in against ApiServer. They cover the sign-up form's field
 * checks, the login popup a page opens with needLogin, and LoginActivity, reached when an opened
 * page returns result code 1000. Forms are filled by view id and sent through submit, and each
 * sign-in test first registers its own user with signUp.
 */
package com.valnolin.mela;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.valnolin.mela.config.MConst;
import com.valnolin.mela.ui.activity.MainActivity;
import com.valnolin.mela.ui.user.LoginActivity;
import com.valnolin.mela.ui.user.SignUpUserActivity;
import com.valnolin.mela.work.data.info.AppInfo;
import com.valnolin.mela.work.data.user.bean.MUser;
import com.valnolin.mela.work.utils.XPreferences;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserTest extends TestSupport {
    /**
     * Box ids in the order submit fills them: name, password, repeated password, email.
     */
    private static final int[] FORM = {R.id.app_user_name_box, R.id.app_user_pwd_box, R.id.app_user_pwd_again_box, R.id.app_user_email_box};

    /** Fills a form's boxes in FORM's order and clicks its submit button. */
    private static void submit(View form, String... values) {
        // Only as many boxes as there are values get set, so a short array leaves the later boxes
        // as they were.
        for (int i = 0; i < values.length; i++) {
            ((EditText) form.findViewById(FORM[i])).setText(values[i]);
        }
        form.findViewById(R.id.app_user_submit_btn).performClick();
        // One idle shows the toasts from the form's own checks; answers from the server still need
        // await.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String signUp(String name) throws Exception {
        // Counts toasts before submitting, so the wait ends on a new toast even if its text
        // matches an earlier one.
        int toasts = ShadowToast.shownToastCount();
        submit(Robolectric.setupActivity(SignUpUserActivity.class).getWindow().getDecorView(), name, "secret", "secret", name + "@mela.test");
        await(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void awaitToast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signUpChecksEachFieldThenPostsOnce() throws Exception {
        SignUpUserActivity activity = Robolectric.setupActivity(SignUpUserActivity.class);
        View form = activity.getWindow().getDecorView();
        // Each case makes one field fail, in form order: empty name, a three-letter name, empty
        // password, a three-letter password, empty repeat, mismatched repeat, empty email. Because
        // boxes keep their text between cases, each case only has to set fields up to the failing
        // one.
        String[][] cases = {{""}, {"abc"}, {"alice", ""}, {"alice", "abc"}, {"alice", "secret", ""},
                {"alice", "secret", "other"}, {"alice", "secret", "secret", ""}};
        int[] messages = {R.string.uname_placeholder, R.string.uname_five_placeholder, R.string.pwd_placeholder,
                R.string.passw_five_placeholder, R.string.passw_again_placeholder, R.string.two_passw_placeholder,
                R.string.email_placeholder};
        for (int i = 0; i < cases.length; i++) {
            submit(form, cases[i]);
            assertEquals(activity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        assertNull(ShadowDialog.getLatestDialog());
        submit(form, "alice", "secret", "secret", "alice@mela.test");
        awaitToast(activity.getString(R.string.sign_up_success));
        assertTrue(activity.isFinishing());
        // A second sign-up with a name already taken gets the username_repeat message.
        assertEquals(activity.getString(R.string.username_repeat), signUp("alice"));
    }

    @Test
    public void popupSignsInForThePageAndHandsItTheToken() throws Exception {
        signUp("bobby");
        MainActivity main = startMain(new Intent());
        callNative(main, "needLogin", "{\"code\":401,\"msg\":\"login\"}");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View form = popup.getContentView();
        // The popup's sign-up link starts SignUpUserActivity from the main screen.
        form.findViewById(R.id.app_user_sign_up).performClick();
        assertEquals(SignUpUserActivity.class.getName(), started(main));
        // A wrong password leaves the popup open and shows the server's error message as a toast.
        submit(form, "bobby", "wrong");
        awaitToast("用户名或密码错误");
        assertTrue(popup.isShowing());
        // Correct details close the popup, clear the flag, and store a 36-character token, which
        // is then handed to the page's callBackToken.
        submit(form, "bobby", "secret");
        await(() -> !popup.isShowing());
        assertFalse(MConst.IS_OPEN_POPUP_LOGIN_PAGE);
        assertEquals(36, AppInfo.get().Token().length());
        assertEquals("callBackToken({\"token\":\"" + AppInfo.get().Token() + "\"})", lastScript(main));
    }

    @Test
    public void loginScreenSignsInAndTheMainScreenThenKnowsTheUser() throws Exception {
        signUp("carol");
        MainActivity main = startMain(new Intent());
        callNative(main, "openPage", "{\"title\":\"Detail\",\"url\":\"detail\"}");
        // Returning result code 1000 from the opened page makes the main screen start
        // LoginActivity.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 1000, null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        View form = login.getWindow().getDecorView();
        form.findViewById(R.id.app_user_sign_up).performClick();
        assertEquals(SignUpUserActivity.class.getName(), started(login));
        // A wrong password keeps the login screen open; correct details start MainActivity and
        // finish it.
        submit(form, "carol", "wrong");
        awaitToast("用户名或密码错误");
        submit(form, "carol", "secret");
        await(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), started(login));
        assertEquals(36, AppInfo.get().Token().length());

        // Clears the stored name to show that a new main screen asks for it again with the saved
        // token. After two seconds of looper time the name returns, and the next main screen's
        // menu shows it.
        XPreferences.writeSharedString(MUser.USER_NAME, "");
        startMain(new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> XPreferences.readSharedString(MUser.USER_NAME).equals("carol"));
        assertEquals("carol", text(startMain(new Intent()), R.id.left_menu_user));
    }
}
