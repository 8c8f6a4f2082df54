/*
 * Produces a request signature as the MD5 digest of the given value with MConst.APP_SECRET
 * appended.
 */
package com.valnolin.mela.work.app.http;

import com.valnolin.mela.config.MConst;
import com.valnolin.mela.work.utils.XMD5;

/**
 * HttpSign用于生成 HTTP 请求需要的签名认证信息
 */
public class HttpSign {

    /**
     * sign
     *
     * @param value String
     * @return String
     */
    public static String sign(String value) {
        return XMD5.Md5(value + MConst.APP_SECRET);
    }

}
