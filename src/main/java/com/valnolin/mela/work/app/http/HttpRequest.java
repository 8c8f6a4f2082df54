/*
 * Static helpers that make a blocking HTTP call with OkHttp and return the body either as a String
 * or as a parsed JSONObject. Every method follows the same steps: it refuses to start when the
 * connectivity check reports no network, builds a client whose connect and read timeouts are
 * MConst.HTTP_TIME_OUT seconds, runs the request on the calling thread, rejects any status but
 * 200, and then reads the whole body. Because execute() blocks, callers on Android must run these
 * methods off the main thread. The one-argument post and postJSON attach no body, so those
 * requests go out as GET.
 */
package com.valnolin.mela.work.app.http;

import com.valnolin.mela.config.MConst;
import com.valnolin.mela.work.app.exception.XHttpException;
import com.valnolin.mela.work.utils.XNetWork;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {

    /**
     * 获取GET请求 返回String数据
     */
    public static String get(String url) throws IOException, XHttpException {
        // This check comes before anything is built, so an offline device gets an XHttpException
        // at once rather than waiting for the connect timeout.
        if (!XNetWork.IsConnected()) {
            throw new XHttpException("网络连接似乎已断开");
        }

        // A new client is built for each call, so these timeouts apply only to this request.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(MConst.HTTP_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(MConst.HTTP_TIME_OUT, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .build();

        // execute() blocks until the response headers arrive; a timeout or connection failure
        // surfaces as IOException.
        Response response = client.newCall(request).execute();

        int code = response.code();

        // Only exactly 200 passes, so 201 or 204 also become an XHttpException carrying
        // HttpMessage's text for that code.
        if (code != 200) {
            // The body is not read on this path, so the response is closed before the throw.
            response.close();
            throw new XHttpException(HttpMessage.GET_FAIL_INFO(code));
        }

        // string() reads the whole body into memory and closes it.
        return response.body().string();
    }

    /**
     * 获取GET请求 返回JSON数据
     */
    public static JSONObject getJSON(String url) throws IOException, XHttpException, JSONException {
        if (!XNetWork.IsConnected()) {
            throw new XHttpException("网络连接似乎已断开");
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(MConst.HTTP_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(MConst.HTTP_TIME_OUT, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .build();

        Response response = client.newCall(request).execute();

        int code = response.code();

        if (code != 200) {
            response.close();
            throw new XHttpException(HttpMessage.GET_FAIL_INFO(code));
        }

        // A body that is not a JSON object makes the JSONObject constructor throw JSONException,
        // which this method passes on to the caller.
        return new JSONObject(response.body().string());
    }

    /**
     * 无请求体，以GET方式发送 返回String数据
     */
    public static String post(String url) throws IOException, XHttpException {
        if (!XNetWork.IsConnected()) {
            throw new XHttpException("网络连接似乎已断开");
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(MConst.HTTP_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(MConst.HTTP_TIME_OUT, TimeUnit.SECONDS)
                .build();
        // No method is set on this builder, so OkHttp sends the request as GET despite the
        // method's name.
        Request request = new Request.Builder()
                .url(url)
                .build();

        Response response = client.newCall(request).execute();

        int code = response.code();

        if (code != 200) {
            response.close();
            throw new XHttpException(HttpMessage.GET_FAIL_INFO(code));
        }

        return response.body().string();
    }

    /**
     * 获取POST请求 返回String数据
     */
    public static String post(String url, RequestBody body) throws IOException, XHttpException {
        if (!XNetWork.IsConnected()) {
            throw new XHttpException("网络连接似乎已断开");
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(MConst.HTTP_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(MConst.HTTP_TIME_OUT, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Response response = client.newCall(request).execute();

        int code = response.code();

        if (code != 200) {
            response.close();
            throw new XHttpException(HttpMessage.GET_FAIL_INFO(code));
        }

        return response.body().string();
    }


    /**
     * 无请求体，以GET方式发送 返回JSON数据
     */
    public static JSONObject postJSON(String url) throws IOException, XHttpException, JSONException {
        if (!XNetWork.IsConnected()) {
            throw new XHttpException("网络连接似乎已断开");
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(MConst.HTTP_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(MConst.HTTP_TIME_OUT, TimeUnit.SECONDS)
                .build();
        // Like the one-argument post, this builds no body and so sends a GET; only the parsing of
        // the reply differs.
        Request request = new Request.Builder()
                .url(url)
                .build();

        Response response = client.newCall(request).execute();

        int code = response.code();

        if (code != 200) {
            response.close();
            throw new XHttpException(HttpMessage.GET_FAIL_INFO(code));
        }

        return new JSONObject(response.body().string());
    }

    /**
     * 获取POST请求 返回JSON数据
     */
    public static JSONObject postJSON(String url, RequestBody body) throws IOException, XHttpException, JSONException {
        if (!XNetWork.IsConnected()) {
            throw new XHttpException("网络连接似乎已断开");
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(MConst.HTTP_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(MConst.HTTP_TIME_OUT, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Response response = client.newCall(request).execute();

        int code = response.code();

        if (code != 200) {
            response.close();
            throw new XHttpException(HttpMessage.GET_FAIL_INFO(code));
        }

        return new JSONObject(response.body().string());
    }

}
