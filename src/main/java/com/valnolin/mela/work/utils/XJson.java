/*
 * Readers over org.json values that return a default instead of throwing when a value is missing
 * or has the wrong type.
 */
package com.valnolin.mela.work.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XJson {

    /**
     * An empty array when the text is not a JSON array.
     */
    public static JSONArray getJSONArray(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException | NullPointerException e) {
            return new JSONArray();
        }
    }

    public static String getString(JSONObject object, String key) {
        return getString(object, key, "");
    }

    public static String getString(JSONObject object, String key, String def) {
        // isNull is true both for a missing key and for JSON null, so either gives def; otherwise
        // optString turns numbers and booleans into text.
        return object.isNull(key) ? def : object.optString(key, def);
    }

    public static int getInt(JSONObject object, String key, int def) {
        // optInt also converts numbers given as text and truncates fractions, and returns def only
        // when that fails.
        return object.optInt(key, def);
    }
}
