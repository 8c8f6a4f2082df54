/*
 * Lays out children left to right: a back arrow, a left container, a title that takes all leftover
 * width, and a right container that it pushes to the far end. setTitle and setBgColor return the
 * bar so calls can be chained.
 */
package com.valnolin.mela.work.activity.nav;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnolin.mela.R;

import java.util.List;

/**
 * The bar on top of a screen: back arrow, left children, title, right children.
 */
public class NavigationBar extends LinearLayout {

    private final TextView backArrow;
    private final LinearLayout leftLayout;
    private final TextView titleView;
    private final LinearLayout rightLayout;

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // The back arrow is a NavMenuView with its text replaced, so it keeps the menu button's
        // color, size and padding.
        backArrow = new NavMenuView(context);
        backArrow.setText(R.string.back);
        addView(backArrow);
        leftLayout = new LinearLayout(context);
        addView(leftLayout);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        // Zero width with weight 1 gives the title all unused space, which keeps the right
        // container at the end.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightLayout = new LinearLayout(context);
        addView(rightLayout);
    }

    public NavigationBar setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public NavigationBar setBgColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // an empty theme color.
        setBackgroundColor(Color.parseColor(color));
        return this;
    }

    public void hiddenBackArrow() {
        backArrow.setVisibility(GONE);
    }

    public void setBackArrowListener(OnClickListener listener) {
        backArrow.setOnClickListener(listener);
    }

    /**
     * Left children are appended and never cleared.
     */
    public void addLeftChild(View view) {
        leftLayout.addView(view);
    }

    public void setRightChildView(List<View> views) {
        // The right side is replaced on each call, and an empty list clears it.
        rightLayout.removeAllViews();
        for (View view : views) {
            rightLayout.addView(view);
        }
    }
}
