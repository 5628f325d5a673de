/*
 * Draws the scanning overlay above the camera preview: masks above and below the scan frame, a red
 * border or corner brackets, a green centre line, and dots for candidate result points. Each
 * onDraw takes the original framing rect or recomputes one from the display size and writes it
 * back to CameraManager. It then paints and schedules a redraw of the frame area every 80 ms.
 * addPossibleResultPoint appends to a shared list that onDraw swaps out, drawing that batch large
 * and the previous batch small and faded.
 */
package com.zalrobex.msc.Barcode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.camera.CameraManager;
import com.zalrobex.kankanba.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the scan line
 * and result points.
 * 
 */
public class ViewfinderView extends View {

	private static final String TAG = ViewfinderView.class.getSimpleName();
	/**
	 * Cap on buffered points; going past it drops the oldest (see addPossibleResultPoint).
	 */
	private static final int MAX_RESULT_POINTS = 20;
	/**
	 * Alpha for the newest points; the previous batch is drawn at half of this, 0x50.
	 */
	private static final int CURRENT_POINT_OPACITY = 0xA0;
	private static final long ANIMATION_DELAY = 80L;

	private final Paint mPaint;
	private final Paint mPaintLine;
	private final int mMaskColor;
	private final int mResultPointColor;
	/**
	 * Reassigned on every draw, so a value given through setFrame lasts only until the next
	 * onDraw.
	 */
	private Rect mFrame;
	/**
	 * Points collected since the last draw. Adders lock whichever list instance they read, because
	 * onDraw replaces the instance.
	 */
	private List<ResultPoint> mPossibleResultPoints;
	private List<ResultPoint> mLastPossibleResultPoints;
	/**
	 * Overwritten from the canvas in each onDraw, so the setters hold only until the next draw.
	 */
	private int mCanvasWidth;
	private int mCanvasHeight;

	private CaptureActivity mActivity;
	/**
	 * True draws a full rectangular border; false draws corner brackets plus a centre line.
	 */
	private boolean mWholeRectflag;
	private boolean mOri_rectflag;
	private boolean mCanRectChange;

	
	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Throws ClassCastException unless the view is inflated in a CaptureActivity, whose window
		// manager supplies the display size.
		mActivity = (CaptureActivity) context;

