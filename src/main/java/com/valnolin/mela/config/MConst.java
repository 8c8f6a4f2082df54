package com.valnolin.mela.config;

/**
 * App-wide constants and flags.
 */
public class MConst {
    // 0: the main screen shows the menu button that opens the left menu
    public static int IS_STATE = 0;
    // true while the login popup that a page asked for is open
    public static boolean IS_OPEN_POPUP_LOGIN_PAGE = false;
    // the app's code on the server, sent as AppID
    public static final String APP_CODE = "mela";
    // shared with the server, HttpSign signs each request body with it
    public static final String APP_SECRET = "mela-sign-secret";
    // seconds
    public static final int HTTP_TIME_OUT = 15;
}
