/*
 * Stand-in for the SlideMenu library (com.jkb.slidemenu), which no registry serves here: a row
 * whose first child is the left menu, hidden until toggleLeftSlide shows it beside the content.
 */
package com.jkb.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SlideMenuLayout extends LinearLayout {

    public SlideMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(0).setVisibility(GONE);
    }

    public void toggleLeftSlide() {
        // The menu appears or vanishes at once, with no slide animation, unlike the SlideMenu
        // library, which slides it into view.
        getChildAt(0).setVisibility(getChildAt(0).getVisibility() == VISIBLE ? GONE : VISIBLE);
    }
}
