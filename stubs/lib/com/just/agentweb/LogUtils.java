/* Stand-in for AgentWeb's LogUtils: logs at info level. */
package com.just.agentweb;

import android.util.Log;

public class LogUtils {
    public static void is(String tag, String message) {
        Log.i(tag, message);
    }
}
