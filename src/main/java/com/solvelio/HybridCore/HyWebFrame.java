/*
 * Stacks a pull-to-refresh web view under a full-size progress overlay and toggles that overlay
 * through onFlag, the callback this frame registers as the web view's loading listener. A global
 * layout listener re-measures the visible window on every layout pass to decide whether the soft
 * keyboard is up. When the activity's intent asks for pan mode, that same check scrolls this frame
 * so the last touch point stays in view. Touch interception records each press position and, while
 * the keyboard is visible and a tap listener is set, turns short, still taps into onTap calls.
 */
package com.solvelio.HybridCore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.solvelio.callback.FlagCallback;

import java.util.Date;

public class HyWebFrame extends FrameLayout implements FlagCallback {
    public HybWebView webView;
    public View progressView;
    public ImageView animationView;

    public HyWebFrame(Context context) {
        super(context);
        initViews();
    }

    public HyWebFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HyWebFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        webView = new HybWebView(getContext());
        webView.setMode(PullToRefreshBase.Mode.BOTH);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(webView, lp);
        webView.setWebLoadingListener(this);

        // Inflated with a null parent, so the layout params set below are what size it; it is
        // added after the web view so it draws on top and receives touches first.
        progressView = LayoutInflater.from(getContext()).inflate(com.solvelio.AppResources.LayoutRes.view_progressbar, null);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(progressView, lp2);
        progressView.setVisibility(View.GONE);
        // Looked up only after the overlay is added, so the search from this frame can reach the
        // overlay's children; onFlag later requires this view's drawable to be an
        // AnimationDrawable.
        animationView = (ImageView)findViewById(com.solvelio.AppResources.IdRes.animation_iv);

        // The context must be an Activity, otherwise the cast throws; the window's content view is
        // the reference whose bottom is compared with the visible frame.
        contentView = ((Activity)getContext()).getWindow().
                getDecorView().findViewById(android.R.id.content);
        // swallow touches while the progress overlay is shown
        progressView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    View contentView;
    private int tapCount = 0;
    /**
     * Written by the layout listener after each layout pass and read when intercepting touches.
     */
    private boolean keyboardVisible = false;
    /**
     * Besides answering, this moves the frame: it either scrolls to bring the touch point into the
     * visible area or scrolls back to 0, so every layout pass can reposition the content.
     */
    private boolean isKeyboardShown() {
        Rect r = new Rect();
        //r will be populated with the coordinates of your view that area still visible.
        contentView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics metrics = contentView.getResources().getDisplayMetrics();
        // Pixels of the content view hidden below the visible frame; e.g. content bottom 2000 and
        // visible bottom 1200 give 800, and at density 3 the test below needs more than 300.
        int heightDiff = contentView.getBottom() - r.bottom;
        // only shift the content when the activity was started with inputMode SOFT_INPUT_ADJUST_PAN
        if (((Activity)getContext()).getIntent().getExtras() != null && WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN == ((Activity)getContext()).
                getIntent().getExtras().getInt("inputMode", 0) &&
                heightDiff > 100 * metrics.density && downRawY > 0) {
            //let web view when input, then it can show in visible web view
            int[] location = new int[2];
            getLocationOnScreen(location);
            // Scrolling by this amount moves the touched point to midway between the frame's top
            // and the visible bottom; e.g. frame top 0, visible bottom 1200 and a touch at 1500
            // give 1500 - 600 = 900. The sum is halved in integer arithmetic.
            float offsetY = downRawY - (location[1] + r.bottom) / 2;
            // Clamped to the part of this frame hidden under the keyboard and to no less than 0;
            // with frame bottom 2000 the 900 above becomes 800, and a touch above the midpoint
            // gives 0.
            if (offsetY > getBottom() - r.bottom) {
                offsetY = getBottom() - r.bottom;
            } else if (offsetY < 0) {
                offsetY = 0;
            }
            scrollTo(0, (int)offsetY);
        } else {
            // Any pass without a large enough keyboard, without pan mode, or before any press was
            // recorded returns the content to the top.
            scrollTo(0, 0);
        }
        // the keyboard counts as shown when more than 100dp of the window is covered
        return heightDiff > 100 * metrics.density;
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Runs on every global layout, so both the keyboard state and the scroll follow window
            // resizes.
            keyboardVisible = isKeyboardShown();
        }
    };

    @Override
    public void onFlag(boolean isShow) {
        // Showing starts the animation only when it is not already running and hiding stops it
        // only when it is running, so repeated calls with the same value change nothing.
        if (isShow) {
            progressView.setVisibility(View.VISIBLE);
            if (!((AnimationDrawable)animationView.getDrawable()).isRunning()) {
                ((AnimationDrawable)animationView.getDrawable()).start();
            }
        } else {
            progressView.setVisibility(View.GONE);
            if (((AnimationDrawable)animationView.getDrawable()).isRunning()) {
                ((AnimationDrawable)animationView.getDrawable()).stop();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The keyboard check only runs while attached; before that keyboardVisible keeps its last
        // value and no scrolling happens.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.e("onDetachedFromWindow", "onDetachedFromWindow--------->");
        if (((AnimationDrawable)animationView.getDrawable()).isRunning()) {
            ((AnimationDrawable)animationView.getDrawable()).stop();
        }
    }

    /**
     * Raw screen Y of the latest press; it stays 0 until the first press, which keeps
     * isKeyboardShown from scrolling before any touch.
     */
    private float downRawY = 0.0f;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN: 
            // Recorded for every press whether or not a tap listener is set, because the keyboard
            // scroll depends on it.
            downRawY = ev.getRawY();
            Log.e("onGlobalLayout", "onGlobalLayout ACTION_DOWN ev.getY()=" + ev.getY() + "," + ev.getRawY());
            break;

        default:
            break;
        }
        // Tap detection runs only while the keyboard is visible and a listener is set; otherwise
        // events go to the base class untouched.
        if (tapListener != null && keyboardVisible) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: 
                tapDownTime = new Date().getTime();
                downX = ev.getX();
                downY = ev.getY();
                break;
                
            case MotionEvent.ACTION_UP:
                // A release within 500 ms of the press counts as a tap; returning true intercepts
                // the gesture, so the child views get a cancel instead of the release.
                if (new Date().getTime() - tapDownTime < 500) {
                    tapListener.onTap();
                    return true;
                }
                break;
                
            case MotionEvent.ACTION_MOVE:
                // Drifting more than 5 px on either axis zeroes the press time, so the release's
                // elapsed time becomes the full epoch milliseconds and fails the 500 ms test.
                if (ev.getX() - downX > 5 || ev.getX() - downX < - 5 || 
                ev.getY() - downY > 5 || ev.getY() - downY < - 5) {
                    tapDownTime = 0;
                }
                break;
                
            default:
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
    
    private long tapDownTime = 0;
    private float downX = 0, downY = 0;
    
    /**
     * The listener fires only while the keyboard is visible; passing null turns tap handling off.
     */
    public void setListener(TapListener listener) {
        tapListener = listener;
    }
    
    private TapListener tapListener = null;
    
    public interface TapListener {
        void onTap();
    }
}
