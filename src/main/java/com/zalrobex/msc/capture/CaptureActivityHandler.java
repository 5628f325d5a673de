/*
 * Runs on the UI thread as the controller of a barcode scan. It starts a DecodeThread, asks the
 * camera for preview frames that go to that thread's handler, and reacts to the decode success or
 * failure messages that come back. A small state machine tracks whether it is previewing, has a
 * result or is shut down. Repeated auto-focus messages double as a clock that ends the scan after
 * a configured number of seconds. Preview restarts and timeout resets arrive as messages, and
 * quitSynchronously stops the camera and the decode thread.
 */
package com.zalrobex.msc.capture;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.Barcode.CaptureActivity;

import java.io.UnsupportedEncodingException;

public final class CaptureActivityHandler extends Handler {

    private static final String TAG = CaptureActivityHandler.class.getSimpleName();

    private final CaptureActivity mActivity;
    private final DecodeThread mDecodeThread;
    private State mState;
    /**
     * Set once a scan times out. While it is set, decode results are ignored and no further focus
     * requests are made, until a restart_scan_timeout message clears it.
     */
    private boolean mIsSanTimeout;
    private long mScanBeginTime;
    private long mScanTimeout;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    public CaptureActivityHandler(CaptureActivity activity, boolean isPortrait) {
        GVariables.getInstance().qryReqType = "0";
        String timetout = GVariables.getInstance().timetout;
        // The global timeout string holds seconds, so "30" gives 30000 ms. A non-numeric string
        // makes Integer.valueOf throw, and construction fails.
        mScanTimeout = Integer.valueOf(timetout) * 1000L;
        mActivity = activity;
        mDecodeThread = new DecodeThread(activity, new ViewfinderResultPointCallback(activity.getViewfinderView()), isPortrait);
        mDecodeThread.start();
        // SUCCESS is needed here because restartPreviewAndDecode only acts in that state.
        mState = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case R.id.handler_auto_focus: {
                // Each auto-focus callback requests the next one, so this branch runs periodically
                // while previewing and is where the timeout is checked. With a 30000 ms timeout,
                // the first callback more than 30 s after mScanBeginTime reports the timeout once
                // and stops the focus cycle.
                if (mState == State.PREVIEW) {
                    long current = System.currentTimeMillis();
                    if (!mIsSanTimeout && (current - mScanBeginTime) > mScanTimeout) {
                        Log.d(TAG, "scan time out");
                        mActivity.scanTimeOut();
                        mIsSanTimeout = true;
                    }
                    if (!mIsSanTimeout) {
                        CameraManager.get().requestAutoFocus(this, R.id.handler_auto_focus);
                    }
                }
                break;
            }
            case R.id.handler_decode_failed:
                // We're decoding as fast as possible, so when one decode fails,
                // start another.
                if (!mIsSanTimeout) {
                    Config.log(1, "Decode failed.");
                    mState = State.PREVIEW;
                    CameraManager.get().requestPreviewFrame(mDecodeThread.getHandler(), R.id.handler_decode);
                }
                break;
            case R.id.handler_decode_succeeded:
                if (!mIsSanTimeout) {
                    Config.log(1, "Got decode succeeded message");
                    mState = State.SUCCESS;
                    Bundle bundle = message.getData();
                    // The cropped greyscale bitmap is optional; a message without data passes null
                    // to the activity.
                    Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(DecodeThread.BARCODE_BITMAP);
                    Log.d(TAG, ((Result) message.obj).getBarcodeFormat().toString());
                    try {
                        mActivity.handleDecode((Result) message.obj, barcode);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                break;
            case R.id.handler_restart_preview:
                Config.log(1, "Got restart preview message");
                restartPreviewAndDecode();
                break;
            // Clears the timeout and restarts the clock, then resumes both the focus cycle and
            // frame requests without touching mState.
            case R.id.handler_restart_scan_timeout:
                mIsSanTimeout = false;
                mScanBeginTime = System.currentTimeMillis();
                CameraManager.get().requestAutoFocus(this, R.id.handler_auto_focus);
                CameraManager.get().requestPreviewFrame(mDecodeThread.getHandler(), R.id.handler_decode);
                break;
            default:
                Log.e(TAG, "Unknown message. " + message.what);
                break;
        }

    }

    public void quitSynchronously() {
        // DONE stops the focus cycle, which only continues in PREVIEW, and blocks
        // restartPreviewAndDecode, which only acts in SUCCESS.
        mState = State.DONE;
        CameraManager.get().stopPreview();
        Message quit = Message.obtain(mDecodeThread.getHandler(), R.id.handler_quit);
        quit.sendToTarget();
        try {
            // Waits for the decode thread's looper to quit so that no decode is still running
            // after this returns; an interrupt just ends the wait early.
            mDecodeThread.join();
        } catch (InterruptedException e) {
            // continue
        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages(R.id.handler_decode_succeeded);
        // The decode thread may have posted results before it quit; removing them keeps them from
        // reaching the activity.
        removeMessages(R.id.handler_decode_failed);
    }

    private void restartPreviewAndDecode() {
        // Acting only after a success, or at construction, keeps a restart during an ongoing
        // preview from doubling the frame and focus requests.
        if (mState == State.SUCCESS) {
            mScanBeginTime = System.currentTimeMillis();
            mIsSanTimeout = false;
            mState = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(mDecodeThread.getHandler(), R.id.handler_decode);
            CameraManager.get().requestAutoFocus(this, R.id.handler_auto_focus);
        }
    }

}
