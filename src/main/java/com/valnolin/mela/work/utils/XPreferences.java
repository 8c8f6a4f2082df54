/*
 * Reads and writes strings and ints in a single private preferences file named x_preferences. The
 * file is fetched from the application context on each call, so every helper sees the same data.
 */
package com.valnolin.mela.work.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valnolin.mela.work.app.XApplication;

/**
 * The app's stored values: "" and 0 when absent.
 */
public class XPreferences {

    private static SharedPreferences shared() {
        return XApplication.getContext().getSharedPreferences("x_preferences", Context.MODE_PRIVATE);
    }

    public static String readSharedString(String key) {
        return shared().getString(key, "");
    }

    public static void writeSharedString(String key, String value) {
        // apply changes the in-memory copy at once and saves to disk in the background, so a read
        // right after a write already sees the new value.
        shared().edit().putString(key, value).apply();
    }

    public static int readSharedInt(String key) {
        return shared().getInt(key, 0);
    }

    public static void writeSharedInt(String key, int value) {
        shared().edit().putInt(key, value).apply();
    }
}
