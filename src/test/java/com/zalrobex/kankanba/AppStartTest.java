/*
 * Drives the app's start-up path against a backend reset before each test. LogoActivity chooses
 * between the first-run guide, an update offer and the saved login, then hands over to
 * Y_MainActivity. Other tests cover the main screen's counts and its login-gated tab, the two
 * background services with a location fix, and how the options-menu exit finishes screens and
 * stops both services. Values written to the "user" preferences play the part of what an earlier
 * run saved.
 */
package com.zalrobex.kankanba;

import static com.zalrobex.kankanba.AppTestSupport.freshBackend;
import static com.zalrobex.kankanba.AppTestSupport.waitForStarted;
import static com.zalrobex.kankanba.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.msc.launcher.BootActivity;
import com.zalrobex.msc.launcher.LogoActivity;
import com.zalrobex.msc.main.LocaterService;
import com.zalrobex.msc.main.MainService;
import com.zalrobex.msc.main.TloginActivity;
import com.zalrobex.msc.main.Y_MainActivity;
import com.zalrobex.msc.setting.AboutActivity;
import com.zalrobex.standin.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = freshBackend();
    }

    /**
     * Writes firstlogin=false, the saved state under which these tests expect LogoActivity to skip
     * the guide.
     */
    private void savedStart() {
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("firstlogin", "false").commit();
    }

    /**
     * Saves a phone login the way a later start reads it: the flag, the number and the MD5 of the
     * password, never the plain password.
     */
    private void savedPhoneLogin(String name, String password) {
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putBoolean("isphonelogin", true)
                .putString("loginname", name).putString("loginpwd", Backend.md5(password)).commit();
    }

    @Test
    public void firstStartShowsTheGuideThenTheMainScreen() throws Exception {
        Robolectric.buildActivity(LogoActivity.class).setup();
        waitForStarted(BootActivity.class);
        BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        // Three clicks on the guide image page through it. After the last one the main screen must
        // start and the guide must finish.
        for (int i = 0; i < 3; i++) {
            boot.findViewById(R.id.ImageView01).performClick();
        }
        waitForStarted(Y_MainActivity.class);
        assertTrue(boot.isFinishing());
    }

    @Test
    public void aNewerVersionIsOfferedAndAForeignPackageIsRefused() throws Exception {
        savedStart();
        // A latest version of 2 on the backend makes the start offer an update dialog.
        backend.latestVersion = 2;
        Robolectric.buildActivity(LogoActivity.class).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // Back must not dismiss the update offer, so the dialog is still showing afterwards.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForStarted(Y_MainActivity.class);
        // Accepting the offer still ends on the main screen. Per the test name, the fetched
        // package is refused, so no APK file is left in the cache.
        assertFalse(new File(Config.BASE_FILE_CACHE, Config.NEW_VERSION_APK_NAME).exists());
    }

    @Test
    public void theSavedLoginLogsInAndARefusedOneStillReachesTheMainScreen() throws Exception {
        savedStart();
        backend.addUser("13800138000", "secret", "小明");
        savedPhoneLogin("13800138000", "secret");
        Robolectric.buildActivity(LogoActivity.class).setup();
        waitForStarted(Y_MainActivity.class);
        // The right saved password gives a session and the nickname registered on the backend.
        assertFalse(GVariables.getInstance().getSessionId().isEmpty());
        assertEquals("小明", GVariables.getInstance().getNickName());
        String session = GVariables.getInstance().getSessionId();
        // The session id must not appear in any log message.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(session)));

        // Clearing the session first lets the check below tell whether the wrong password logged
        // in.
        GVariables.getInstance().setSessionId("");
        savedPhoneLogin("13800138000", "wrong");
        Robolectric.buildActivity(LogoActivity.class).setup();
        waitForStarted(Y_MainActivity.class);
        // A refused login still reaches the main screen, but with no session.
        assertTrue(GVariables.getInstance().getSessionId().isEmpty());

        // Back while the requests are on their way quits: their replies log in and open nothing
        savedPhoneLogin("13800138000", "secret");
        // Only create() runs before Back. For 1.5 seconds the looper is drained and no activity
        // may start. After that, no session may have been set by the late replies.
        Robolectric.buildActivity(LogoActivity.class).create().get().onKeyDown(KeyEvent.KEYCODE_BACK, null);
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(app).getNextStartedActivity());
            Thread.sleep(20);
        }
        assertTrue(GVariables.getInstance().getSessionId().isEmpty());
    }

    @Test
    public void theMainScreenShowsTheCountsAndTheMyTabNeedsALogin() throws Exception {
        // One scan stamped now and one at time 0 give a total of 2 and a today's count of 1.
        backend.scans.add(new Backend.Scan("1234567890123456", "", System.currentTimeMillis(), null));
        backend.scans.add(new Backend.Scan("6543210987654321", "", 0L, null));
        Y_MainActivity main = Robolectric.buildActivity(Y_MainActivity.class).setup().get();
        TextView all = main.findViewById(R.id.tv_allcount);
        waitUntil(() -> all.getText().toString().equals("查码总数：2"));
        assertEquals("今日新增：1", ((TextView) main.findViewById(R.id.tv_newcount)).getText().toString());

        ((RadioButton) main.findViewById(R.id.my_center_radio_btn)).setChecked(true);
        // With no session, choosing the my-center tab opens TloginActivity.
        waitForStarted(TloginActivity.class);

        // With a session and nickname set, switching to another tab and back makes the my tab show
        // the nickname.
        GVariables.getInstance().setSessionId("s");
        GVariables.getInstance().setNickName("小明");
        ((RadioButton) main.findViewById(R.id.door_manager_radio_btn)).setChecked(true);
        ((RadioButton) main.findViewById(R.id.my_center_radio_btn)).setChecked(true);
        waitUntil(() -> "小明".equals(((TextView) main.findViewById(R.id.my_nname)).getText().toString()));
    }

    @Test
    public void theServicesStartAndALocationFixReachesTheAppWithItsAddress() throws Exception {
        savedStart();
        // Reset before start. The test then expects MainService to be started first and
        // LocaterService second.
        MainService.mIsRun = false;
        Robolectric.buildActivity(LogoActivity.class).setup();
        Intent first = shadowOf(app).getNextStartedService();
        Intent second = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), first.getComponent().getClassName());
        assertEquals(LocaterService.class.getName(), second.getComponent().getClassName());

        // The locater service is created by hand so it can request updates from the shadow
        // LocationManager. That manager then delivers a network fix at 22.55, 114.05.
        Robolectric.buildService(LocaterService.class).create().startCommand(0, 1);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.55);
        fix.setLongitude(114.05);
        shadowOf(lm).simulateLocation(fix);
        // The fix reaches GVariables, and its resolved address must begin with 中国广东省深圳市.
        waitUntil(() -> GVariables.getInstance().latitude == 22.55);
        assertTrue(GVariables.getInstance().getLocation().startsWith("中国广东省深圳市"));
    }

    @Test
    public void exitFromTheOptionsMenuStopsTheServicesAndFinishesTheScreens() throws Exception {
        Y_MainActivity main = Robolectric.buildActivity(Y_MainActivity.class).setup().get();
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        // Set as if the main service were running. Exit must turn it back to false.
        MainService.mIsRun = true;
        // Exit from one screen's menu must finish every open screen, including main. It must also
        // stop MainService and then LocaterService, in that order.
        shadowOf(about.get()).clickMenuItem(R.id.menu_exit);
        waitUntil(() -> main.isFinishing() && about.get().isFinishing());
        assertFalse(MainService.mIsRun);
        assertEquals(MainService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(LocaterService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
