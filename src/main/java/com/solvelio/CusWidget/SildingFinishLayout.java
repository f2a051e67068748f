/*
 * Lets a mostly horizontal drag pull the parent view to the right; on release it either animates
 * the parent back or slides it off and reports completion. The touch handlers share the down and
 * last positions and horizontalSwipe. The Scroller drives both animations through computeScroll,
 * and finishing tells computeScroll whether the animation that ended was a slide-off.
 */
package com.solvelio.CusWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.util.Logger;

/**
 * @功能:滑动退出
 * 在onInterceptTouchEvent函数中，判断当向右滑动时，
 * 将事件拦截下来，将onInterceptTouchEvent函数的返回值设为true，
 * 将事件交给自己的onTouchEvent处理。处理的过程是使得View可以随着用户的手指移动，
 * 当手指抬起的时候，如果滑动了一定的距离，就直接退到下一屏，否则就滚回去，这是通过Scroller类来完成的。
 */
public class SildingFinishLayout extends RelativeLayout {
	/**
	 * This is the parent, not a child: scrolling it to a negative X moves this layout right on
	 * screen. It is set in onLayout, so touches before the first layout find it null.
	 */
	private ViewGroup contentView;
	private int viewWidth;

	private boolean horizontalSwipe;

	private int downX;
	private int downY;
	private int lastX;

	private int touchSlop;
	private Scroller scroller;

	private VelocityTracker velocityTracker = null;

	private boolean finishing;
	private OnSlidingFinishListener finishListener;

	/**
	 * When true, both touch handlers return false and events pass on.
	 */
	public boolean touchDisabled = false;

	public SildingFinishLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SildingFinishLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		this.scroller = new Scroller(context);
	}

	/**
	 * 关闭滑动
	 */
	private void scrollToFinish() {
		// Scrolls to one pixel short of the full width over distance milliseconds; for example
		// width 1080 and scrollX -300 give a distance of 780 and an end at -1079.
		final int distance = viewWidth + contentView.getScrollX();
		scroller.startScroll(contentView.getScrollX(), 0, -distance + 1, 0, Math.abs(distance));
		postInvalidate();
	}

	/**
	 * 返回
	 */
	private void scrollBack() {
		// Returns to scrollX 0 at one millisecond per pixel, so 300 ms from -300.
		final int distance = contentView.getScrollX();
		scroller.startScroll(contentView.getScrollX(), 0, -distance, 0, Math.abs(distance));
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			contentView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
			// computeScrollOffset returns true once more on the frame the animation ends, so the
			// listener fires once; with no listener the view slides back instead.
			if (scroller.isFinished() && finishing) {
				if (finishListener != null) {
					finishListener.onSildingFinish();
				} else {
					this.scrollBack();
					this.finishing = false;
				}
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (this.touchDisabled) {
			return false;
		}

		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used because this view moves as its parent scrolls, which
			// would shift local coordinates.
			downX = lastX = (int) event.getRawX();
			downY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int moveX = (int) event.getRawX();
			// Intercepts only when horizontal travel passes the touch slop while vertical travel
			// stays under it. Either direction passes here, but onTouchEvent follows only
			// rightward drags.
			if (Math.abs(moveX - downX) > touchSlop && Math.abs((int) event.getRawY() - downY) < touchSlop) {
				return true;
			}
			break;
		}

		return super.onInterceptTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			this.contentView = (ViewGroup) this.getParent();
			this.viewWidth = this.getWidth();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.touchDisabled) {
			return false;
		}
		if (null == this.velocityTracker) {
			this.velocityTracker = VelocityTracker.obtain();
		}
		this.velocityTracker.addMovement(event);
		int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			int currentX = (int) event.getRawX();
			// deltaX is negative when the finger moves right, so scrollBy shifts the content right
			// by the same amount; a move from x 240 to 250 scrolls by -10.
			int deltaX = lastX - currentX;
			this.lastX = currentX;

			int deltaMoveX = currentX - downX;

			if (Math.abs(deltaMoveX) > touchSlop && Math.abs((int) event.getRawY() - downY) < touchSlop) {
				horizontalSwipe = true;
			}
			// Follows only while the finger is at or to the right of where it went down.
			if (deltaMoveX >= 0 && horizontalSwipe) {// 边界检查
				contentView.scrollBy(deltaX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			horizontalSwipe = false;
			// Velocity is in pixels per second, and a positive value means rightward.
			this.velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) this.velocityTracker.getXVelocity();
			Logger.log("velocityX", "---velocityX---|" + velocityX + "");
			// The content goes back unless it was dragged right at least half the width, or flung
			// right faster than 100 px/s.
			if (contentView.getScrollX() > -viewWidth / 2  && velocityX <= 100) {
				// For example, with a width of 1080, a release at scrollX -400 moving at 50 px/s
				// scrolls back, while a release at -600 slides off.
				this.scrollBack();
				finishing = false;
			} else {
				finishing = true;
				this.scrollToFinish();
			}
			if (null != this.velocityTracker) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			break;
		default:
		}
		// Every event is consumed; ACTION_CANCEL falls to default and keeps the tracker for the
		// next gesture.
		return true;
	}

	/**
	 * 滑动监听
	 */
	public interface OnSlidingFinishListener {
		public void onSildingFinish();
	}

	/**
	 * 滑动事件
	 */
	public void setOnSildingFinishListener(OnSlidingFinishListener listener) {
		finishListener = listener;
	}
}
