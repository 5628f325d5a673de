/*
 * Tests the scan-record screens and the fake-product report flow under Robolectric against the
 * Backend from freshBackend. Server records are listed, searched and paged, local records go
 * through ScanAnnalManager and its detail and delete screens, and reports are built from a photo
 * passed to the camera screen. setUp signs in, sets the username that owns the added scans, clears
 * the openid and turns WiFi on. wifi() rewrites the shadow ConnectivityManager and broadcasts
 * CONNECTIVITY_ACTION so receivers react; the deferred-upload test depends on that broadcast.
 */
package com.zalrobex.msc;

import static com.zalrobex.kankanba.AppTestSupport.freshBackend;
import static com.zalrobex.kankanba.AppTestSupport.signedIn;
import static com.zalrobex.kankanba.AppTestSupport.startMainService;
import static com.zalrobex.kankanba.AppTestSupport.waitForStarted;
import static com.zalrobex.kankanba.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.provider.ScanAnnal;
import com.zalrobex.common.provider.ScanAnnalManager;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.Barcode.CaptureBarcodeActivity;
import com.zalrobex.msc.scanAnnal.AgainSubmitActivity;
import com.zalrobex.msc.scanAnnal.ScanAnnalActivity;
import com.zalrobex.msc.scanAnnal.Y_ScanAnnalActivity;
import com.zalrobex.msc.take.MscCameraPreview;
import com.zalrobex.msc.take.ReportActivity;
import com.zalrobex.msc.take.UpLoadImgActivity;
import com.zalrobex.standin.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ScanRecordsAndReportsTest {

    /**
     * Application context, used for the connectivity service, broadcasts and the local record
     * store.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = freshBackend();
        signedIn(backend);
        // Matches the owner of the scans the tests add, so the "someone else" scan is not listed.
        GVariables.getInstance().setUsername("13800138000");
        GVariables.getInstance().setOpenid("");
        wifi(true);
    }

    private void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments are detailed state, WiFi type, subtype 0, available true, and the coarse
        // state.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // The active network is replaced only when turning on; turning off only changes the WiFi
        // entry.
        if (on) {
            shadowOf(cm).setActiveNetworkInfo(wifi);
        }
        // Without this broadcast, connectivity listeners would not notice the change until they
        // next checked on their own.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Counts only data rows: header and footer views are subtracted from the adapter count, and a
     * list with no adapter yet counts as 0.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount();
    }

    @Test
    public void theServersRecordsListTheUsersCodesSearchedByName() throws Exception {
        // Two scans by the user plus one by someone else with a null code lookup; only the first
        // two should be listed.
        backend.scans.add(new Backend.Scan("1234567890123456", "13800138000", 1700000000000L,
                backend.genuineCodes.get("1234567890123456")));
        backend.scans.add(new Backend.Scan("6543210987654321", "13800138000", 1700000100000L,
                backend.genuineCodes.get("6543210987654321")));
        backend.scans.add(new Backend.Scan("6543210987654321", "someone else", 1700000200000L, null));
        ScanAnnalActivity records = Robolectric.buildActivity(ScanAnnalActivity.class,
                new Intent().putExtra("params1", 1).putExtra("params2", "扫码记录")).setup().get();
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.showStock_pullToRefreshListView1))
                .getRefreshableView();
        // Loading is asynchronous, so the test polls until both of the user's rows appear.
        waitUntil(() -> rows(list) == 2);
        ((EditText) records.findViewById(R.id.et_productName)).setText("牛奶");
        // Searching by the name "牛奶" should narrow the list to one row.
        records.findViewById(R.id.btn_query).performClick();
        waitUntil(() -> rows(list) == 1);

        Y_ScanAnnalActivity older = Robolectric.buildActivity(Y_ScanAnnalActivity.class).setup().get();
        ListView olderList = ((PullToRefreshListView) older.findViewById(R.id.showStock_pullToRefreshListView1))
                .getRefreshableView();
        waitUntil(() -> rows(olderList) == 2);
        // The first data row sits just after the headers. 1700000000000 ms is 2023-11-14 UTC and
        // the second scan is about 28 hours later, so the prefix "2023-11-1" holds for either row
        // in any time zone.
        TextView date = olderList.getAdapter().getView(olderList.getHeaderViewsCount(), null, olderList)
                .findViewById(R.id.scanlist_date);
        assertTrue(date.getText().toString(), date.getText().toString().startsWith("2023-11-1"));
    }

    @Test
    public void theServersRecordsPageOnPullUpAndStartAgainOnPullDown() throws Exception {
        // 16 scans: the first page shows 15, a pull-up loads the 16th, and a pull-down reloads
        // only the first page.
        for (int i = 0; i < 16; i++) {
            backend.scans.add(new Backend.Scan("code" + i, "13800138000", 1700000000000L + i, null));
        }
        ScanAnnalActivity records = Robolectric.buildActivity(ScanAnnalActivity.class).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) records.findViewById(R.id.showStock_pullToRefreshListView1);
        ListView list = pull.getRefreshableView();
        waitUntil(() -> rows(list) == 15);
        // The refresh listener is private, so it is read by reflection and called directly instead
        // of simulating a drag.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> listener =
                (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(pull);
        listener.onPullUpToRefresh(pull);
        waitUntil(() -> rows(list) == 16);
        listener.onPullDownToRefresh(pull);
        waitUntil(() -> rows(list) == 15);
    }

    /**
     * Builds a local record with the code as both name and message.
     */
    private static ScanAnnal annal(String code, String type) {
        ScanAnnal sa = new ScanAnnal();
        sa.setBarname(code);
        sa.setBarmsg(code);
        sa.setBartype(type);
        return sa;
    }

    @Test
    public void localRecordsOpenTheirDetailsAndTheListSeesEachDelete() throws Exception {
        // With nid "1" expected at position 1, the list shows the later-added record first.
        ScanAnnalManager.addScanAnnal(app, annal("1234567890123456", "key_query_failed"));
        ScanAnnalManager.addScanAnnal(app, annal("6901234567892", "key_commodity"));
        ScanAnnalActivity records = Robolectric.buildActivity(ScanAnnalActivity.class).setup().get();
        assertTrue(records.findViewById(R.id.scan_barcode_btn).isShown());
        records.findViewById(R.id.scan_barcode_btn).performClick();
        waitForStarted(CaptureBarcodeActivity.class);

        ListView local = (ListView) records.findViewById(R.id.list_scan);
        waitUntil(() -> local.getCount() == 2);
        local.getAdapter().getView(1, null, local).findViewById(R.id.item_root).performClick();
        Intent intent = waitForStarted(AgainSubmitActivity.class);
        assertEquals("1", intent.getStringExtra("nid"));
        AgainSubmitActivity details = Robolectric.buildActivity(AgainSubmitActivity.class, intent).setup().get();
        details.findViewById(R.id.deletesub).performClick();
        ((android.app.Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnOk).performClick();
        assertNull(ScanAnnalManager.getScanAnnal(app, "1"));
        waitUntil(() -> local.getCount() == 1);

        // Checks the last row, and the bulk delete removes record "2".
        local.getAdapter().getView(0, null, local).findViewById(R.id.checkItem).performClick();
        records.findViewById(R.id.delete_btn).performClick();
        waitUntil(() -> local.getCount() == 0);
        assertNull(ScanAnnalManager.getScanAnnal(app, "2"));
    }

    /**
     * Encodes a 40x30 JPEG and passes it to the camera screen's private showPhoto as a captured
     * picture, then pushes it to the upload form and fills in code, name and type. The detail
     * field is left for the caller.
     */
    private UpLoadImgActivity reportForm() throws Exception {
        MscCameraPreview camera = Robolectric.buildActivity(MscCameraPreview.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A solid colour is enough to give a real, decodable JPEG.
        photo.eraseColor(0xFF336699);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        java.lang.reflect.Method show = MscCameraPreview.class.getDeclaredMethod("showPhoto", byte[].class);
        show.setAccessible(true);
        show.invoke(camera, (Object) jpeg.toByteArray());
        camera.findViewById(R.id.pushPic).performClick();
        UpLoadImgActivity form = Robolectric.buildActivity(UpLoadImgActivity.class,
                waitForStarted(UpLoadImgActivity.class)).setup().get();
        ((EditText) form.findViewById(R.id.upimg_prd_code)).setText("1234567890123456");
        ((EditText) form.findViewById(R.id.upimg_prd_name)).setText("龙井茶");
        ((EditText) form.findViewById(R.id.upimg_prd_type1)).setText("假冒");
        return form;
    }

    @Test
    public void aFakeProductReportWithItsPhotoIsUploaded() throws Exception {
        startMainService();
        // country is cleared to null, so the report is built and sent without a country set.
        GVariables.getInstance().country = null;
        UpLoadImgActivity form = reportForm();
        // A first submit without a detail is refused with a toast.
        form.findViewById(R.id.title_bt_right).performClick();
        assertEquals("请输入详细说明", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.upimg_prd_detail)).setText("包装印刷模糊");
        form.findViewById(R.id.title_bt_right).performClick();
        Intent result = waitForStarted(ReportActivity.class);
        assertEquals(1, result.getIntExtra("result", 0));
        // The backend stores a report as code, name and detail joined by "|", followed by more
        // fields.
        assertTrue(backend.fakeReports.get(0).startsWith("1234567890123456|龙井茶|包装印刷模糊|"));
    }

    @Test
    public void withoutWiFiTheReportIsKeptAndSentWhenWiFiComes() throws Exception {
        startMainService();
        // With WiFi-only upload on and uploadmode off, the upload button asks through a dialog
        // while WiFi is down.
        GVariables.getInstance().wifiupload = true;
        GVariables.getInstance().uploadmode = false;
        wifi(false);
        UpLoadImgActivity form = reportForm();
        ((EditText) form.findViewById(R.id.upimg_prd_detail)).setText("包装印刷模糊");
        form.findViewById(R.id.upbt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ScanAnnalManager store = new ScanAnnalManager(app);
        // One pending image id must be stored and nothing sent yet.
        waitUntil(() -> store.getAllTakeImgid().size() == 1);
        assertTrue(backend.fakeReports.isEmpty());
        wifi(true);
        // Turning WiFi back on sends the kept report and empties the pending list.
        waitUntil(() -> backend.fakeReports.size() == 1 && store.getAllTakeImgid().isEmpty());
    }
}
