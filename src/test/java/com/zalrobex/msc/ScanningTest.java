/*
 * Drives the app's scanning paths under Robolectric against a fresh backend, following codes from
 * camera frames, gallery pictures and typed input through the screens they start. Each test
 * asserts intent extras, shown text, toasts and what the backend recorded. The helpers build the
 * inputs: frame draws a code into a white Y plane that show hands to the scanner's preview
 * callback, picture writes a PNG that pick delivers through the media provider, and typed fills
 * the hand-input screen. Robolectric records started activities without launching them, so each
 * test builds the next screen itself from the intent that waitForStarted returns.
 */
package com.zalrobex.msc;

import static com.zalrobex.kankanba.AppTestSupport.createSurfaces;
import static com.zalrobex.kankanba.AppTestSupport.freshBackend;
import static com.zalrobex.kankanba.AppTestSupport.signedIn;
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
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.zalrobex.common.struc.Product;
import com.zalrobex.common.struc.Searchdata;
import com.zalrobex.msc.Barcode.SearchMsgActivity;
import com.zalrobex.msc.Barcode.SearchTextActivity;
import com.zalrobex.msc.capture.ImgDecodeAcitvity;
import com.zalrobex.msc.capture.SelectImageActivity;
import com.zalrobex.msc.capture.UpdateProductActivity;
import com.zalrobex.msc.main.CouponWebViewActivity;
import com.zalrobex.msc.main.ResWebViewActivity;
import com.zalrobex.msc.money.MoneyInfoActivity;
import com.zalrobex.start.PickedImages;

import org.robolectric.shadows.ShadowContentResolver;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;


@RunWith(RobolectricTestRunner.class)
public class ScanningTest {

