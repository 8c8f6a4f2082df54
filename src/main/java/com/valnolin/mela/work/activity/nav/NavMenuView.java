/*
 * Builds the white, centered, 16sp menu label with horizontal padding. NavigationBar reuses it for
 * the back arrow, and NavOtherView reuses it for icon buttons.
 */
package com.valnolin.mela.work.activity.nav;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.valnolin.mela.R;

/**
 * A button of the navigation bar; by itself the menu button.
 */
public class NavMenuView extends TextView {

    public NavMenuView(Context context) {
        super(context);
        setText(R.string.menu);
        setTextColor(Color.WHITE);
        setTextSize(16);
        setGravity(Gravity.CENTER);
        // 12dp is converted to pixels and truncated: at density 1.5 that gives 18, and at 2.0 it
        // gives 24.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }
}
