/*
 * Gives the app's settings to callers through a lazily created single instance. Three values
 * (debug flag, debug home and default home) are read once from the asset config.json when the
 * instance is built. Every other value is read from shared preferences under an "app_obj_" key on
 * each call. setAppInfo writes those preferences from a JSON object, getAllBundle reads them back
 * into a JSON string, and HomeUrl with getRootHomeByParams builds page addresses from the stored
 * home.
 */
package com.valnolin.mela.work.data.info;

import com.valnolin.mela.work.utils.XFile;
import com.valnolin.mela.work.utils.XJson;
import com.valnolin.mela.work.utils.XPreferences;
import com.valnolin.mela.work.utils.XString;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AppInfo  class.
 */
public class AppInfo {

    /**
     * Fallback home used when debug is off and no home has been stored.
     */
    private String defHomeUrl = "";
    private String debugHome = "";
    /**
     * Starts at 1; if readAssetFileJson throws, the constructor keeps these initial values, so
     * HomeUrl returns the empty debugHome.
     */
    private int isDebug = 1;

    public AppInfo() {
        try {
            // Failures while reading or parsing are printed and swallowed, so construction always
            // succeeds.
            JSONObject jsonObject = XFile.readAssetFileJson("config.json");
            this.isDebug = XJson.getInt(jsonObject,"debug", 0);
            this.debugHome = XJson.getString(jsonObject,"debug_home", "");
            this.defHomeUrl = XJson.getString(jsonObject,"def_home_url", "file:///android_asset/dist/index.html#/page?_c=home");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call reads config.json; later calls return the same instance, so that file is read
     * only once per instance.
     */
    public static AppInfo get() {
        if (instance == null) {
            instance = new AppInfo();
        }
        return instance;
    }

    /**
     * These getters query preferences on every call and cache nothing here, so values written by
     * setAppInfo appear at once.
     */
    public String id() {
        return XPreferences.readSharedString("app_obj_id");
    }

    public String Code() {
        return XPreferences.readSharedString("app_obj_code");
    }

    public String Name() {
        return XPreferences.readSharedString("app_obj_name");
    }

    public String AppType() {
        return XPreferences.readSharedString("app_obj_app_type");
    }

    public String DefaultPage() {
        return XPreferences.readSharedString("app_obj_default_page");
    }

    public String DefaultPageTitle() {
        return XPreferences.readSharedString("app_obj_default_page_title");
    }

    public int DefaultPageType() {
        return XPreferences.readSharedInt("app_obj_default_page_type");
    }

    public String Title() {
        return XPreferences.readSharedString("app_obj_title");
    }

    public String Logo() {
        return XPreferences.readSharedString("app_obj_logo");
    }

    public String CopyRight() {
        return XPreferences.readSharedString("app_obj_copyright");
    }

    public String CopyRightUrl() {
        return XPreferences.readSharedString("app_obj_copyright_url");
    }

    public String ImgRoot() {
        // A trailing slash is appended when missing, e.g. "cdn/images" becomes "cdn/images/"; an
        // empty value stays empty.
        String imgRoot = XPreferences.readSharedString("app_obj_img_root");
        if (!XString.isEmpty(imgRoot) && !imgRoot.endsWith("/"))
            imgRoot= imgRoot + "/";
        return imgRoot;
    }

    public String ImgUpload() {
        // Same slash rule as ImgRoot, applied to the stored upload address.
        String imgUpload = XPreferences.readSharedString("app_obj_upload_url");
        if (!XString.isEmpty(imgUpload) && !imgUpload.endsWith("/"))
            imgUpload= imgUpload + "/";
        return imgUpload;
    }

    public String Theme() {
        return XPreferences.readSharedString("app_obj_theme");
    }

    public String ThemeColor() {
        String color= XPreferences.readSharedString("app_obj_theme_color");
        // Used only when no theme color has been stored.
        if (XString.isEmpty(color))
            color = "#1f9fdb";
        return color;
    }

    public String ConfigJson() {
        return XPreferences.readSharedString("app_obj_config_json");
    }

    public String Token() {
        return XPreferences.readSharedString("app_obj_token");
    }

    public String HomeUrl() {
        // In debug mode the stored home and the default are never consulted.
        if (isDebug==1)
            return this.debugHome;
        String url = XPreferences.readSharedString("app_obj_home");
        // Order of choice: stored app_obj_home (set from home_android), then defHomeUrl from
        // config.json.
        if (XString.isEmpty(url))
            url = this.defHomeUrl;
        return url;
    }

    public String getRootHomeByParams(String params) {
        if (!params.toLowerCase(Locale.getDefault()).startsWith("http://") && !params.toLowerCase(Locale.getDefault()).startsWith("https://")) {
            String homeUrl = this.HomeUrl();
            // Only the part before the first "#" of the home is kept; a home with no "#" is kept
            // whole.
            String[] homeParts = homeUrl.split("#");
            if (!params.startsWith("/"))
                params="/"+params;
           // Example: home "base.html#/old" and params "page?a=1" give "base.html#/page?a=1"; an
           // empty home gives "#/page?a=1".
           params = homeParts[0] + "#" + params;
        }
        return params;
    }

    /**
     * Keys match the input names that setAppInfo accepts; the result is "" if building the JSON
     * throws.
     */
    public String getAllBundle() {
        try {
            JSONObject bundle = new JSONObject();
            bundle.put("id", this.id());
            bundle.put("code", this.Code());
            bundle.put("name", this.Name());
            bundle.put("app_type", this.AppType());
            bundle.put("default_page", this.DefaultPage());
            bundle.put("default_page_title", this.DefaultPageTitle());
            bundle.put("default_page_type", this.DefaultPageType());
            bundle.put("title", this.Title());
            bundle.put("logo", this.Logo());
            bundle.put("copyright", this.CopyRight());
            bundle.put("copyright_url", this.CopyRightUrl());
            // These four keys hold the raw stored strings, so unlike ImgRoot, ImgUpload and
            // ThemeColor no slash or default color is added.
            bundle.put("img_root", XPreferences.readSharedString("app_obj_img_root"));
            bundle.put("upload_url", XPreferences.readSharedString("app_obj_upload_url"));
            bundle.put("theme", this.Theme());
            bundle.put("theme_color", XPreferences.readSharedString("app_obj_theme_color"));
            bundle.put("config_json", this.ConfigJson());
            bundle.put("token", XPreferences.readSharedString("app_obj_token"));
            // Holds the resolved HomeUrl, so it may be the debug or default home rather than a
            // stored value.
            bundle.put("home_android", this.HomeUrl());
            return bundle.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Only keys that are present and non-null are written; absent keys keep their old stored
     * values, so partial updates are possible. Writes happen one by one, so if getInt throws for a
     * non-numeric default_page_type, the keys written before it stay written. A null object does
     * nothing.
     */
    public static void setAppInfo(JSONObject appInfo) throws JSONException {
        if (appInfo != null) {
            if (appInfo.has("id") && !appInfo.isNull("id"))
                XPreferences.writeSharedString("app_obj_id", appInfo.getString("id"));
            if (appInfo.has("code") && !appInfo.isNull("code"))
                XPreferences.writeSharedString("app_obj_code", appInfo.getString("code"));
            if (appInfo.has("name") && !appInfo.isNull("name"))
                XPreferences.writeSharedString("app_obj_name", appInfo.getString("name"));
            if (appInfo.has("app_type") && !appInfo.isNull("app_type"))
                XPreferences.writeSharedString("app_obj_app_type", appInfo.getString("app_type"));
            if (appInfo.has("default_page") && !appInfo.isNull("default_page"))
                XPreferences.writeSharedString("app_obj_default_page", appInfo.getString("default_page"));
            if (appInfo.has("default_page_title") && !appInfo.isNull("default_page_title"))
                XPreferences.writeSharedString("app_obj_default_page_title", appInfo.getString("default_page_title"));
            if (appInfo.has("default_page_type") && !appInfo.isNull("default_page_type"))
                XPreferences.writeSharedInt("app_obj_default_page_type", appInfo.getInt("default_page_type"));
            if (appInfo.has("title") && !appInfo.isNull("title"))
                XPreferences.writeSharedString("app_obj_title", appInfo.getString("title"));
            if (appInfo.has("logo") && !appInfo.isNull("logo"))
                XPreferences.writeSharedString("app_obj_logo", appInfo.getString("logo"));
            if (appInfo.has("copyright") && !appInfo.isNull("copyright"))
                XPreferences.writeSharedString("app_obj_copyright", appInfo.getString("copyright"));
            if (appInfo.has("copyright_url") && !appInfo.isNull("copyright_url"))
                XPreferences.writeSharedString("app_obj_copyright_url", appInfo.getString("copyright_url"));
            if (appInfo.has("img_root") && !appInfo.isNull("img_root"))
                XPreferences.writeSharedString("app_obj_img_root", appInfo.getString("img_root"));
            if (appInfo.has("upload_url") && !appInfo.isNull("upload_url"))
                XPreferences.writeSharedString("app_obj_upload_url", appInfo.getString("upload_url"));
            if (appInfo.has("theme") && !appInfo.isNull("theme"))
                XPreferences.writeSharedString("app_obj_theme", appInfo.getString("theme"));
            if (appInfo.has("theme_color") && !appInfo.isNull("theme_color"))
                XPreferences.writeSharedString("app_obj_theme_color", appInfo.getString("theme_color"));
            if (appInfo.has("config_json") && !appInfo.isNull("config_json"))
                XPreferences.writeSharedString("app_obj_config_json", appInfo.getString("config_json"));
            if (appInfo.has("token") && !appInfo.isNull("token"))
                XPreferences.writeSharedString("app_obj_token", appInfo.getString("token"));
            if (appInfo.has("home_android") && !appInfo.isNull("home_android"))
                XPreferences.writeSharedString("app_obj_home", appInfo.getString("home_android"));
        }

    }


    /**
     * The shared instance that get creates on first use.
     */
    private static AppInfo instance;


}
