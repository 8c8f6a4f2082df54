/*
 * Base for the Robolectric tests. JUnit starts a new ApiServer before each test and stops it
 * afterwards, and static helpers wait for background work and find views by position. The helpers
 * depend on a fixed layout: the nav bar's children in a known order, and the web view as the first
 * child of the container's first child.
 */
package com.valnolin.mela;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valnolin.mela.server.ApiServer;
import com.valnolin.mela.ui.activity.MainActivity;
import com.valnolin.mela.work.widget.jsbrage.JavascriptBridge;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs each test with the API stand-in; waits for the app's threads and reads its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // A new server for each test keeps one test's data changes and stops from reaching the
        // next.
        server = new ApiServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until check gives a value other than null or false. */
    static <T> T await(Callable<T> check) throws Exception {
        // At most 400 rounds of idling plus a 25 ms sleep, about ten seconds, gives worker threads
        // time to finish and post back before the error.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.call();
            // Boolean false counts as not ready, so a check can return either a condition or the
            // value it waits for.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    static MainActivity startMain(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String navTitle(Activity activity) {
        return ((TextView) navPart(activity, 2)).getText().toString();
    }

    /** The nav bar's back arrow, left children, title and right children, by index. */
    static View navPart(Activity activity, int index) {
        return ((ViewGroup) activity.findViewById(R.id.app_navigation_bar)).getChildAt(index);
    }

    /**
     * Casts without checking, so a different layout fails here with ClassCastException.
     */
    static WebView webView(Activity activity) {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.activity_conrainer);
        return (WebView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
    }

    /** A page's JavascriptBridge.callNative(name, data). */
    static void callNative(Activity activity, String name, String data) {
        ((JavascriptBridge) shadowOf(webView(activity)).getJavascriptInterface("JavascriptBridge")).callNative(name, data);
        // callNative only posts to the main looper, so idling here runs the handler before the
        // caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String lastScript(Activity activity) {
        // The last script the activity's web view evaluated, such as a call made through callJs.
        return shadowOf(webView(activity)).getLastEvaluatedJavascript();
    }

    /**
     * Takes the next entry from the shadow's queue of started activities, so each call uses one
     * up.
     */
    static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
