/*
 * Title bar built in code rather than from a layout, with one setup path shared by both
 * constructors. Callers set the title, reach the right-hand TextView through getRightLayout to
 * show it or change it, and attach its click listener.
 */
package com.calroria.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Screen title bar: a centred title and a "更多" area on the right, hidden until a screen shows it.
 */
public class EaseTitleBar extends RelativeLayout {
    private TextView titleView;
    private TextView rightLayout;

    public EaseTitleBar(Context context) {
        super(context);
        initView(context);
    }

    public EaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Opaque blue, in ARGB form with the alpha byte at FF.
        setBackgroundColor(0xFF1E88E5);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centred in the whole bar, whatever the right-hand area holds.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        rightLayout = new TextView(context);
        rightLayout.setText("更多");
        rightLayout.setTextColor(Color.WHITE);
        rightLayout.setGravity(Gravity.CENTER);
        // setPadding takes pixels, so this spacing does not scale with screen density.
        rightLayout.setPadding(24, 0, 24, 0);
        // Stays hidden until a caller sets it visible through getRightLayout.
        rightLayout.setVisibility(INVISIBLE);
        // Matching the parent's height makes the whole height of the bar tappable.
        LayoutParams rightParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightLayout, rightParams);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Returns the view itself, so callers can change its text or visibility directly.
     */
    public TextView getRightLayout() {
        return rightLayout;
    }

    public void setRightLayoutClickListener(OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }
}
