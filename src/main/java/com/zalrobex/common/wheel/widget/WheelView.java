/*
 * Lays out a vertical strip of adapter views centred on mCurrentItem and turns vertical drags into
 * item steps. setViewAdapter, setVisibleItems and setCurrentItem all end in rebuild, which throws
 * away the child views and asks the adapter for new ones. dispatchDraw rebuilds again whenever the
 * adapter's item count differs from mBuiltCount. onTouchEvent divides the drag distance by
 * itemHeight and passes the step count to setCurrentItem, which clamps it, rebuilds and notifies
 * the changing listeners.
 */
package com.zalrobex.common.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zalrobex.common.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: it shows the visible items around the current one, which stands in the middle
 * and is drawn opaque. Dragging by one item's height moves the current item by one, firing the
 * changing listeners; the scrolling listeners hear the start and the end of each drag.
 */
public class WheelView extends LinearLayout {

    /**
     * With 5, half is 2, so two items show on each side of the current one.
     */
    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    private WheelViewAdapter mAdapter;
    private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
    private int mCurrentItem;
    /** How many items the adapter had when the item views were made. */
    private int mBuiltCount;
    /**
     * Y of the last touch point already turned into steps; any distance shorter than one item
     * height stays in it, so slow drags still add up.
     */
    private float mLastY;
    /**
     * Set on ACTION_DOWN so that ACTION_UP or ACTION_CANCEL reports onScrollingFinished just once
     * per drag.
     */
    private boolean mScrolling;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setVisibleItems(int count) {
        // rebuild shows mVisibleItems / 2 items on each side, so 4 gives the same 5 rows as 5, and
        // 0 shows only the current item.
        mVisibleItems = count;
        rebuild();
    }

    /** A null adapter empties the wheel. */
    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        // Resets the position without telling the changing listeners.
        mCurrentItem = 0;
        rebuild();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        // With no adapter or an empty one, nothing changes and no listener fires.
        if (count == 0) {
            return;
        }
        // Clamps into 0..count-1: with 10 items, 12 becomes 9 and -3 becomes 0.
        index = Math.max(0, Math.min(count - 1, index));
        // Setting the same item again neither rebuilds nor notifies.
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            rebuild();
            // Iterates over a copy, so a listener that adds a listener during onChanged does not
            // break the loop.
            for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
                l.onChanged(this, old, index);
            }
        }
    }

    private void rebuild() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        // Remembered so that dispatchDraw can tell when the adapter has grown or shrunk since.
        mBuiltCount = mAdapter.getItemsCount();
        int half = mVisibleItems / 2;
        // For current item 0 and 5 visible items, i runs from -2 to 2; positions outside the
        // adapter get getEmptyItem, so the current item stays in the middle row.
        for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
            View item = i >= 0 && i < mAdapter.getItemsCount()
                    ? mAdapter.getItem(i, null, this) : mAdapter.getEmptyItem(null, this);
            // A null view is skipped, which leaves fewer children and so changes itemHeight.
            if (item != null) {
                item.setAlpha(i == mCurrentItem ? 1f : 0.4f);
                addView(item);
            }
        }
    }

    /** The adapter may be filled after it is set: the items drawn show what it holds now. */
    @Override
    protected void dispatchDraw(android.graphics.Canvas canvas) {
        if (mAdapter != null && mBuiltCount != mAdapter.getItemsCount()) {
            rebuild();
        }
        super.dispatchDraw(canvas);
    }

    private int itemHeight() {
        // Splits the view height evenly over the children and never returns less than 1, so the
        // division in onTouchEvent is never by zero, even before layout or with no children.
        return getChildCount() == 0 ? 1 : Math.max(1, getHeight() / getChildCount());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mScrolling = true;
                for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
                    l.onScrollingStarted(this);
                }
                // Returning true keeps the MOVE and UP events of this gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging up gives a positive distance and moves to later items. The cast
                // truncates toward zero, so with items 40 px tall, 85 px gives 2 steps and -85 px
                // gives -2.
                int steps = (int) ((mLastY - event.getY()) / itemHeight());
                if (steps != 0) {
                    // Only the distance used for whole steps is taken off: in that example mLastY
                    // moves by 80, and the other 5 px count toward the next step.
                    mLastY -= steps * itemHeight();
                    setCurrentItem(mCurrentItem + steps);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mScrolling) {
                    mScrolling = false;
                    for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
                        l.onScrollingFinished(this);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
