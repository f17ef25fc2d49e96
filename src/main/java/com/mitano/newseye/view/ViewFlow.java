/*
 * Lays each child one view-width apart along x and pages by scrolling the group itself. A touch is
 * taken over only after sideways movement beyond the touch slop. While dragging, onTouchEvent
 * follows the finger, clamped to the first and last screen. On release, a fast fling moves one
 * screen, and a slower one snaps to whichever screen covers the middle. snapToScreen starts a
 * Scroller animation that computeScroll advances frame by frame. mCurrentScreen is updated when a
 * snap starts, not when it ends.
 */
package com.mitano.newseye.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: the children are laid out side by side, one per screen, and a drag or fling
 * moves to the neighbouring screen. Only the screens within sideBuffer of the current one are
 * drawn.
 */
public class ViewFlow extends ViewGroup {

	/**
	 * Compared with the raw tracker velocity, which is not scaled by screen density.
	 */
	private static final int SNAP_VELOCITY = 1000;// 切屏的最小速度(像素/秒)

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private float mLastMotionX;
	private boolean mDragging;
	/**
	 * The index shown or being animated to. drawChild and onLayout read it, and snapToScreen sets
	 * it as soon as a scroll starts.
	 */
	private int mCurrentScreen;
	/**
	 * Children more than this many indices from mCurrentScreen are not drawn. With 2 and current
	 * screen 5, only children 3 to 7 are drawn.
	 */
	private int mSideBuffer = 2;

	/**
	 * Told which child became the current screen and its index.
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context) {
		super(context);
		init();
	}

	public ViewFlow(Context context, int sideBuffer) {
		super(context);
		mSideBuffer = sideBuffer;
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Every child is forced to exactly the group's width so each one fills a screen. Heights
		// are measured against the parent's spec, and the tallest one sets the group's height
		// through resolveSize.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans i·width to (i+1)·width. With width 480, the third child spans 960 to
			// 1440.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// 尺寸变化后仍停在当前屏
		if (changed) {
			// Realigns the scroll to the current screen's new offset. If width goes from 480 to
			// 800 on screen 2, scrollX becomes 1600.
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Returning false skips drawing that child. It is still measured and laid out.
		if (Math.abs(indexOfChild(child) - mCurrentScreen) > mSideBuffer) {
			return false;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	public void computeScroll() {
		// True while the animation runs. Each frame scrolls to the Scroller's position and
		// requests another frame until the animation ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Takes over the gesture once the finger has moved further than the touch slop sideways, so
	 * taps still reach the children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch that lands during a snap animation is intercepted at once, so the finger can
			// catch the moving page.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal travel counts, so vertical movement never starts a drag here.
			// Resetting the last x makes the first scroll step start from this point instead of
			// jumping by the slop distance.
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		// Once this returns true, the rest of the gesture comes to onTouchEvent and the touched
		// child receives ACTION_CANCEL.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// One tracker per gesture: obtained on the first event and recycled on UP or CANCEL.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A new touch halts a running snap where it is.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Total content width minus one screen. Three children of width 480 give a scroll
			// range of 0 to 960.
			int maxScrollX = (getChildCount() - 1) * getWidth();
			// Moving the finger left lowers x and raises scrollX, moving the content left. Last x
			// 300 and now 280 adds 20 to scrollX.
			int scrollX = getScrollX() + (int) (mLastMotionX - x);
			mLastMotionX = x;
			scrollTo(Math.max(0, Math.min(scrollX, maxScrollX)), 0);
			break;
		case MotionEvent.ACTION_UP:
			// Units of 1000 give pixels per second. A positive velocityX means the finger moved
			// right, which goes back a screen.
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			// A fling moves at most one screen from mCurrentScreen, however far the drag went. At
			// the first or last screen an outward fling fails these checks and snaps to the
			// nearest screen instead.
			if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
				snapToScreen(mCurrentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
				snapToScreen(mCurrentScreen + 1);
			} else {
				snapToDestination();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture never flings; it settles on the nearest screen.
			snapToDestination();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		// Consuming every event, DOWN included, keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * Snaps to the screen that covers more than half of the view.
	 */
	private void snapToDestination() {
		int width = getWidth();
		// Width is 0 before the first layout, and the division below would then throw.
		if (width == 0) {
			return;
		}
		// Adding half a width rounds to the nearest screen. With width 480, scrollX 700 gives
		// 940/480 = 1, and scrollX 730 gives 970/480 = 2.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	private void snapToScreen(int whichScreen) {
		// Clamped to a valid index. With no children, the upper bound is -1 and max turns it into
		// 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int dx = whichScreen * getWidth() - getScrollX();
		// Uses the Scroller's default duration. invalidate leads to computeScroll calls that drive
		// the animation.
		mScroller.startScroll(getScrollX(), 0, dx, 0);
		invalidate();
		// Set when the animation starts, so drawChild's buffer and onLayout already treat the
		// target as current while it is still moving.
		mCurrentScreen = whichScreen;
	}
}
