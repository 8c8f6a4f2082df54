/*
 * Loading kinds; a page's type string must match a name exactly.
 */
package com.valnolin.mela.config.enumt;

public enum PageLoadingEnum {
    LOADING, COMMIT
}
