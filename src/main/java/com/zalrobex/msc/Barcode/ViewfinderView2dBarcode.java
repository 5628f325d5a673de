/*
 * Draws the scanner overlay on top of the camera preview: it dims everything outside the scan
 * frame, paints blue corner marks, and may animate a sliding scan line. It also draws recent
 * candidate points reported by the decoder. onDraw reads the frame from the shared CameraManager
 * and, in the default mode, recomputes the frame from the display size and writes it back so the
 * view and the camera agree on one region. The view then schedules its own redraw of the frame
 * region every 80 ms. addPossibleResultPoint feeds the point lists that each onDraw swaps and
 * fades out.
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
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the laser scanner animation and result points.
 * 
 */
public final class ViewfinderView2dBarcode extends View {

	private static final String TAG = ViewfinderView2dBarcode.class.getSimpleName();

	private static final int MIDDLE_LINE_PADDING = 5;

	private static final int SPEEN_DISTANCE = 5;

	private static final int CORNER_WIDTH = 10;

	private static final int MIDDLE_LINE_WIDTH = 6;

	/**
	 * Delay before the next redraw of the frame region; with SPEEN_DISTANCE of 5 px per draw, the
	 * scan line moves about 62 px per second.
	 */
	private static final long ANIMATION_DELAY = 80L;

	private static final int CURRENT_POINT_OPACITY = 0xA0;

	/**
	 * Cap on queued candidate points; addPossibleResultPoint trims the list back to half of this
	 * once it is exceeded.
	 */
	private static final int MAX_RESULT_POINTS = 20;

	/**
	 * Length in pixels of each corner mark's arms: 20 dp scaled by screen density, so 40 px at
	 * density 2.0, while CORNER_WIDTH sets their thickness.
	 */
	private  int ScreenRate;

	private final Paint mPaint;
	
	/**
	 * Current y of the scan line's centre; it is set to the frame top on the first draw and
	 * advanced on every draw after that.
	 */
	private int slideTop;

	private Rect mFrame;

	private int canvas_width;

	private int canvas_height;

	private final int maskColor;
	private final int resultPointColor;

	/**
	 * Points added since the last draw; onDraw replaces this list with a fresh one and keeps the
	 * old one in lastPossibleResultPoints for one more, fainter draw.
	 */
	private List<ResultPoint> possibleResultPoints;
	private List<ResultPoint> lastPossibleResultPoints;

	/**
	 * 是否第一次绘制扫描条
	 */
	boolean isFirst;

	/**
	 * When true, only the mask and corners are drawn and the scan line is skipped.
	 */
	private boolean whole_rectflag;

	/**
	 * When true, onDraw uses CameraManager's framing rect unchanged instead of recomputing it from
	 * the display size.
	 */
	private boolean ori_rectflag;

	private boolean canRectChange;

	private final Paint mPaint1;

	private CaptureActivity activity;

	@SuppressWarnings("deprecation")
	public ViewfinderView2dBarcode(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The view must be inflated inside a CaptureActivity, because the cast throws for any
		// other context; the activity supplies the display size used by onDraw.
		activity = ((CaptureActivity) context);

		// Initialize these once for performance rather than calling them every
		// time in onDraw().
		mPaint = new Paint();

		ScreenRate = (int) (20 * context.getResources().getDisplayMetrics().density);

		mPaint1 = new Paint();
		mPaint1.setColor(Color.GREEN);
		mPaint1.setStyle(Paint.Style.STROKE);
		mPaint1.setAntiAlias(true);

		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultPointColor = resources.getColor(R.color.possible_result_points);

		possibleResultPoints = new ArrayList<ResultPoint>(5);
		lastPossibleResultPoints = null;

		whole_rectflag = false;
		ori_rectflag = false;
		canRectChange = true;
	}

	public Rect getFrame() {
		return mFrame;
	}

	public int getCanvas_width() {
		return canvas_width;
	}

	public void setCanvas_width(int canvas_width) {
		this.canvas_width = canvas_width;
	}

	public int getCanvas_height() {
		return canvas_height;
	}

	public void setCanvas_height(int canvas_height) {
		this.canvas_height = canvas_height;
	}

	public void setFrame(Rect frame) {
		this.mFrame = frame;
	}

	public void setOri_rectflag(boolean ori_rectflag) {
		this.ori_rectflag = ori_rectflag;
	}

	public void setWhole_rectflag(boolean whole_rectflag) {
		this.whole_rectflag = whole_rectflag;
	}

	public void setCameraManagerFrame(Rect rect) {
		CameraManager.get().setFramingRect(rect);
	}

	public Rect getCameraManagerFrame() {
		return CameraManager.get().getFramingRect();
	}

