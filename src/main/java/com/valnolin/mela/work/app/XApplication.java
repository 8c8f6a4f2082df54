/*
 * Stores the application Context in a static field for helpers that have none. It is null until
 * onCreate has run.
 */
package com.valnolin.mela.work.app;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application Context for the static helpers.
 */
public class XApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
