/*
 * Upgrade calls onShowLoading when a check begins, onShowTips for errors or newest notices, and
 * onCloseLoading at the end.
 */
package com.valnolin.mela.listener;

public interface IUpgradeListener {
    void onShowLoading(String msg);

    void onCloseLoading();

    void onShowTips(String msg);
}
