package com.zalrobex.msc;

import static com.zalrobex.kankanba.AppTestSupport.createSurfaces;
import static com.zalrobex.kankanba.AppTestSupport.freshBackend;
import static com.zalrobex.kankanba.AppTestSupport.startMainService;
import static com.zalrobex.kankanba.AppTestSupport.waitForStarted;
import static com.zalrobex.kankanba.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.provider.ScanAnnalManager;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.Barcode.CaptureBarcodeActivity;
import com.zalrobex.msc.Barcode.CompareActivity;
import com.zalrobex.msc.Barcode.Y_Capture2dBarcodeActivity;
import com.zalrobex.msc.capture.DecodeResultActivity;
import com.zalrobex.msc.capture.HandInputActivity;
import com.zalrobex.msc.capture.ProductResultActivity;
import com.zalrobex.msc.capture.SubmitResultActivity;
import com.zalrobex.msc.main.ResActivity;
import com.zalrobex.msc.main.TloginActivity;
import com.zalrobex.standin.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ScanningTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = freshBackend();
        GVariables.getInstance().timetout = "99999";
    }

    /** A camera frame (Y plane of 640×480 NV21) showing the code in its middle. */
    private static byte[] frame(String text, BarcodeFormat format) throws Exception {
        int w = 640;
        int h = 480;
        BitMatrix m = new MultiFormatWriter().encode(text, format, format == BarcodeFormat.QR_CODE ? 200 : 300, 120);
        byte[] yuv = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(yuv, (byte) 255);
        int left = (w - m.getWidth()) / 2;
        int top = (h - m.getHeight()) / 2;
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                yuv[(top + y) * w + left + x] = m.get(x, y) ? 0 : (byte) 255;
            }
        }
        return yuv;
    }

    /** Shows frames on the camera until the scanner has used one (it asks for the next itself). */
    private static void show(byte[] frame) throws Exception {
        Field f = CameraManager.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(CameraManager.get());
        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(640, 480);
        camera.setParameters(p);
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        createSurfaces(activity.getWindow().getDecorView());
        return activity;
    }

    private static Intent from(Intent started) {
        return new Intent(started);
    }

    @Test
    public void aCodeOnTheCameraIsCheckedAndScanningGoesOnAfterAShortOne() throws Exception {
        Y_Capture2dBarcodeActivity scanner = open(Y_Capture2dBarcodeActivity.class, new Intent());
        show(frame("12345", BarcodeFormat.QR_CODE));
        waitUntil(() -> "无效二维码".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        show(frame("1234567890123456", BarcodeFormat.QR_CODE));
        Intent decode = waitForStarted(DecodeResultActivity.class);
        assertEquals("1234567890123456", decode.getStringExtra("result"));

        Robolectric.buildActivity(DecodeResultActivity.class, from(decode)).setup();
        Intent res = waitForStarted(ResActivity.class);
        ResActivity result = Robolectric.buildActivity(ResActivity.class, from(res)).setup().get();
        String verdict = ((TextView) result.findViewById(R.id.res_tv)).getText().toString();
        assertTrue(verdict, verdict.contains("正品") && verdict.contains("1次"));
        assertEquals(1, backend.queries("1234567890123456"));
    }
}
