/*
 * Draws an on/off slider centred in the view from off, on and knob bitmaps, and lets the user drag
 * the knob between off (left) and on (right). onTouch stores the finger x in view coordinates and
 * requests a redraw. onDraw subtracts the centring offset to work in background coordinates and
 * adds it back when drawing. Release snaps to the nearer half and notifies the listener only when
 * the state changes.
 */
package com.zalrobex.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalrobex.kankanba.R;

public class SlipButton extends View implements View.OnTouchListener {
	private boolean mHasChoose = false;

	private boolean mOnSliping = false;

	private boolean mIsChecked;

	private float mNowX = 0;
	/**
	 * Horizontal centring offset set in onDraw and never negative; touch positions include it,
	 * knob positions do not.
	 */
	private float mBgLeft = 0;
	private float mBgTop = 0;

	private Rect mBtnOnRect;

	private Rect mBtnOffRect;

	private OnChangedListener mListener;

	private Bitmap mBmpOn;

	private Bitmap mBmpOff;

	private Bitmap mSlipBtn;

	public SlipButton(Context context) {
		super(context);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mListener = null;
		mBmpOn = BitmapFactory.decodeResource(getResources(),
				R.drawable.split_btn_on);
		mBmpOff = BitmapFactory.decodeResource(getResources(),
				R.drawable.split_btn_off);
		mSlipBtn = BitmapFactory.decodeResource(getResources(),
				R.drawable.split_btn_focus);
		mBtnOnRect = new Rect(0, 0, mSlipBtn.getWidth(), mSlipBtn.getHeight());
		mBtnOffRect = new Rect(mBmpOff.getWidth() - mSlipBtn.getWidth(), 0,
				mBmpOff.getWidth(), mSlipBtn.getHeight());
		this.setOnTouchListener(this);
	}

	public void setCheck(boolean isChecked) {
		mIsChecked = isChecked;
		mHasChoose = isChecked;
	}

	public void setOnChangedListener(OnChangedListener l) {
		mListener = l;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x = 0;
		float y = 0;
		mBgTop = (getHeight() - mBmpOn.getHeight()) / 2f;
		// A 200 px wide view with a 100 px background gives mBgLeft = 50; a background wider than
		// the view is pinned to the left edge.
		mBgLeft = (getWidth() - mBmpOn.getWidth()) / 2f;
		if(mBgLeft<0){
			mBgLeft = 0;
		}
		// Off background while the finger is left of the background's midpoint (x < 100 in the
		// example), on background otherwise.
		if (mNowX < mBgLeft + (mBmpOn.getWidth() / 2)) {
			x = mNowX - mSlipBtn.getWidth() / 2 - mBgLeft;
			canvas.drawBitmap(mBmpOff, y + mBgLeft, mBgTop, paint);
		} else {
			x = (mBmpOn.getWidth() - mSlipBtn.getWidth() / 2);
			canvas.drawBitmap(mBmpOn, y + mBgLeft, mBgTop, paint);
		}
		if (mOnSliping) {
			if (mNowX >= mBgLeft + mBmpOn.getWidth()) {
				x = mBmpOn.getWidth() - mSlipBtn.getWidth() / 2;
			} else if (mNowX < mBgLeft) {
				x = 0;
			} else {
				x = mNowX - mSlipBtn.getWidth() / 2 - mBgLeft;
			}
		} else {
			if (mHasChoose == false) {
				x = mBtnOnRect.left;
			} else {
				x = mBtnOffRect.left;
				canvas.drawBitmap(mBmpOn, y + mBgLeft, mBgTop, paint);
			}
		}

		// Consumes the setCheck flag so only this one draw forces the on position.
		if (mIsChecked == true) {
			canvas.drawBitmap(mBmpOn, y + mBgLeft, mBgTop, paint);
			x = mBtnOffRect.left;
			mIsChecked = !mIsChecked;
		}

		if (x < 0)
			x = 0;
		else if (x > mBmpOn.getWidth() - mSlipBtn.getWidth())
			x = mBmpOn.getWidth() - mSlipBtn.getWidth();
		// x is relative to the background, so the offset is added back here.
		canvas.drawBitmap(mSlipBtn, x + mBgLeft, mBgTop, paint);
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mNowX = event.getX();
			break;
		case MotionEvent.ACTION_DOWN:
			// Background width plus twice mBgLeft equals the view width when mBgLeft is not
			// clamped, and likewise for height, so this refuses touches right of or below the view
			// as last drawn.
			if (event.getX() > mBmpOn.getWidth() + mBgLeft*2
					|| event.getY() > mBmpOn.getHeight() + mBgTop*2)
				return false;
			mOnSliping = true;
			mNowX = event.getX();
			break;
		case MotionEvent.ACTION_UP: {
			mOnSliping = false;
			boolean LastChoose = mHasChoose;
			// Threshold is the background midpoint in view coordinates: with mBgLeft 50, a 100 px
			// background and a 40 px knob, a release at 120 passes 100 and mNowX becomes 130.
			if (event.getX() >= (mBgLeft + mBmpOn.getWidth() / 2)) {
				mNowX = mBgLeft + mBmpOn.getWidth() - mSlipBtn.getWidth() / 2;
				mHasChoose = true;
			} else {
				mNowX = mNowX - mSlipBtn.getWidth() / 2 - mBgLeft;
				mHasChoose = false;
			}
			// The listener is told only when the state differs from before the gesture.
			if (mListener != null && LastChoose != mHasChoose) {
				mListener.onChanged(mHasChoose);
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			mOnSliping = false;
			boolean LastChoose = mHasChoose;
			// Decides the side from the last recorded finger x, not from the cancel event's
			// coordinates.
			if (mNowX >= (mBgLeft + mBmpOn.getWidth() / 2)) {
				mNowX = mBgLeft + mBmpOn.getWidth() - mSlipBtn.getWidth() / 2;
				mHasChoose = true;
			} else {
				mNowX = mNowX - mSlipBtn.getWidth() / 2 - mBgLeft;
				mHasChoose = false;
			}
			if (mListener != null && LastChoose != mHasChoose) {
				mListener.onChanged(mHasChoose);
			}
			break;
		}
		default:
			break;
		}
		invalidate();
		return true;
	}

	public interface OnChangedListener {
		abstract void onChanged(boolean checkState);
	}

}
