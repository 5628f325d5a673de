/*
 * Stand-in for the zxing Android client's camera classes (com.google.zxing.camera), which no
 * registry serves: the camera driver the scanners call, over android.hardware.Camera.
 */
package com.google.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

public final class CameraManager {

    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;
    private static CameraManager sCameraManager;

    private final Context mContext;
    private Camera mCamera;
    private boolean mPortrait;
    private boolean mPreviewing;
    private Rect mFramingRect;

    private CameraManager(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        if (sCameraManager == null) {
            sCameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return sCameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        open(holder, false);
    }

    public void openDriverPortrait(SurfaceHolder holder) throws IOException {
        open(holder, true);
    }

    private void open(SurfaceHolder holder, boolean portrait) throws IOException {
        if (mCamera == null) {
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new IOException("no camera");
            }
        }
        mPortrait = portrait;
        // Only the preview display and, in portrait, a 90-degree turn are set; the zxing client's
        // driver also sets the camera's parameters, choosing a preview size close to the screen's,
        // so here frames keep the camera's default preview size.
        mCamera.setPreviewDisplay(holder);
        if (portrait) {
            mCamera.setDisplayOrientation(90);
        }
    }

    public void closeDriver() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
            mPreviewing = false;
        }
    }

    public void startPreview() {
        if (mCamera != null && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    public void stopPreview() {
        if (mCamera != null && mPreviewing) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mPreviewing = false;
        }
    }

    /** The next preview frame goes to the handler as what, with obj = YUV data, arg1/arg2 = size. */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (mCamera == null || !mPreviewing) {
            return;
        }
        mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                if (handler != null) {
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            }
        });
    }

    /** After each focus the handler gets what again, a little later. */
    public void requestAutoFocus(final Handler handler, final int what) {
        if (mCamera == null || !mPreviewing) {
            return;
        }
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (handler != null) {
                    handler.sendMessageDelayed(handler.obtainMessage(what, success), AUTO_FOCUS_INTERVAL_MS);
                }
            }
        });
    }

    public void openflash() {
        setFlash(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeflash() {
        setFlash(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlash(String mode) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }

    public void setFramingRect(Rect rect) {
        mFramingRect = rect;
    }

    /** The scan frame on the screen: the one the viewfinder set, else the default. */
    public Rect getFramingRect() {
        return mFramingRect != null ? mFramingRect : getFramingRect_Ori();
    }

    /** The default scan frame: a centred square of 5/8 of the screen's shorter side. */
    public Rect getFramingRect_Ori() {
        Point screen = screenSize();
        // The zxing client sizes its frame as three quarters of each screen side, held between
        // fixed minimum and maximum sizes, not as this square; a 1080x1920 screen gives a
        // 675-pixel side here (1080 * 5 / 8).
        int side = Math.min(screen.x, screen.y) * 5 / 8;
        int left = (screen.x - side) / 2;
        int top = (screen.y - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /** The scan frame in the coordinates of the (rotated, when portrait) preview frame. */
    public Rect getFramingRectInPreview() {
        Rect rect = new Rect(getFramingRect());
        Point screen = screenSize();
        Point preview = previewSize();
        rect.left = rect.left * preview.x / screen.x;
        rect.right = rect.right * preview.x / screen.x;
        rect.top = rect.top * preview.y / screen.y;
        rect.bottom = rect.bottom * preview.y / screen.y;
        return rect;
    }

    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height, boolean portrait) {
        int dataWidth = portrait ? height : width;
        int dataHeight = portrait ? width : height;
        Rect rect = getFramingRectInPreview();
        if (!rect.intersect(0, 0, dataWidth, dataHeight)) {
            rect.set(0, 0, dataWidth, dataHeight);
        }
        return new PlanarYUVLuminanceSource(data, dataWidth, dataHeight, rect.left, rect.top,
                rect.width(), rect.height());
    }

    private Point screenSize() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        return new Point(Math.max(1, dm.widthPixels), Math.max(1, dm.heightPixels));
    }

    private Point previewSize() {
        Camera.Size size = mCamera == null ? null : mCamera.getParameters().getPreviewSize();
        Point screen = screenSize();
        if (size == null) {
            return screen;
        }
        return mPortrait ? new Point(size.height, size.width) : new Point(size.width, size.height);
    }
}
