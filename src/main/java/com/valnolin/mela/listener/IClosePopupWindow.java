/*
 * LoginPopupWindow calls onClose whenever the popup is dismissed, for any reason.
 */
package com.valnolin.mela.listener;

public interface IClosePopupWindow {
    void onClose();
}