	public boolean isCanRectChange() {
		return canRectChange;
	}

	@Override
	public void onDraw(Canvas canvas) {

		// Both branches take the frame from CameraManager; the shared null check after the if/else
		// covers the ori_rectflag path.
		if (ori_rectflag) {
			mFrame = CameraManager.get().getFramingRect();
		} else {
			// 设置截屏区域大小
			mFrame = CameraManager.get().getFramingRect();
			if (mFrame == null) {
				Log.d(TAG, "frame == null. Draw nothing...");
				return;
			}
			
			//若放大扫描区域的话走这里，否则注释掉
			
			mFrame.left = activity.getWindowManager().getDefaultDisplay().getWidth() / 7;
			// The frame spans the middle five sevenths of the display width, starts at 0.9 of a
			// quarter of the height, and its bottom is half the top plus the right edge. For
			// example, 1080x1920 gives left 154, top 432, right 926 and bottom 216 + 926 = 1142.
			// The integer division by 4 happens before the multiply by 0.9.
			mFrame.top = (int) (activity.getWindowManager().getDefaultDisplay().getHeight() / 4 * 0.9);
			mFrame.right = activity.getWindowManager().getDefaultDisplay().getWidth() - activity.getWindowManager().getDefaultDisplay().getWidth() / 7;
			mFrame.bottom = mFrame.top / 2 + mFrame.right;
			
			// Writing the rect back makes CameraManager use the same region the overlay shows.
			setCameraManagerFrame(mFrame);
			invalidate();
		}

		if (mFrame == null) {
			Log.d(TAG, "frame == null. Draw nothing...");
			return;
		}
		// slideTop is set only once, so the scan line does not restart at the top on every redraw.
		if (!isFirst) {
			isFirst = true;
			slideTop = mFrame.top;
		}
		// 绘制扫描区以外区域为暗色调
		canvas_width = canvas.getWidth();
		canvas_height = canvas.getHeight();

		//绘制上方
		mPaint.setColor(maskColor);
		// The four mask rectangles tile the area outside the frame; the +1 offsets keep the
		// frame's right column and bottom row undimmed.
		canvas.drawRect(0, 0, canvas_width, mFrame.top, mPaint);
		//绘制左侧
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom + 1, mPaint);
		//绘制右侧
		canvas.drawRect(mFrame.right + 1, mFrame.top, canvas_width, mFrame.bottom + 1, mPaint);
		//绘制下方
		canvas.drawRect(0, mFrame.bottom + 1, canvas_width, canvas_height, mPaint);

		mPaint.setColor(Color.parseColor("#0c7aa8"));
		// Both branches draw the same eight corner bars; the else branch also draws the moving
		// scan line.
		if (whole_rectflag) {
			//绘制左上角短横线
			canvas.drawRect(mFrame.left, mFrame.top, mFrame.left + (ScreenRate), mFrame.top + CORNER_WIDTH, mPaint);
			//绘制左上角短竖线
			canvas.drawRect(mFrame.left, mFrame.top, mFrame.left + CORNER_WIDTH, mFrame.top + (ScreenRate), mPaint);
			//绘制右上角短横线
			canvas.drawRect(mFrame.right - (ScreenRate), mFrame.top, mFrame.right, mFrame.top + CORNER_WIDTH, mPaint);
			//绘制右上角短竖线
			canvas.drawRect(mFrame.right - CORNER_WIDTH, mFrame.top, mFrame.right, mFrame.top + (ScreenRate), mPaint);
			//绘制左下角短横线
			canvas.drawRect(mFrame.left, mFrame.bottom - CORNER_WIDTH, mFrame.left + (ScreenRate), mFrame.bottom, mPaint);
			//绘制左下角短竖线
			canvas.drawRect(mFrame.left, mFrame.bottom - (ScreenRate), mFrame.left + CORNER_WIDTH, mFrame.bottom, mPaint);
			//绘制右下角短横线
			canvas.drawRect(mFrame.right - (ScreenRate), mFrame.bottom - CORNER_WIDTH, mFrame.right, mFrame.bottom, mPaint);
			//绘制右下角短竖线
			canvas.drawRect(mFrame.right - CORNER_WIDTH, mFrame.bottom - (ScreenRate), mFrame.right, mFrame.bottom, mPaint);
		} else {
			//绘制左上角短横线
			canvas.drawRect(mFrame.left, mFrame.top, mFrame.left + (ScreenRate), mFrame.top + CORNER_WIDTH, mPaint);
			//绘制左上角短竖线
			canvas.drawRect(mFrame.left, mFrame.top, mFrame.left + CORNER_WIDTH, mFrame.top + (ScreenRate), mPaint);
			//绘制右上角短横线
			canvas.drawRect(mFrame.right - (ScreenRate), mFrame.top, mFrame.right, mFrame.top + CORNER_WIDTH, mPaint);
			//绘制右上角短竖线
			canvas.drawRect(mFrame.right - CORNER_WIDTH, mFrame.top, mFrame.right, mFrame.top + (ScreenRate), mPaint);
			//绘制左下角短横线
			canvas.drawRect(mFrame.left, mFrame.bottom - CORNER_WIDTH, mFrame.left + (ScreenRate), mFrame.bottom, mPaint);
			//绘制左下角短竖线
			canvas.drawRect(mFrame.left, mFrame.bottom - (ScreenRate), mFrame.left + CORNER_WIDTH, mFrame.bottom, mPaint);
			//绘制右下角短横线
			canvas.drawRect(mFrame.right - (ScreenRate), mFrame.bottom - CORNER_WIDTH, mFrame.right, mFrame.bottom, mPaint);
			//绘制右下角短竖线
			canvas.drawRect(mFrame.right - CORNER_WIDTH, mFrame.bottom - (ScreenRate), mFrame.right, mFrame.bottom, mPaint);

			mPaint.setColor(Color.parseColor("#aa59dad8"));
			// The line steps 5 px per draw and jumps back to the top once it reaches the bottom.
			// For a frame from 432 to 1142 that takes 142 draws, about 11 seconds at 80 ms each.
			slideTop += SPEEN_DISTANCE;
			if (slideTop >= mFrame.bottom) {
				slideTop = mFrame.top;
			}
			//绘制中间的线
			canvas.drawRect(mFrame.left + (MIDDLE_LINE_PADDING), slideTop - MIDDLE_LINE_WIDTH / 2, mFrame.right
					- (MIDDLE_LINE_PADDING), slideTop + MIDDLE_LINE_WIDTH / 2, mPaint);

		}

