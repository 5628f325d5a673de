/*
 * Owns the background thread on which decoding runs. run prepares a looper, creates the
 * DecodeHandler on it and then loops, while getHandler lets other threads block until that handler
 * exists. The hints set up here fix the character set to ISO-8859-1 and route found result points
 * to the supplied callback.
 */
package com.zalrobex.msc.capture;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;
import com.zalrobex.common.base.Config;
import com.zalrobex.msc.Barcode.CaptureActivity;

import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 *
 */
final class DecodeThread extends Thread {

    public static final String BARCODE_BITMAP = "barcode_bitmap";

    private final CaptureActivity mActivity;
    private final Hashtable<DecodeHintType, Object> mHints;
    private Handler mHandler;
    private final CountDownLatch mHandlerInitLatch;
    private boolean mIsPortrait;

    DecodeThread(CaptureActivity activity, ResultPointCallback resultPointCallback, boolean isPortrait) {
        mActivity = activity;
        mHandlerInitLatch = new CountDownLatch(1);
        mIsPortrait = isPortrait;
        mHints = new Hashtable<DecodeHintType, Object>(3);
        mHints.put(DecodeHintType.CHARACTER_SET, "ISO-8859-1");
        mHints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    Handler getHandler() {
        try {
            // Blocks the caller until run has created the handler; if the wait is interrupted
            // first, this can return null.
            mHandlerInitLatch.await();
        } catch (InterruptedException ie) {
            // continue
        }
        return mHandler;
    }

    @Override
    public void run() {
        Looper.prepare();
        mHandler = new DecodeHandler(mActivity, mHints, mIsPortrait);
        mHandlerInitLatch.countDown();
        Config.log(1, "DecodeThread looper start looping...");
        Looper.loop();
    }

}
