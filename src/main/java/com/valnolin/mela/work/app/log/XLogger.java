/*
 * Writes info-level logs only while XLoggerConfig.DEBUG is true.
 */
package com.valnolin.mela.work.app.log;

import android.util.Log;

public class XLogger {

    public static void i(String tag, String msg) {
        if (XLoggerConfig.DEBUG) {
            Log.i(tag, msg);
        }
    }
}
