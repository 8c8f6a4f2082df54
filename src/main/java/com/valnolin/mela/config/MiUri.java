/*
 * Builds every API url once, when the class loads, by appending a fixed path to the api_root value
 * read from config.json.
 */
package com.valnolin.mela.config;

import com.valnolin.mela.work.utils.XFile;
import com.valnolin.mela.work.utils.XJson;

/**
 * The API's urls, on the api_root of assets/config.json.
 */
public class MiUri {
    /**
     * API_ROOT must stay declared first: static fields are set in textual order, so placed below
     * the others they would read null and produce urls such as "nullapp/info".
     */
    public static final String API_ROOT = apiRoot();
    public static final String URI_APP_INFO = API_ROOT + "app/info";
    public static final String URI_QRY_EXEC = API_ROOT + "qry/exec";
    public static final String URI_SIGNUP_USER = API_ROOT + "user/signup";
    public static final String URI_LOGIN_USER = API_ROOT + "user/login";
    public static final String URI_UPGRADE = API_ROOT + "app/upgrade";

    private static String apiRoot() {
        try {
            return XJson.getString(XFile.readAssetFileJson("config.json"), "api_root", "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
