/*
 * Lays its children side by side, one container width each, and shows one at a time by scrolling
 * the container. Touch moves the content with the finger. On release, the velocity or the nearest
 * page picks the target. snapToScreen clamps that target, starts the Scroller and tells the
 * listener. computeScroll then steps the scroll position each frame until the Scroller ends.
 */
package com.zalrobex.msc.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页的容器：每个子视图占一屏，左右滑动或快速拂动翻页，翻页后通知 OnViewChangeListener
 */
public class MyScrollLayout extends ViewGroup {
    /**
     * Fling threshold in pixels per second, matching computeCurrentVelocity(1000) below.
     */
    private static final int SNAP_VELOCITY = 600;

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    /**
     * Page index kept across layouts; onLayout scrolls back to it.
     */
    private int mCurScreen;
    private float mLastMotionX;
    private OnViewChangeListener mOnViewChangeListener;

    public MyScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each child is measured with the container's own specs, so each page is as wide as
            // the container.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take no room, so later pages move left.
            if (child.getVisibility() != View.GONE) {
                int width = child.getMeasuredWidth();
                child.layout(left, 0, left + width, child.getMeasuredHeight());
                left += width;
            }
        }
        // Re-applies the page offset after each layout, for example when the width changes, so the
        // current page stays in view.
        scrollTo(mCurScreen * getWidth(), 0);
    }

    public void SetOnViewChangeListener(OnViewChangeListener listener) {
        mOnViewChangeListener = listener;
    }

    /** 翻到第 whichScreen 屏 */
    public void snapToScreen(int whichScreen) {
        // Clamps to the existing pages; with no children the upper bound is -1 and the result is
        // 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        // Animation time is 2 ms per pixel: from scrollX 0 to page 1 on a 480 px wide view, delta
        // is 480 and the scroll takes 960 ms.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        mCurScreen = whichScreen;
        invalidate();
        if (mOnViewChangeListener != null) {
            // The listener hears the new page when the animation starts, not when it ends, and
            // hears it even when the page is unchanged.
            mOnViewChangeListener.OnViewChange(mCurScreen);
        }
    }

    @Override
    public void computeScroll() {
        // Returns true while the animation runs; postInvalidate asks for the next frame, which
        // calls this again.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Obtained lazily and recycled on release, so one tracker covers one gesture.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running snap, so the page can be caught midway.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves by the finger's change in x with no limit here, so the edges can be
                // overdragged until release snaps back.
                scrollBy((int) (mLastMotionX - x), 0);
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) mVelocityTracker.getXVelocity();
                // A positive velocity means the finger moved right, which goes to the previous
                // page.
                if (velocityX > SNAP_VELOCITY) {
                    snapToScreen(mCurScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY) {
                    snapToScreen(mCurScreen + 1);
                } else {
                    // At least 1, so the division below is never by zero before layout.
                    int width = Math.max(1, getWidth());
                    // Picks the nearest page: width 480 and scrollX 250 give (250+240)/480 = 1,
                    // while scrollX 230 gives 0.
                    snapToScreen((getScrollX() + width / 2) / width);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        // Always true, so every event of the gesture arrives here.
        return true;
    }
}
