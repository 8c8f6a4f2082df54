/*
 * Posts doThread to the main looper as soon as an instance is built, with the delay counted from
 * construction. Subclasses override doThread; the base version does nothing.
 */
package com.valnolin.mela.work.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doThread on the main thread after the given milliseconds.
 */
public class XDelayHandler {

    public XDelayHandler(long ms) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                doThread();
            }
        }, ms);
    }

    public void doThread() {

    }
}
