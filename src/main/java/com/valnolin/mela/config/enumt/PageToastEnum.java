/*
 * Tip kinds; a page's type string must match a name exactly.
 */
package com.valnolin.mela.config.enumt;

public enum PageToastEnum {
    SUCCESS, WARNIG, TOAST, ERROR, INFO
}
