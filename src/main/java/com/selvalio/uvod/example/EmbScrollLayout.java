/*
 * A linear layout that shows or hides its first child, treated as a header, according to the
 * vertical direction of each finished touch gesture. onMeasure caches that child and its measured
 * height. dispatchTouchEvent records the touch-down Y, passes every event on to the children, and
 * on release compares the gesture against the cached height.
 */
package com.selvalio.uvod.example;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class EmbScrollLayout extends LinearLayout {

    private float     downY;
    private View      mHeadView;
    private int       mHeadHeight;

    public EmbScrollLayout(Context context) {
        this(context, null);
    }

    public EmbScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmbScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                super.dispatchTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                super.dispatchTouchEvent(ev);
                break;
            case MotionEvent.ACTION_UP:
                super.dispatchTouchEvent(ev);

                // Show the header on a downward swipe below it, hide it otherwise
                if (downY > mHeadHeight) {
                    // A negative difference means the finger ended lower than it started. Example:
                    // with a 200 px header, down at 500 and up at 650 gives -150, so the header
                    // shows. Up at 400 gives 100, so it hides.
                    if (downY - ev.getY() < 0) {
                        mHeadView.setVisibility(View.VISIBLE);
                    } else {
                        mHeadView.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                super.dispatchTouchEvent(ev);
                break;
        }
        // Returning true whatever the children returned keeps this layout receiving the rest of
        // each gesture, so the release check always runs.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This runs on every measure pass, so the header height follows layout changes.
        mHeadView = getChildAt(0);
        mHeadHeight = mHeadView.getMeasuredHeight();
    }


}
