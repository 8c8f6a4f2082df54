/*
 * Robolectric tests of the app's groundwork against ApiServer. They cover the launcher handing
 * settings to MainActivity, HttpRequest and its signing, the order of DataRequest's callbacks, the
 * task classes, and AppInfo's settings and URL building. Each test gets a fresh server from
 * TestSupport, and several stop it midway to reach the offline branches.
 */
package com.valnolin.mela;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.valnolin.mela.config.MConst;
import com.valnolin.mela.config.MiUri;
import com.valnolin.mela.ui.LauncherActivity;
import com.valnolin.mela.ui.activity.MainActivity;
import com.valnolin.mela.work.app.exception.XHttpException;
import com.valnolin.mela.work.app.http.HttpMessage;
import com.valnolin.mela.work.app.http.HttpRequest;
import com.valnolin.mela.work.app.http.HttpSign;
import com.valnolin.mela.work.app.task.*;
import com.valnolin.mela.work.data.dao.DataRequest;
import com.valnolin.mela.work.data.info.AppInfo;
import com.valnolin.mela.work.data.listener.IRequestDataCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FoundationTest extends TestSupport {
    /**
     * The URL AppInfo gives by default: the bundled asset page with _c=home in its fragment.
     */
    private static final String HOME = "file:///android_asset/dist/index.html#/page?_c=home";

    /**
     * The launcher's work is asynchronous, so await keeps idling the main looper until an activity
     * has been started. The helper then checks that it is MainActivity and that it carries the
     * home URL.
     */
    private static Intent launch() throws Exception {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        Intent intent = await(() -> shadowOf(launcher).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(HOME, intent.getStringExtra("url"));
        return intent;
    }

    @Test
    public void startStoresTheServersSettingsAndOpensTheMainScreen() throws Exception {
        // With the server up, the title and color the server returns reach the nav bar's title
        // text and background.
        MainActivity main = startMain(launch());
        assertEquals("Mela 商城", navTitle(main));
        assertEquals(0xffe4393c, ((ColorDrawable) main.findViewById(R.id.app_navigation_bar).getBackground()).getColor());
    }

    @Test
    public void startWithoutTheServerStillOpensTheMainScreen() throws Exception {
        // Stopping the server before launch checks that a failed settings fetch still starts
        // MainActivity, only with an empty title extra.
        server.stop();
        assertEquals("", launch().getStringExtra("title"));
    }

    @Test
    public void httpRequestAnswersTextOrJsonAndFailsWithHttpMessage() throws Exception {
        // Fixes HttpSign.sign to a known digest for one input, so any change in how requests are
        // signed fails here before the server rejects it.
        assertEquals("426a194c9a3010d8ab18810dd8b33e98", HttpSign.sign("abc"));
        // The upgrade URL is signed over an empty body. GET and POST, in both text and JSON form,
        // must return the same entry with version_code 2.
        String upgrade = MiUri.URI_UPGRADE + "?sign=" + HttpSign.sign("");
        assertTrue(HttpRequest.get(upgrade).contains("\"version_code\":2"));
        assertTrue(HttpRequest.post(upgrade).contains("\"version_code\":2"));
        assertEquals(2, HttpRequest.getJSON(upgrade).getInt("version_code"));
        assertEquals(2, HttpRequest.postJSON(upgrade).getInt("version_code"));
        // The info request is signed over the exact JSON text it posts, so the signed string and
        // the body must stay identical character for character.
        String body = "{\"AppID\":\"" + MConst.APP_CODE + "\"}";
        RequestBody request = RequestBody.create(MediaType.parse("application/json"), body);
        String info = MiUri.URI_APP_INFO + "?sign=" + HttpSign.sign(body);
        assertTrue(HttpRequest.post(info, request).contains("Mela 商城"));
        assertEquals("Mela", HttpRequest.postJSON(info, request).getJSONObject("app").getString("name"));
        // A wrong sign and an unknown path must each throw XHttpException with HttpMessage's text
        // for status 403 and 404 in turn; fail() catches a call that returns normally.
        String[] failing = {MiUri.URI_APP_INFO + "?sign=wrong", MiUri.API_ROOT + "none?sign=" + HttpSign.sign(body)};
        int[] codes = {403, 404};
        for (int i = 0; i < 2; i++) {
            try {
                HttpRequest.postJSON(failing[i], request);
                fail();
            } catch (XHttpException e) {
                assertEquals(HttpMessage.GET_FAIL_INFO(codes[i]), e.getMessage());
            }
        }
    }

    /** Posts and records the callbacks, each of which must run on the main thread. */
    private static String post(String url, String appId) throws Exception {
        StringBuilder calls = new StringBuilder();
        // DataRequest posts with AppID as its only parameter; the callback records each call as a
        // word followed by a semicolon.
        new DataRequest().url(url).params("AppID", appId).post(new IRequestDataCallback() {
            private void add(String call) {
                // Every callback must arrive on the main looper, and an assertion failure here
                // surfaces while await idles that looper.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                calls.append(call).append(';');
            }

            public void onBegin() {
                add("begin");
            }

            public void onSuccess(JSONObject data) {
                add("success " + data.optJSONObject("app").optString("name"));
            }

            public void onFailed(Boolean isUserError, int errCode, String errMsg) {
                add("failed " + isUserError + " " + errCode);
            }

            public void onNeedLogin(int errCode, String errMsg) {
                add("needLogin " + errCode + " " + errMsg);
            }

            public void onComplete() {
                add("complete");
            }
        });
        // Only onBegin has run when post returns, which shows that it is called at once on the
        // calling thread and the rest arrives later.
        assertEquals("begin;", calls.toString());
        // Waits until onComplete has been recorded and returns the whole record, so a callback
        // missing before it shows up in the comparison.
        return await(() -> calls.toString().endsWith("complete;") ? calls.toString() : null);
    }

    @Test
    public void dataRequestHandsTheAnswerToTheCallbackByItsCode() throws Exception {
        // Cases by answer: the matching AppID gives success with the app's name, and another AppID
        // gives code 404 with isUserError false. The log query with no token gets 401, which goes
        // to onNeedLogin with the server's message. A stopped server gives isUserError true and
        // code -1. onComplete always comes last.
        assertEquals("begin;success Mela;complete;", post(MiUri.URI_APP_INFO, MConst.APP_CODE));
        assertEquals("begin;failed false 404;complete;", post(MiUri.URI_APP_INFO, "other"));
        assertEquals("begin;needLogin 401 请先登录;complete;", post(MiUri.URI_QRY_EXEC + "?_c=opreation_log", ""));
        server.stop();
        assertEquals("begin;failed true -1;complete;", post(MiUri.URI_APP_INFO, MConst.APP_CODE));
    }

    @Test
    public void tasksHandEachListenerKindsResultToItsUpdate() throws Exception {
        // Collects what every listener's update receives; the third listener kind adds a fixed
        // word because it has no result.
        List<Object> updates = new ArrayList<>();
        XTaskListener[] listeners = {new XTaskListListener() {
            public List<?> getList() {
                return List.of("list");
            }

            public void update(List<?> list) {
                updates.add(list.get(0));
            }
        }, new XTaskObjectListener() {
            public <T> T getObject() {
                return (T) "object";
            }

            public <T> void update(T object) {
                updates.add(object);
            }
        }, new XTaskListener() {
            public void update() {
                updates.add("plain");
            }
        }};
        // Each of the three listener kinds runs once through XTaskPool and once through XTask, so
        // six updates are expected.
        for (XTaskListener listener : listeners) {
            XTaskPool.getInstance().execute(new XTaskItem(listener));
            XTask.newInstance().execute(new XTaskItem(listener));
        }
        await(() -> updates.size() == 6);
        // The tasks run on different threads in no fixed order, so the values are turned into
        // strings and sorted before comparing.
        assertEquals(List.of("list", "list", "object", "object", "plain", "plain"), updates.stream().map(String::valueOf).sorted().toList());
        List<Object> each = new ArrayList<>();
        // 2000 pooled tasks check under load that none is lost and that none hands update a null
        // object.
        for (int i = 0; i < 2000; i++) {
            final Integer value = i;
            XTaskPool.getInstance().execute(new XTaskItem(new XTaskObjectListener() {
                public <T> T getObject() {
                    return (T) value;
                }

                public <T> void update(T object) {
                    each.add(object);
                }
            }));
        }
        await(() -> each.size() == 2000);
        assertFalse(each.contains(null));
        // XTaskHelper starts when it is built. doThread records the name of its worker thread, and
        // onSuccess records afterwards whether it ran on the main looper, giving entries 6 and 7.
        new XTaskHelper() {
            public void doThread() {
                updates.add(Thread.currentThread().getName());
            }

            public void onSuccess() {
                updates.add(Looper.myLooper() == Looper.getMainLooper());
            }
        };
        await(() -> updates.size() == 8);
        assertTrue(updates.get(6).toString().startsWith("XTask #"));
        assertEquals(true, updates.get(7));
    }

    @Test
    public void appInfoKeepsSettingsAndBuildsUrls() throws Exception {
        AppInfo info = AppInfo.get();
        // Values before any setAppInfo in this test.
        assertEquals("#1f9fdb", info.ThemeColor());
        assertEquals(HOME, info.HomeUrl());
        // Overwrites several keys at once; the JSON null name reads back as an empty string.
        AppInfo.setAppInfo(new JSONObject().put("title", "T").put("img_root", "http://img").put("default_page_type", 3)
                .put("theme_color", "#000000").put("name", JSONObject.NULL).put("home_android", "http://h/index.html#/a"));
        assertEquals("T", info.Title());
        // ImgRoot adds a trailing slash to the stored value, while getAllBundle below keeps the
        // value exactly as stored.
        assertEquals("http://img/", info.ImgRoot());
        assertEquals(3, info.DefaultPageType());
        assertEquals("", info.Name());
        assertEquals("#000000", info.ThemeColor());
        assertEquals("http://h/index.html#/a", info.HomeUrl());
        // getRootHomeByParams keeps HomeUrl up to and including "#/" and appends the argument
        // without its leading slash, so "/b" and "b" give the same result. A full URL, here with
        // an upper-case HTTPS scheme, is returned unchanged.
        assertEquals("http://h/index.html#/b?x=1", info.getRootHomeByParams("b?x=1"));
        assertEquals("http://h/index.html#/b", info.getRootHomeByParams("/b"));
        assertEquals("HTTPS://o/", info.getRootHomeByParams("HTTPS://o/"));
        JSONObject bundle = new JSONObject(info.getAllBundle());
        assertEquals("http://img", bundle.getString("img_root"));
        assertEquals("http://h/index.html#/a", bundle.getString("home_android"));
        // Sets the private isDebug field by reflection to check that HomeUrl is empty in that
        // mode; finally puts back 0 so later calls on the same instance see the normal mode.
        Field debug = AppInfo.class.getDeclaredField("isDebug");
        debug.setAccessible(true);
        debug.setInt(info, 1);
        try {
            assertEquals("", info.HomeUrl());
        } finally {
            debug.setInt(info, 0);
        }
    }
}
