/*
 * Exposes itself to page scripts under the name JavascriptBridge. A call to callNative from the
 * page is moved to the main looper and passed by name to a registered NativeHandler, and callJs
 * runs a function call inside the page. A later register with the same name replaces the earlier
 * handler, and the map is read only inside posts to the main looper.
 */
package com.valnolin.mela.work.widget.jsbrage;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Joins a web view's page and the native side: the page calls
 * JavascriptBridge.callNative(name, data), native calls the page's functions.
 */
public class JavascriptBridge {

    public interface NativeHandler {
        void handle(String name, String data) throws Exception;
    }

    private final WebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, NativeHandler> handlers = new HashMap<>();

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public JavascriptBridge(WebView webView) {
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "JavascriptBridge");
    }

    public void register(String name, NativeHandler handler) {
        handlers.put(name, handler);
    }

    @JavascriptInterface
    public void callNative(final String name, final String data) {
        // Bridge methods are called on a WebView background thread, so the lookup and the handler
        // run are posted to the main looper, where views may be touched.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                NativeHandler handler = handlers.get(name);
                // A name with no handler is dropped, and the page gets no answer.
                if (handler == null) {
                    return;
                }
                try {
                    handler.handle(name, data);
                } catch (Exception e) {
                    // A handler's exception is printed and swallowed, so a failing call never
                    // reaches the looper.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Calls the page's function name with the JSON value.
     */
    public void callJs(String name, Object json) {
        // json is joined through string concatenation, so name f and the object {"a":1} give
        // f({"a":1}). The null callback drops the page's return value, and like any
        // evaluateJavascript call this must run on the main thread.
        webView.evaluateJavascript(name + "(" + json + ")", null);
    }
}
