/*
 * Shared camera and surface lifecycle for scanning screens. The subclass's initCamera starts the
 * camera only once the preview SurfaceView has a surface, either right away in onResume or later
 * from surfaceCreated. onPause stops the decode handler and closes CameraManager's driver.
 * Subclasses receive decoded results in handleDecode. mHandler is never assigned in this class,
 * and the helpers here use it only when it is non-null.
 */
package com.zalrobex.msc.Barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.camera.CameraManager;
import com.zalrobex.common.base.BaseActivity;
import com.zalrobex.common.utils.BeepManager;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.capture.CaptureActivityHandler;

import java.io.UnsupportedEncodingException;

/**
 * 三个扫码界面的基类：预览画面就绪时打开相机 (initCamera)，离开时关闭；
 * 解码结果交给 handleDecode，之后稍候继续扫描。
 */
public abstract class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    /** 显示解码结果后，继续扫描前的停顿 */
    private static final long RESTART_DELAY_MS = 1500L;

    protected ViewfinderView2dBarcode mViewfinderView;
    protected Activity mActivity;
    /**
     * Cleared in onPause; drawResultPoints and the timeout dialog send it messages only while it
     * is non-null.
     */
    protected CaptureActivityHandler mHandler;
    protected BeepManager mBeepManager;
    /**
     * Kept in step with the requested flash state by switchLight.
     */
    protected boolean mIsLightOpen;
    /**
     * True from surfaceCreated until surfaceDestroyed; tells onResume whether the camera can be
     * started at once.
     */
    private boolean mHasSurface;

    public abstract void handleDecode(Result result, Bitmap barcode) throws UnsupportedEncodingException;

    /**
     * Called with the preview view's holder, either from onResume when a surface already exists or
     * from surfaceCreated when one arrives.
     */
    public abstract void initCamera(SurfaceHolder surfaceHolder);

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // After a pause the surface may still exist, in which case no surfaceCreated will come, so
        // the camera is started here.
        if (mHasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // With mHandler null, the delayed restart and the timeout dialog's button do nothing after
        // the screen has left.
        if (mHandler != null) {
            mHandler.quitSynchronously();
            mHandler = null;
        }
        CameraManager.get().closeDriver();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag keeps a second callback from starting the camera twice.
        if (!mHasSurface) {
            mHasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    public ViewfinderView2dBarcode getViewfinderView() {
        return mViewfinderView;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * 开关闪光灯，并记住选择
     */
    protected void switchLight(Button button, boolean open) {
        if (open) {
            CameraManager.get().openflash();
        } else {
            CameraManager.get().closeflash();
        }
        mIsLightOpen = open;
        button.setText(open ? R.string.camera_light_close : R.string.camera_light_open);
        // Saved under preferences_light_open in the default shared preferences; commit writes
        // synchronously.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("preferences_light_open", open).commit();
    }

    /**
     * 在解码图上画出识别点，稍候继续扫描 (界面离开时扫描随之停止)
     */
    protected void drawResultPoints(Bitmap barcode, Result rawResult) {
        ResultPoint[] points = rawResult.getResultPoints();
        // A Canvas cannot wrap an immutable bitmap, so drawing needs a mutable one. Otherwise the
        // points are skipped, but the restart is still scheduled.
        if (barcode != null && barcode.isMutable() && points != null) {
            Canvas canvas = new Canvas(barcode);
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.result_points));
            paint.setStrokeWidth(4.0f);
            for (ResultPoint point : points) {
                canvas.drawPoint(point.getX(), point.getY(), paint);
            }
        }
        if (mHandler != null) {
            // After RESTART_DELAY_MS (1.5 s) the handler gets handler_restart_preview; once
            // onPause has nulled mHandler, no restart is queued.
            mHandler.sendEmptyMessageDelayed(R.id.handler_restart_preview, RESTART_DELAY_MS);
        }
    }

    /**
     * 相机打不开时提示并退出
     */
    protected void displayFrameworkBugMessageAndExit() {
        // Both the OK button and cancelling the dialog with back close the screen, so no path
        // leaves the user on a screen without a camera.
        DialogInterface.OnClickListener finish = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        };
        new AlertDialog.Builder(this).setTitle(R.string.app_name)
                .setMessage(R.string.msg_camera_framework_bug)
                .setPositiveButton(R.string.button_ok, finish)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }).show();
    }

    /**
     * 扫描超时：提示，选择继续则重新计时扫描
     */
    public void scanTimeOut() {
        // Not cancelable, so the dialog closes only through its button, which asks the handler, if
        // there is one, to restart the timed scan.
        new AlertDialog.Builder(this).setTitle(R.string.scantime_dialog_title)
                .setMessage(R.string.scantime_unable_to_decode)
                .setPositiveButton(R.string.scantime_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(R.id.handler_restart_scan_timeout);
                        }
                    }
                }).setCancelable(false).show();
    }
}
