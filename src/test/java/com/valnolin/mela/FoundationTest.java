package com.valnolin.mela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.valnolin.mela.config.MConst;
import com.valnolin.mela.config.MiUri;
import com.valnolin.mela.server.ApiServer;
import com.valnolin.mela.ui.LauncherActivity;
import com.valnolin.mela.ui.activity.MainActivity;
import com.valnolin.mela.work.app.exception.XHttpException;
import com.valnolin.mela.work.app.http.HttpMessage;
import com.valnolin.mela.work.app.http.HttpRequest;
import com.valnolin.mela.work.app.http.HttpSign;
import com.valnolin.mela.work.app.task.XTask;
import com.valnolin.mela.work.app.task.XTaskHelper;
import com.valnolin.mela.work.app.task.XTaskItem;
import com.valnolin.mela.work.app.task.XTaskListListener;
import com.valnolin.mela.work.app.task.XTaskListener;
import com.valnolin.mela.work.app.task.XTaskObjectListener;
import com.valnolin.mela.work.app.task.XTaskPool;
import com.valnolin.mela.work.data.dao.DataRequest;
import com.valnolin.mela.work.data.info.AppInfo;
import com.valnolin.mela.work.data.listener.IRequestDataCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Intent launch() throws Exception {
        final LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        return TestSupport.await(() -> shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void startStoresTheServersSettingsAndOpensTheMainScreen() throws Exception {
        Intent intent = launch();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Mela 商城", intent.getStringExtra("title"));
        assertEquals("file:///android_asset/dist/index.html#/page?_c=home", intent.getStringExtra("url"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("Mela 商城", TestSupport.navTitle(main));
        assertEquals(0xffe4393c, ((ColorDrawable) main.findViewById(R.id.app_navigation_bar).getBackground()).getColor());
    }

    @Test
    public void startWithoutTheServerStillOpensTheMainScreenWithDefaults() throws Exception {
        server.stop();
        Intent intent = launch();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("file:///android_asset/dist/index.html#/page?_c=home", intent.getStringExtra("url"));
    }

    @Test
    public void httpRequestAnswersTextOrJsonAndFailsWithHttpMessage() throws Exception {
        assertEquals("426a194c9a3010d8ab18810dd8b33e98", HttpSign.sign("abc"));
        String upgrade = MiUri.URI_UPGRADE + "?sign=" + HttpSign.sign("");
        assertTrue(HttpRequest.get(upgrade).contains("\"version_code\":2"));
        assertTrue(HttpRequest.post(upgrade).contains("\"version_code\":2"));
        assertEquals(2, HttpRequest.getJSON(upgrade).getInt("version_code"));
        assertEquals(2, HttpRequest.postJSON(upgrade).getInt("version_code"));
        String body = "{\"AppID\":\"" + MConst.APP_CODE + "\"}";
        String info = MiUri.URI_APP_INFO + "?sign=" + HttpSign.sign(body);
        MediaType json = MediaType.parse("application/json");
        assertTrue(HttpRequest.post(info, RequestBody.create(json, body)).contains("Mela 商城"));
        assertEquals("Mela", HttpRequest.postJSON(info, RequestBody.create(json, body)).getJSONObject("app").getString("name"));
        try {
            HttpRequest.postJSON(MiUri.URI_APP_INFO + "?sign=wrong", RequestBody.create(json, body));
            fail();
        } catch (XHttpException e) {
            assertEquals(HttpMessage.GET_FAIL_INFO(403), e.getMessage());
        }
        try {
            HttpRequest.get(MiUri.API_ROOT + "none?sign=" + HttpSign.sign(""));
            fail();
        } catch (XHttpException e) {
            assertEquals(HttpMessage.GET_FAIL_INFO(404), e.getMessage());
        }
    }

    /** Posts and records the callbacks, each of which must run on the main thread. */
    private static List<String> post(String url, String appId) throws Exception {
        final List<String> calls = new ArrayList<>();
        new DataRequest().url(url).params("AppID", appId).post(new IRequestDataCallback() {
            private void add(String call) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                calls.add(call);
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
        assertEquals(Collections.singletonList("begin"), calls);
        return TestSupport.await(() -> calls.contains("complete") ? calls : null);
    }

    @Test
    public void dataRequestHandsTheAnswerToTheCallbackByItsCode() throws Exception {
        assertEquals(List.of("begin", "success Mela", "complete"), post(MiUri.URI_APP_INFO, MConst.APP_CODE));
        assertEquals(List.of("begin", "failed false 404", "complete"), post(MiUri.URI_APP_INFO, "other"));
        assertEquals(List.of("begin", "needLogin 401 请先登录", "complete"), post(MiUri.URI_QRY_EXEC + "?_c=opreation_log", ""));
        server.stop();
        assertEquals(List.of("begin", "failed true -1", "complete"), post(MiUri.URI_APP_INFO, MConst.APP_CODE));
    }

    @Test
    public void tasksHandEachListenerKindsResultToItsUpdate() throws Exception {
        final List<Object> updates = new ArrayList<>();
        final List<XTaskListener> listeners = List.of(new XTaskListListener() {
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
        });
        for (XTaskListener listener : listeners) {
            XTaskPool.getInstance().execute(new XTaskItem(listener));
        }
        TestSupport.await(() -> updates.size() == 3);
        assertTrue(updates.containsAll(List.of("list", "object", "plain")));
        updates.clear();
        for (XTaskListener listener : listeners) {
            XTask.newInstance().execute(new XTaskItem(listener));
        }
        TestSupport.await(() -> updates.size() == 3);
        assertTrue(updates.containsAll(List.of("list", "object", "plain")));
        new XTaskHelper() {
            public void doThread() {
                updates.add(Thread.currentThread().getName());
            }

            public void onSuccess() {
                updates.add(Looper.myLooper() == Looper.getMainLooper());
            }
        };
        TestSupport.await(() -> updates.size() == 5);
        assertTrue(updates.get(3).toString().startsWith("XTask #"));
        assertEquals(true, updates.get(4));
    }

    @Test
    public void appInfoKeepsSettingsAndBuildsUrls() throws Exception {
        AppInfo info = AppInfo.get();
        assertEquals("#1f9fdb", info.ThemeColor());
        assertEquals("file:///android_asset/dist/index.html#/page?_c=home", info.HomeUrl());
        AppInfo.setAppInfo(new JSONObject().put("title", "T").put("img_root", "http://img").put("default_page_type", 3)
                .put("theme_color", "#000000").put("name", JSONObject.NULL).put("home_android", "http://h/index.html#/a"));
        assertEquals("T", info.Title());
        assertEquals("http://img/", info.ImgRoot());
        assertEquals(3, info.DefaultPageType());
        assertEquals("", info.Name());
        assertEquals("#000000", info.ThemeColor());
        assertEquals("http://h/index.html#/a", info.HomeUrl());
        assertEquals("http://h/index.html#/b?x=1", info.getRootHomeByParams("b?x=1"));
        assertEquals("http://h/index.html#/b", info.getRootHomeByParams("/b"));
        assertEquals("HTTPS://o/", info.getRootHomeByParams("HTTPS://o/"));
        JSONObject bundle = new JSONObject(info.getAllBundle());
        assertEquals("http://img", bundle.getString("img_root"));
        assertEquals("http://h/index.html#/a", bundle.getString("home_android"));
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