    /**
     * Each test gets its own backend from freshBackend. Tests read its query counts, reports,
     * product edits, received coupons, points and links to check what the app sent.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = freshBackend();
        // GVariables.getInstance() holds app-wide values, so this one is set again before every
        // test to keep the tests from depending on each other's order.
        GVariables.getInstance().timetout = "99999";
    }

    /** A camera frame (Y plane of 640×480 NV21) showing the code in its middle. */
    private static byte[] frame(String text, BarcodeFormat format) throws Exception {
        // These dimensions must match the preview size that show sets, or the scanner would read
        // the bytes with the wrong row width.
        int w = 640;
        int h = 480;
        // QR codes get a 200-pixel-wide area and other formats 300, so an EAN-13's bars have room
        // to come out wider than one pixel each.
        BitMatrix m = new MultiFormatWriter().encode(text, format, format == BarcodeFormat.QR_CODE ? 200 : 300, 120);
        // NV21 stores a full Y plane of w*h bytes followed by half as many chroma bytes:
        // 640*480*3/2 = 460800 in total.
        byte[] yuv = new byte[w * h * 3 / 2];
        // The whole buffer starts white, so only the code's dark modules are written below.
        java.util.Arrays.fill(yuv, (byte) 255);
        // Centres the code: for a 300 by 120 matrix, left = (640-300)/2 = 170 and top =
        // (480-120)/2 = 180.
        int left = (w - m.getWidth()) / 2;
        int top = (h - m.getHeight()) / 2;
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // The Y plane is row-major, so pixel (left+x, top+y) sits at (top+y)*w + left + x.
                // Set modules become 0 (black) and the rest 255.
                yuv[(top + y) * w + left + x] = m.get(x, y) ? 0 : (byte) 255;
            }
        }
        return yuv;
    }

    /** Shows frames on the camera until the scanner has used one (it asks for the next itself). */
    private static void show(byte[] frame) throws Exception {
        // The test has no handle on the camera that the scanner opened, so it reads
        // CameraManager's private mCamera by reflection.
        Field f = CameraManager.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(CameraManager.get());
        Camera.Parameters p = camera.getParameters();
        // Sets the preview size to the 640x480 that frame used, so the callback interprets the
        // bytes with the dimensions they were built with.
        p.setPreviewSize(640, 480);
        camera.setParameters(p);
        // Hands the bytes to the preview callback that the scanner registered on this camera.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the activity through create, start and resume, so its views exist when the
        // test looks them up.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Creates the surfaces of the screen's whole view tree, as a device would once the window
        // is shown.
        createSurfaces(activity.getWindow().getDecorView());
        return activity;
    }

    private static Intent from(Intent started) {
        // Builds the next screen from a copy of the recorded intent rather than the recorded
        // instance itself.
        return new Intent(started);
    }

    @Test
    public void aCodeOnTheCameraIsCheckedAndScanningGoesOnAfterAShortOne() throws Exception {
        // A 5-character QR code is rejected with a toast. After two seconds of looper time, a
        // 16-digit code on the same scanner is accepted and sent on to DecodeResultActivity.
        Y_Capture2dBarcodeActivity scanner = open(Y_Capture2dBarcodeActivity.class, new Intent());
        show(frame("12345", BarcodeFormat.QR_CODE));
        waitUntil(() -> "无效二维码".equals(ShadowToast.getTextOfLatestToast()));
        // Advances the main looper's clock by 2 s, so anything the scanner posted with a delay
        // after the rejected code runs before the next frame.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        show(frame("1234567890123456", BarcodeFormat.QR_CODE));
        Intent decode = waitForStarted(DecodeResultActivity.class);
        assertEquals("1234567890123456", decode.getStringExtra("result"));

        // DecodeResultActivity asks the backend about the code and then starts ResActivity with
        // the verdict.
        Robolectric.buildActivity(DecodeResultActivity.class, from(decode)).setup();
        Intent res = waitForStarted(ResActivity.class);
        ResActivity result = Robolectric.buildActivity(ResActivity.class, from(res)).setup().get();
        String verdict = ((TextView) result.findViewById(R.id.res_tv)).getText().toString();
        // The verdict text is the assertion's message, so a failure shows what the screen actually
        // said.
        assertTrue(verdict, verdict.contains("正品") && verdict.contains("1次"));
        // The backend counts queries per code, and exactly one arrived for the accepted code.
        assertEquals(1, backend.queries("1234567890123456"));
    }

    @Test
    public void anExpiredSessionLeadsToTheLoginScreen() throws Exception {
        // The backend has no session under this id, so the decode request fails as an expired
        // session.
        GVariables.getInstance().setSessionId("expired");
        Intent intent = new Intent().putExtra("result", "1234567890123456").putExtra("format", "QR_CODE")
                .putExtra("type", "1");
        Robolectric.buildActivity(DecodeResultActivity.class, intent).setup();
        // The app shows an AlertDialog, and its positive button leads to the login screen.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForStarted(TloginActivity.class);
        // the scan request's session id stays out of the device log
        assertTrue(org.robolectric.shadows.ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("\"expired\"")));
    }

    @Test
    public void aBarcodeOnTheOtherScannerFindsTheProduct() throws Exception {
        // CaptureBarcodeActivity is the other scanner. A one-dimensional EAN-13 code goes through
        // the same DecodeResultActivity and ResActivity chain.
        open(CaptureBarcodeActivity.class, new Intent());
        show(frame("6901234567892", BarcodeFormat.EAN_13));
        Intent decode = waitForStarted(DecodeResultActivity.class);
        // The format extra carries the BarcodeFormat's name.
        assertEquals("EAN_13", decode.getStringExtra("format"));
        Robolectric.buildActivity(DecodeResultActivity.class, from(decode)).setup();
        ResActivity result = Robolectric.buildActivity(ResActivity.class, from(waitForStarted(ResActivity.class)))
                .setup().get();
        assertEquals("产品名称：龙井茶", ((TextView) result.findViewById(R.id.res_prodName)).getText().toString());
        assertTrue(((TextView) result.findViewById(R.id.res_tv)).getText().toString().contains("正品"));
    }

    private static File picture(String code, BarcodeFormat format) throws Exception {
        // Draws a 600x400 white picture with the code placed at (50, 50). A QR code is 300 wide
        // and other formats 500, so 50+500 = 550 and 50+300 = 350 stay inside the picture.
        BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 600, 400);
        // A null code leaves the picture blank, which covers the case where no code is found.
        if (code != null) {
            BitMatrix m = new MultiFormatWriter().encode(code, format, format == BarcodeFormat.QR_CODE ? 300 : 500, 300);
            g.setColor(java.awt.Color.BLACK);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    if (m.get(x, y)) {
                        g.fillRect(50 + x, 50 + y, 1, 1);
                    }
                }
            }
        }
        // The decoder reads the picture from this temporary PNG by its path.
        File file = File.createTempFile("picked", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    private static ImgDecodeAcitvity pick(File file) throws Exception {
        // Registers PickedImages under the "media" authority, so the content URI below resolves to
        // a cursor whose _data column is this file's path.
        ShadowContentResolver.registerProviderInternal("media", new PickedImages());
        PickedImages.path = file.getAbsolutePath();
        SelectImageActivity select = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
        // SelectImageActivity starts the gallery for a result, and this takes that request from
        // the shadow.
        Intent picker = shadowOf(select).getNextStartedActivityForResult().intent;
        // Answers the gallery request with a picked image's content URI, as the gallery would.
        shadowOf(select).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The picked picture is handled by ImgDecodeAcitvity, which the test builds from the
        // intent that SelectImageActivity started.
        return Robolectric.buildActivity(ImgDecodeAcitvity.class, from(waitForStarted(ImgDecodeAcitvity.class)))
                .setup().get();
    }

    @Test
    public void aPictureFromTheGalleryIsDecodedOrSaysItHasNoCode() throws Exception {
        // A QR picture decodes straight to DecodeResultActivity. A CODE_128 picture that encodes a
        // check address first shows the code and submits it on the button. A blank picture leaves
        // a tip saying nothing could be parsed.
        pick(picture("1234567890123456", BarcodeFormat.QR_CODE));
        Intent decode = waitForStarted(DecodeResultActivity.class);
        assertEquals("1234567890123456", decode.getStringExtra("result"));

        // a bar code with the check address shows its code, and the button submits it
        pick(picture("http://m.code-check.example/12345678", BarcodeFormat.CODE_128));
        ImgDecodeAcitvity shown = Robolectric.buildActivity(ImgDecodeAcitvity.class,
                from(waitForStarted(ImgDecodeAcitvity.class))).setup().get();
        // The button with the id pic_decode_cancel_btn is the one that submits the shown code.
        shown.findViewById(R.id.pic_decode_cancel_btn).performClick();
        // Only the number at the end of the encoded address is passed on as the result.
        assertEquals("12345678", waitForStarted(DecodeResultActivity.class).getStringExtra("result"));

        ImgDecodeAcitvity none = pick(picture(null, null));
        TextView tip = none.findViewById(R.id.img_decode_tipview);
        // Decoding finishes asynchronously, so the test waits until the tip shows the parse-failed
        // string.
        waitUntil(() -> tip.getText().toString().equals(none.getString(R.string.parse_failed_check_pic)));
    }

    private static HandInputActivity typed(String code) {
        // Fills the hand-input field and presses its confirm button, leaving the result to
        // whatever screen the input starts.
        HandInputActivity input = Robolectric.buildActivity(HandInputActivity.class).setup().get();
        ((EditText) input.findViewById(R.id.handwttxt)).setText(code);
        input.findViewById(R.id.handwt_qd).performClick();
        return input;
    }

    @Test
    public void aTypedCodeIsLookedUpAsAProductOrCheckedAsAnAntiCounterfeitCode() throws Exception {
        startMainService();
        // An empty input is refused with a toast that asks for the code number.
        typed("");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.input_code_numebr),
                ShadowToast.getTextOfLatestToast());

        // A 13-digit code is looked up as a product and opens ProductResultActivity.
        typed("6901234567892");
        ProductResultActivity product = Robolectric.buildActivity(ProductResultActivity.class,
                from(waitForStarted(ProductResultActivity.class))).setup().get();
        TextView item = product.findViewById(R.id.itemname);
        // The product name fills in once the backend has answered.
        waitUntil(() -> item.getText().toString().contains("龙井茶"));
        // The scan history now holds one record of the commodity-info type.
        assertEquals(1, ScanAnnalManager.getScanAnnalTypeCount(product, Config.BARKEY_COMMODITY_INFO));

        // A 16-digit code is checked as an anti-counterfeit code. The Searchdata in the intent
        // carries the backend's state, and the history gains one record of that type.
        typed("1234567890123456");
        Intent verdict = waitForStarted(SubmitResultActivity.class);
        assertEquals("1", ((Searchdata) verdict.getSerializableExtra("sd")).getState());
        assertEquals(1, ScanAnnalManager.getScanAnnalTypeCount(product, Config.BARKEY_ANTI_COUNTERFEIT));
        // Opening the result screen sends a report, which the backend stores as a string starting
        // with the code and "|".
        Robolectric.buildActivity(SubmitResultActivity.class, from(verdict)).setup();
        waitUntil(() -> backend.reports.size() == 1);
        assertTrue(backend.reports.get(0).startsWith("1234567890123456|"));
    }

    @Test
    public void aCorrectionIsSavedAndAFailureShownAsOne() throws Exception {
        startMainService();
        // The same intent, with an empty Product, serves both update screens.
        Intent intent = new Intent().putExtra("result", "6901234567892").putExtra("product", new Product());
        UpdateProductActivity update = Robolectric.buildActivity(UpdateProductActivity.class, intent).setup().get();
        ((EditText) update.findViewById(R.id.itemname)).setText("明前龙井");
        ((EditText) update.findViewById(R.id.up_content)).setText("名称有误");
        // With a name and a reason filled in, submitting saves the edit and returns to
        // ProductResultActivity. The backend keeps the new name at index 2 of the code's entry.
        update.findViewById(R.id.upbt).performClick();
        waitForStarted(ProductResultActivity.class);
        assertEquals("明前龙井", backend.eans.get("6901234567892")[2]);

        // Here the name is left empty and only the reason is filled in, and the submit ends in the
        // failure toast.
        UpdateProductActivity empty = Robolectric.buildActivity(UpdateProductActivity.class, intent).setup().get();
        ((EditText) empty.findViewById(R.id.up_content)).setText("名称有误");
        empty.findViewById(R.id.upbt).performClick();
        waitUntil(() -> empty.getString(R.string.commodity_amend_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aComparisonLoadsTheServersPageAndAFailedWebResultShowsTheErrorPanel() throws Exception {
        // CompareActivity loads a page whose address is built from the code passed in.
        CompareActivity compare = Robolectric.buildActivity(CompareActivity.class,
                new Intent().putExtra("code", "6901234567892")).setup().get();
        WebView web = compare.findViewById(R.id.webview);
        waitUntil(() -> "http://m.scan.example/compare/6901234567892".equals(shadowOf(web).getLastLoadedUrl()));

        // A workstate of 2 shows the errtext panel, while a workstate of 1 with an http extra
        // keeps it hidden.
        ResWebViewActivity failed = Robolectric.buildActivity(ResWebViewActivity.class,
                new Intent().putExtra("workstate", 2)).setup().get();
        assertEquals(View.VISIBLE, failed.findViewById(R.id.errtext).getVisibility());
        ResWebViewActivity page = Robolectric.buildActivity(ResWebViewActivity.class,
                new Intent().putExtra("workstate", 1).putExtra("http", "http://m.scan.example/x")).setup().get();
        assertEquals(View.GONE, page.findViewById(R.id.errtext).getVisibility());
    }

    @Test
    public void aCouponWaitsForTheLoginAndIsThenReceived() throws Exception {
        // A code result that has a coupon. With no session, tapping the coupon row opens the login
        // screen and stores the coupon page in GVariables.
        Intent intent = new Intent().putExtra("type", "1").putExtra("workstate", 0).putExtra("code", "6543210987654321")
                .putExtra("hasCoupon", true).putExtra("CouponsUrl", "http://m.scan.example/coupon/page/C100");
        ResActivity res = Robolectric.buildActivity(ResActivity.class, intent).setup().get();
        res.findViewById(R.id.rl_coupon).performClick();
        waitForStarted(TloginActivity.class);
        assertEquals("http://m.scan.example/coupon/page/C100", GVariables.getInstance().getCouponUrl());

        // Registers a user with a session, then repeats the tap. This time the coupon page opens
        // and the backend records the user and coupon id as received.
        backend.addUser("13800138000", "secret", "小明");
        backend.sessions.put("s1", "13800138000");
        GVariables.getInstance().setSessionId("s1");
        GVariables.getInstance().setCouponId("C100");
        Robolectric.buildActivity(ResActivity.class, intent).setup().get().findViewById(R.id.rl_coupon).performClick();
        waitForStarted(CouponWebViewActivity.class);
        waitUntil(() -> backend.received.size() == 1);
        assertTrue(backend.received.get(0).startsWith("13800138000|C100"));
    }

    @Test
    public void theSearchHelpersOpenTheSearchesTheyBuild() throws Exception {
        Intent msg = new Intent().putExtra("result", "6901234567892")
                .putExtra("arrn", new String[]{"浏览网页"}).putExtra("arrd", new String[]{"www.example.org"});
        SearchMsgActivity search = Robolectric.buildActivity(SearchMsgActivity.class, msg).setup().get();
        search.findViewById(R.id.searcht).performClick();
        assertEquals("http://www.example.org", shadowOf(search).getNextStartedActivity().getDataString());

        SearchTextActivity text = Robolectric.buildActivity(SearchTextActivity.class,
                new Intent().putExtra("result", "6901234567892")).setup().get();
        text.findViewById(R.id.searcht).performClick();
        assertTrue(shadowOf(text).getNextStartedActivity().getDataString().contains("6901234567892"));
    }

    @Test
    public void aGenuineCodesFirstQueryCreditsItsOwnBrandWhoseCoinsOpen() throws Exception {
        // A signed-in user types a code of brand "2", and the Searchdata carries that brand's id
        // and service number.
        signedIn(backend);
        startMainService();
        typed("6543210987654321");
        Searchdata milk = (Searchdata) waitForStarted(SubmitResultActivity.class).getSerializableExtra("sd");
        assertEquals("2", milk.getCid());
        assertEquals("4000000002", milk.getCopTelService());
        // The first query of this genuine code is credited 10 points. The repeated query leaves
        // the user's balance for brand "1" at 10, so only the first query earned points.
        typed("1234567890123456");
        Intent verdict = waitForStarted(SubmitResultActivity.class);
        assertEquals(10, ((Searchdata) verdict.getSerializableExtra("sd")).getPoints());
        typed("1234567890123456");
        waitForStarted(SubmitResultActivity.class);
        assertEquals(10, backend.pointsOf("13800138000", "1"));

        SubmitResultActivity result = Robolectric.buildActivity(SubmitResultActivity.class, from(verdict)).setup().get();
        // The coin button opens MoneyInfoActivity for the code's own brand, and the backend links
        // the user to that brand.
        result.findViewById(R.id.get_coin_btn).performClick();
        Intent points = waitForStarted(MoneyInfoActivity.class);
        assertEquals("1", points.getStringExtra("trophyId"));
        assertTrue(backend.links.get("13800138000").contains("1"));
    }
}
