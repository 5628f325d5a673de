/*
 * Runs on the decode thread and turns each camera preview frame it receives into a barcode result
 * using ZXing's MultiFormatReader, first rotating the frame when in portrait. Each frame decoded
 * while running sends one reply to the activity's handler. That reply is either decode_succeeded,
 * carrying the Result and a cropped greyscale bitmap, or decode_failed, which prompts the next
 * frame request. A quit message stops the handler and ends the thread's looper.
 */
package com.zalrobex.msc.capture;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.Barcode.CaptureActivity;
import com.tianya.hcode.DecoderInterface;

import java.util.Hashtable;

final class DecodeHandler extends Handler {

	private static final String TAG = DecodeHandler.class.getSimpleName();

	private final CaptureActivity mActivity;
	private boolean mRunning = true;
	private final MultiFormatReader mMultiFormatReader;
	private boolean mIsPortrait;

	DecodeHandler(CaptureActivity activity, Hashtable<DecodeHintType, Object> hints, boolean isPortrait) {
		mMultiFormatReader = new MultiFormatReader();
		mMultiFormatReader.setHints(hints);
		mActivity = activity;
		mIsPortrait = isPortrait;
	}

	@Override
	public void handleMessage(Message message) {
		Config.log(1, TAG + " handle message...");
		// After quit, frames still in the queue are dropped without any reply.
		if (!mRunning) {
			return;
		}
		switch (message.what) {
			case R.id.handler_decode:
				decode((byte[]) message.obj, message.arg1, message.arg2);
				break;
			case R.id.handler_quit:
				mRunning = false;
				// Quitting the looper lets DecodeThread.run return, which is what
				// quitSynchronously's join waits for.
				Looper.myLooper().quit();
				break;
		}
	}

	/**
	 * Decode the data within the viewfinder rectangle, and time how long it
	 * took. For efficiency, reuse the same reader objects from one decode to
	 * the next.
	 *
	 * @param data The YUV preview frame.
	 * @param width The width of the preview frame.
	 * @param height The height of the preview frame.
	 */
	private void decode(byte[] data, int width, int height) {
		long start = System.currentTimeMillis();
		Result rawResult = null;

		/* 图像需要旋转 */
		byte[] rotatedData = new byte[data.length];
		// Rotates the luminance plane 90 degrees clockwise, so pixel (x, y) lands at row x, column
		// height-1-y of an image height pixels wide. For width 4 and height 2, pixel (1, 0) goes
		// to index 1*2+2-0-1 = 3. Only the first width*height bytes are filled.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++)
				rotatedData[x * height + height - y - 1] = data[x + y * width];
		}
		byte[] temp;
		if (mIsPortrait) {
			temp = rotatedData;
		} else {
			temp = data;
		}

		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(temp, width, height, mIsPortrait);

		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			rawResult = mMultiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			// continue...

		} catch (Exception e) {
		} finally {
			// Resetting after every attempt, whether it found a code or not, clears the reader's
			// state so it can be reused for the next frame.
			mMultiFormatReader.reset();
		}

		if (null == rawResult) {
			DecoderInterface decode = GVariables.getInstance().gHCode;
		}
		if (rawResult != null) {
			long end = System.currentTimeMillis();
			Config.log(1, TAG + " Found barcode in " + (end - start) + " ms");
			Message message = Message.obtain(mActivity.getHandler(), R.id.handler_decode_succeeded, rawResult);
			Bundle bundle = new Bundle();
			bundle.putParcelable(DecodeThread.BARCODE_BITMAP, source.renderCroppedGreyscaleBitmap());
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message message = Message.obtain(mActivity.getHandler(), R.id.handler_decode_failed);
			message.sendToTarget();
		}
	}

}