		// Initialize these once rather than calling them every
		// time in onDraw().
		mPaint = new Paint();
		// Line
		mPaintLine = new Paint();
		mPaintLine.setColor(Color.GREEN);
		mPaintLine.setStyle(Paint.Style.STROKE); // 空心效果
		mPaintLine.setAntiAlias(true);// 抗锯齿
		Resources resources = getResources();
		mMaskColor = resources.getColor(R.color.viewfinder_mask);
		mResultPointColor = resources.getColor(R.color.possible_result_points);
		mPossibleResultPoints = new ArrayList<ResultPoint>(5);
		mLastPossibleResultPoints = null;
		mWholeRectflag = false; // copy的布局
		mOri_rectflag = false; // 原始布局
		mCanRectChange = true;
	}

	public Rect getFrame() {
		return mFrame;
	}

	public int getCanvas_width() {
		return mCanvasWidth;
	}

	/**
	 * 设置画布宽度
	 * 
	 */
	public void setCanvas_width(int canvas_width) {
		mCanvasWidth = canvas_width;
	}

	public int getCanvas_height() {
		return mCanvasHeight;
	}

	/**
	 * 设置画布高度
	 * 
	 *  
	 */
	public void setCanvas_height(int canvas_height) {
		mCanvasHeight = canvas_height;
	}

	/**
	 * 设置取景框大小
	 * 
	 *  
	 */
	public void setFrame(Rect frame) {
		this.mFrame = frame;
	}

	/**
	 * Set the frame is the original one or copied one.
	 * 
	 * @param ori_rectflag
	 *            the ori_rectflag to set
	 */
	public void setOri_rectflag(boolean ori_rectflag) {
		this.mOri_rectflag = ori_rectflag;
	}

	/**
	 * @param mWholeRectflag
	 *            是否填满
	 */
	public void setWhole_rectflag(boolean mWholeRectflag) {
		this.mWholeRectflag = mWholeRectflag;
	}

	/**
	 * 设置相机的取景框
	 * 
	 * @param frame
	 */
	public void setCameraManagerFrame(Rect frame) {
		CameraManager.get().setFramingRect(frame);
	}

	public Rect getCameraManagerFrame() {
		return CameraManager.get().getFramingRect();
	}

	public boolean isCanRectChange() {
		return mCanRectChange;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if (mOri_rectflag == true)
			mFrame = CameraManager.get().getFramingRect_Ori(); // 原始布局
		else {
			// 添加对取景框的直接赋值
			mFrame = CameraManager.get().getFramingRect();
			// Mutates CameraManager's rect in place. On a 720x1280 display, left is 48, right is
			// 672, and bottom is 1280/9 = 142 (integer division) times 5.2, truncated to 738.
			mFrame.left = mActivity.getWindowManager().getDefaultDisplay()
					.getWidth()
					/ 15;
			mFrame.top = 0;
			mFrame.right = mActivity.getWindowManager().getDefaultDisplay()
					.getWidth()
					- mActivity.getWindowManager().getDefaultDisplay()
							.getWidth()
					/ 15;
			mFrame.bottom = (int) (mActivity.getWindowManager()
					.getDefaultDisplay().getHeight()
					/ 9 * 5.2);
			// Keeps CameraManager's framing rect equal to the drawn frame; invalidate() then
			// requests a further draw.
			setCameraManagerFrame(mFrame);
			this.invalidate(); // 更新View更新取景框信息

		}
		if (mFrame == null) {
			Log.d(TAG, "frame == null. Draw nothing...");
			return;
		}

		mCanvasWidth = canvas.getWidth();
		mCanvasHeight = canvas.getHeight();

		// 画上、下遮罩
		mPaint.setColor(mMaskColor);

		// Only the bands above and below the frame are masked. With top at 0, the upper band has
		// zero height, and the side margins stay unmasked.
		canvas.drawRect(0, 0, mCanvasWidth, mFrame.top, mPaint);
		canvas.drawRect(0, mFrame.bottom + 1, mCanvasWidth, mCanvasHeight, mPaint);
		
		mPaint.setColor(Color.RED);
		if (mWholeRectflag) {
			// copy的布局绘制框框
			canvas.drawRect(mFrame.left, mFrame.top, mFrame.right + 1,
					mFrame.top + 2, mPaint); // top
			canvas.drawRect(mFrame.left, mFrame.top + 2, mFrame.left + 2,
					mFrame.bottom - 1, mPaint); // left
			canvas.drawRect(mFrame.right - 1, mFrame.top, mFrame.right + 1,
					mFrame.bottom - 1, mPaint); // right
			canvas.drawRect(mFrame.left, mFrame.bottom - 1, mFrame.right + 1,
					mFrame.bottom + 1, mPaint); // bottom

		} else {
			// 有缺口的框框
			int int_GAP = mActivity.getWindowManager().getDefaultDisplay()
					.getWidth() / 10 / 2;
			int left_x1 = mFrame.left + 50;
			int right_x1 = mFrame.right - 50;
			int top_y1 = mFrame.top + 50 + int_GAP;
			int bottom_y1 = mFrame.bottom - 50 - int_GAP;

			canvas.drawRect(mFrame.left, mFrame.top + int_GAP, left_x1, mFrame.top
					+ int_GAP + 3, mPaint); // top-left
			canvas.drawRect(right_x1, mFrame.top + int_GAP, mFrame.right, mFrame.top
					+ int_GAP + 3, mPaint); // top-right
			canvas.drawRect(mFrame.left, mFrame.top + int_GAP + 2, mFrame.left + 2,
					top_y1, mPaint); // left-top
			canvas.drawRect(mFrame.left, bottom_y1, mFrame.left + 2, mFrame.bottom
					- int_GAP - 1, mPaint);// left-bottom
			canvas.drawRect(mFrame.right - 1, mFrame.top + int_GAP, mFrame.right + 1,
					top_y1, mPaint);// // right-top
			canvas.drawRect(mFrame.right - 1, bottom_y1, mFrame.right + 1, mFrame.bottom
					- 1 - int_GAP, mPaint);// // right-bottom
			canvas.drawRect(mFrame.left, mFrame.bottom - 1 - int_GAP, left_x1,
					mFrame.bottom + 1 - int_GAP, mPaint); // bottom-left
			canvas.drawRect(right_x1, mFrame.bottom - 1 - int_GAP, mFrame.right + 1,
					mFrame.bottom + 1 - int_GAP, mPaint);// bottom-right

			// 绘制中间线
			mPaint.setColor(Color.GREEN);
			canvas.drawRect(mFrame.left + 20, (mFrame.top + mFrame.bottom)
					/ 2, mFrame.right - 20, (mFrame.top + mFrame.bottom) / 2 + 1,
					mPaint);

		}
		Rect previewFrame = CameraManager.get().getFramingRectInPreview();
		// Points come in preview coordinates and are scaled into the frame. A 624-wide frame over
		// a 312-wide preview gives scaleX 2, so x=10 is drawn at left+20.
		float scaleX = (float) mFrame.width() / previewFrame.width();
		float scaleY = (float) mFrame.height() / previewFrame.height();

		List<ResultPoint> currentPossible = mPossibleResultPoints;
		List<ResultPoint> currentLast = mLastPossibleResultPoints;
		if (currentPossible.isEmpty()) {
			mLastPossibleResultPoints = null;
		} else {
			// Swapping before drawing sends points added during this draw to the next batch; the
			// drawn batch becomes next frame's faded one.
			mPossibleResultPoints = new ArrayList<ResultPoint>(5);
			mLastPossibleResultPoints = currentPossible;
			mPaint.setColor(mResultPointColor);
			mPaint.setAlpha(CURRENT_POINT_OPACITY);
			synchronized (currentPossible) {
				for (ResultPoint point : currentPossible) {
					canvas.drawCircle(mFrame.left + (int) (point.getX() * scaleX),
							mFrame.top + (int) (point.getY() * scaleY), 6.0f, mPaint);
				}
			}
		}
		if (currentLast != null) {
			mPaint.setColor(mResultPointColor);
			mPaint.setAlpha(CURRENT_POINT_OPACITY / 2);
			synchronized (currentLast) {
				for (ResultPoint point : currentLast) {
					canvas
							.drawCircle(mFrame.left + (int) (point.getX() * scaleX),
									mFrame.top + (int) (point.getY() * scaleY), 3.0f, mPaint);
				}
			}
		}

		// Request another update at the animation interval, but only
		// repaint the frame area, not the entire viewfinder mask.
		postInvalidateDelayed(ANIMATION_DELAY, mFrame.left, mFrame.top, mFrame.right, mFrame.bottom);
	}

	public void addPossibleResultPoint(ResultPoint point) {
		List<ResultPoint> points = mPossibleResultPoints;
		synchronized (points) {
			points.add(point);
			int size = points.size();
			// When a 21st point arrives, the oldest 11 are cleared, keeping the newest 10.
			if (size > MAX_RESULT_POINTS) {
				// trim it
				points.subList(0, size - MAX_RESULT_POINTS / 2).clear();
			}
		}
	}
}
