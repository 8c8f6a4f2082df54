/*
 * Loads a JSON object from an asset file. The whole stream is read into memory, decoded as UTF-8
 * and then parsed, so a missing file throws IOException and bad text throws JSONException.
 */
package com.valnolin.mela.work.utils;

import com.valnolin.mela.work.app.XApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class XFile {

    public static JSONObject readAssetFileJson(String name) throws IOException, JSONException {
        InputStream in = XApplication.getContext().getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4096-byte chunks until read returns zero or less, which at end of stream is
            // -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            // Runs even when decoding or parsing throws, so the asset stream is always closed.
            in.close();
        }
    }
}
