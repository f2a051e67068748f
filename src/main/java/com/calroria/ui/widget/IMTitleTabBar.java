/*
 * A two-tab title bar that keeps the selected index, slides an indicator view between the tabs and
 * tells a TabListener when the selection changes. initView inflates the layout, makes this class
 * the click handler for both tabs, and makes left_layout finish the hosting activity with a back
 * transition. Clicking the tab that is already selected does nothing.
 */
package com.calroria.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calroria.AppResources;

public class IMTitleTabBar extends RelativeLayout implements View.OnClickListener {
    private TextView leftTab;
    private TextView rightTab;
    private View indicator;
    /**
     * Starts at 0 and is only ever set to 0 or 1.
     */
    private int selectedIndex;

    public IMTitleTabBar(Context context) {
        super(context);
        initView(context, null);
    }

    public IMTitleTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public IMTitleTabBar(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(AppResources.layout.im_title_tab_bar, this);

        leftTab = (TextView) findViewById(AppResources.id.tvTab0);
        rightTab = (TextView) findViewById(AppResources.id.tvTab1);
        indicator = findViewById(AppResources.id.vTabCur);

        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        selectedIndex = 0;

        findViewById(AppResources.id.left_layout).setOnClickListener(new OnClickListener() {
            // overridePendingTransition must follow finish to replace the default exit animation.
            // The cast needs the context to be an Activity.
            @Override
            public void onClick(View v) {
                ((Activity)getContext()).finish();
                ((Activity)getContext()).overridePendingTransition(AppResources.anim.em_back_left_in, AppResources.anim.em_back_right_out);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.id.tvTab0) {
            if (selectedIndex != 0) {
                selectedIndex = 0;
                // Slides from one indicator width to the right back to the layout position; for a
                // width of 180 px, it moves from +180 to 0 in 200 ms. setFillAfter keeps the end
                // position, or the indicator would jump back.
                TranslateAnimation tranAni = new TranslateAnimation(indicator.getWidth(), 0, 0, 0);
                tranAni.setDuration(200);
                tranAni.setFillAfter(true);
                indicator.startAnimation(tranAni);

                if (listener != null) {
                    listener.onTabSelected(selectedIndex);
                }
            }
        } else if (v.getId() == AppResources.id.tvTab1) {
            if (selectedIndex != 1) {
                selectedIndex = 1;
                // Moves the indicator one width to the right of its layout position and holds it
                // there to mark the second tab.
                TranslateAnimation tranAni = new TranslateAnimation(0, indicator.getWidth(), 0, 0);
                tranAni.setDuration(200);
                tranAni.setFillAfter(true);
                indicator.startAnimation(tranAni);

                if (listener != null) {
                    listener.onTabSelected(selectedIndex);
                }
            }
        }
    }

    /**
     * Null until setListener is called; tab changes still animate but report nothing.
     */
    private TabListener listener;

    public void setListener(TabListener listener) {
        this.listener = listener;
    }

    public interface TabListener {
        void onTabSelected(int index);
    }
}
