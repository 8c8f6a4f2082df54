/*
 * Requests a web page makes through BridgeBuilder.handle. renderRight receives the raw data
 * string. The two onShowLoading overloads are chosen by whether the page sent a msg.
 */
package com.valnolin.mela.listener;

import com.valnolin.mela.config.enumt.PageLoadingEnum;
import com.valnolin.mela.config.enumt.PageToastEnum;

/**
 * What a web page asks of the native screen through the bridge.
 */
public interface IPageInteractionListener {
    void modifyTitle(String title);

    void renderRight(String json);

    void onShowLoading(PageLoadingEnum loadingType);

    void onShowLoading(PageLoadingEnum loadingType, String msg);

    void onCloseLoading();

    void onShowTips(PageToastEnum toastType, String msg);

    void onNeedLogin(int errCode, String errMsg);
}