		// Decoder points are in preview-frame coordinates, so they are scaled into view pixels.
		// For example, a 600 px wide view frame over a 300 px wide preview frame gives scaleX 2,
		// and a point at x 50 is drawn 100 px right of mFrame.left.
		Rect previewFrame = CameraManager.get().getFramingRectInPreview();
		
		float scaleX = mFrame.width() / (float) previewFrame.width();
		float scaleY = mFrame.height() / (float) previewFrame.height();

		List<ResultPoint> currentPossible = possibleResultPoints;
		List<ResultPoint> currentLast = lastPossibleResultPoints;
		// Points are swapped, not copied: new points go to a fresh list, and this batch is drawn
		// large now and small next time. An empty batch clears the faded list, so points vanish
		// after two draws.
		if (!currentPossible.isEmpty()) {
			possibleResultPoints = new ArrayList<ResultPoint>(5);
			lastPossibleResultPoints = currentPossible;
			mPaint.setColor(resultPointColor);
			// setAlpha must come after setColor, because setColor replaces the alpha with the
			// colour's own; the next setColor restores full opacity.
			mPaint.setAlpha(CURRENT_POINT_OPACITY);
			synchronized (currentPossible) {
				for (ResultPoint point : currentPossible) {
					canvas.drawCircle(mFrame.left
							+ (int) (point.getX() * scaleX), mFrame.top
							+ (int) (point.getY() * scaleY), 6.0f, mPaint);
				}
			}
		} else {
			lastPossibleResultPoints = null;
		}
		// The previous batch is drawn at half opacity with a 3 px radius, as a fading trail.
		if (currentLast != null) {
			mPaint.setColor(resultPointColor);
			mPaint.setAlpha(CURRENT_POINT_OPACITY / 2);
			synchronized (currentLast) {
				for (ResultPoint point : currentLast) {
					canvas.drawCircle(mFrame.left
							+ (int) (point.getX() * scaleX), mFrame.top
							+ (int) (point.getY() * scaleY), 3.0f, mPaint);
				}
			}
		}

		// Request another update at the animation interval, but only
		// repaint the laser line,
		// not the entire viewfinder mask.
		postInvalidateDelayed(ANIMATION_DELAY, mFrame.left, mFrame.top, mFrame.right,
				mFrame.bottom);

	}

	/**
	 * Runs in step with onDraw by locking the list it iterates. Past 20 entries the oldest are
	 * dropped down to 10: at size 21, 21 - 10 = 11 entries are cleared.
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		List<ResultPoint> points = possibleResultPoints;
		synchronized (points) {
			points.add(point);
			int size = points.size();
			if (size > MAX_RESULT_POINTS) {
				// trim it
				points.subList(0, size - MAX_RESULT_POINTS / 2).clear();
			}
		}
	}

}
