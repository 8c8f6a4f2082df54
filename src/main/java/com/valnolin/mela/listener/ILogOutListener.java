/*
 * BridgeService calls onLogOut after it has cleared the user name and token.
 */
package com.valnolin.mela.listener;

public interface ILogOutListener {
    void onLogOut();
}
