/*
 * Draws a two-position slider from a female background, a male background and a knob bitmap, and
 * lets the user drag the knob between left (false) and right (true). onTouch records the finger x
 * and a sliding flag, then requests a redraw. onDraw reads that shared state to pick a background
 * and place the knob. On release the state snaps to the half the finger is on, and the listener
 * hears only real changes.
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

public class SexButton extends View implements View.OnTouchListener {
	/**
	 * Settled state: false parks the knob at the left, true at the right over the male background.
	 */
	private boolean mHasChoose = false;

	private boolean mOnSliping = false;

	/**
	 * One-shot flag from setCheck; the next onDraw forces the right-hand position and clears it.
	 */
	private boolean mIsChecked;

	private float mBgTop = 0;

	private float mNowX;

	private Rect mBtnOnRect;

	private Rect mBtnOffRect;

	private OnChangedListener mListener;

	private Bitmap mBmpFemale;

	private Bitmap mBmpMale;

	private Bitmap mSlipBtn;

	public SexButton(Context context) {
		super(context);
		init();
	}

	public SexButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SexButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mListener = null;
		mBmpFemale = BitmapFactory.decodeResource(getResources(),
				R.drawable.split_btn_female);
		mBmpMale = BitmapFactory.decodeResource(getResources(),
				R.drawable.split_btn_male);
		mSlipBtn = BitmapFactory.decodeResource(getResources(),
				R.drawable.split_btn_sex);
		mBtnOnRect = new Rect(0, 0, mSlipBtn.getWidth(), mSlipBtn.getHeight());
		// Right-hand knob slot: a 100 px male background with a 40 px knob starts it at x = 60.
		mBtnOffRect = new Rect(mBmpMale.getWidth() - mSlipBtn.getWidth(), 0,
				mBmpMale.getWidth(), mSlipBtn.getHeight());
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
		// Recomputed on every draw so the bitmaps stay vertically centred; onTouch reads the value
		// left by the last draw, which is 0 before the first one.
		mBgTop = (getHeight() - mBmpMale.getHeight()) / 2f;
		if (mNowX < (mBmpFemale.getWidth() / 2)) {
			x = mNowX - mSlipBtn.getWidth() / 2;
			canvas.drawBitmap(mBmpFemale, y, mBgTop, paint);
		} else {
			x = (mBmpFemale.getWidth() - mSlipBtn.getWidth() / 2);
			canvas.drawBitmap(mBmpMale, y, mBgTop, paint);
		}
		if (mOnSliping) {
			if (mNowX >= mBmpFemale.getWidth()) {
				x = mBmpFemale.getWidth() - mSlipBtn.getWidth() / 2;
			} else if (mNowX < 0) {
				x = 0;
			} else {
				x = mNowX - mSlipBtn.getWidth() / 2;
			}
		} else {
			if (mHasChoose == false) {
				x = mBtnOnRect.left;
			} else {
				x = mBtnOffRect.left;
				canvas.drawBitmap(mBmpMale, y, mBgTop, paint);
			}
		}

		if (mIsChecked == true) {
			canvas.drawBitmap(mBmpMale, y, mBgTop, paint);
			x = mBtnOffRect.left;
			mIsChecked = !mIsChecked;
		}

		// Keeps the knob inside the background, from 0 to background width minus knob width (0 to
		// 60 for a 100 px background and 40 px knob).
		if (x < 0)
			x = 0;
		else if (x > mBmpFemale.getWidth() - mSlipBtn.getWidth())
			x = mBmpFemale.getWidth() - mSlipBtn.getWidth();
		canvas.drawBitmap(mSlipBtn, x, mBgTop, paint);
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mNowX = event.getX();
			break;
		case MotionEvent.ACTION_DOWN:
			// Touches above, right of or below the background are refused, so the slider ignores
			// them.
			if (event.getY() < mBgTop
					|| event.getX() > mBmpFemale.getWidth()
					|| event.getY() > mBmpFemale.getHeight() + mBgTop)
				return false;
			mOnSliping = true;
			mNowX = event.getX();
			break;
		case MotionEvent.ACTION_UP: {
			mOnSliping = false;
			boolean LastChoose = mHasChoose;
			// Snaps at the midpoint: with a 100 px background and 40 px knob, a release at x = 70
			// passes 50, sets mNowX to 80 and the state to true.
			if (event.getX() >= (mBmpFemale.getWidth() / 2)) {
				mNowX = mBmpFemale.getWidth() - mSlipBtn.getWidth() / 2;
				mHasChoose = true;
			} else {
				mNowX = mNowX - mSlipBtn.getWidth() / 2;
				mHasChoose = false;
			}
			// Fires only when the side differs from before the gesture, so a release on the same
			// side stays silent.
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
			if (mNowX >= (mBmpFemale.getWidth() / 2)) {
				mNowX = mBmpFemale.getWidth() - mSlipBtn.getWidth() / 2;
				mHasChoose = true;
			} else {
				mNowX = mNowX - mSlipBtn.getWidth() / 2;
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
