/*
 * A ViewPager whose touch interception and touch handling catch IllegalArgumentException from the
 * base class, print it, and report the event as not handled.
 */
package com.solvelio.CusWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // False is the fallback when the base call throws, so the pager neither intercepts nor
        // consumes that event.
        boolean result = false;
        try {
            result = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return result;

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean result = false;
        try {
            result = super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return result;

    }

}
