/*
 * Reports whether the device has an active network that is connected. It asks the
 * ConnectivityManager from the application context on every call, so nothing is cached.
 */
package com.valnolin.mela.work.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valnolin.mela.work.app.XApplication;

public class XNetWork {

    public static boolean IsConnected() {
        ConnectivityManager manager = (ConnectivityManager) XApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the call gives null, which counts as not connected.
        return info != null && info.isConnected();
    }
}
