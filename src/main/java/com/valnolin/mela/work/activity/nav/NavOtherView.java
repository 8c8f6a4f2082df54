/*
 * Keeps NavMenuView's style and swaps the text for one character. For example, "&#xe917" is
 * stripped to "e917" and read as hex.
 */
package com.valnolin.mela.work.activity.nav;

import android.content.Context;

/**
 * A navigation bar button that shows the icon-font glyph of a code such as "&#xe917".
 */
public class NavOtherView extends NavMenuView {

    public NavOtherView(String code, Context context) {
        super(context);
        setText(String.valueOf((char) Integer.parseInt(code.replaceAll("[&#x;]", ""), 16)));
    }
}
