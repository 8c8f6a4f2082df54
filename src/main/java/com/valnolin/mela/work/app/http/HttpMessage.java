/*
 * Maps 403, 404 and 500 to fixed texts. Any other code gets the generic text with the code added,
 * for example 502 gives "请求失败(502)".
 */
package com.valnolin.mela.work.app.http;

/**
 * The text shown for a failed HTTP answer.
 */
public class HttpMessage {

    public static String GET_FAIL_INFO(int code) {
        switch (code) {
            case 403:
                return "服务器拒绝了请求(403)";
            case 404:
                return "请求的地址不存在(404)";
            case 500:
                return "服务器内部错误(500)";
            default:
                return "请求失败(" + code + ")";
        }
    }
}
