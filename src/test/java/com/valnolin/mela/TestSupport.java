package com.valnolin.mela;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valnolin.mela.work.widget.jsbrage.JavascriptBridge;

import java.util.concurrent.Callable;

/** Waits for work on the app's threads, reads a screen's title and web view, and calls as its page would. */
public class TestSupport {

    /** Runs the main looper until check gives a value other than null or false. */
    public static <T> T await(Callable<T> check) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    public static String navTitle(Activity activity) {
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.app_navigation_bar);
        return ((TextView) bar.getChildAt(2)).getText().toString();
    }

    /** A page's JavascriptBridge.callNative(name, data). */
    public static void callNative(Activity activity, String name, String data) {
        ((JavascriptBridge) shadowOf(webView(activity)).getJavascriptInterface("JavascriptBridge")).callNative(name, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String lastScript(Activity activity) {
        return shadowOf(webView(activity)).getLastEvaluatedJavascript();
    }

    public static WebView webView(Activity activity) {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.activity_conrainer);
        return (WebView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
    }
}
