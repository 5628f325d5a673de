/*
 * Walks the account screens against a backend holding one user, 13800138000 with password secret
 * and nickname 小明. It covers phone and older login, registration and password retrieval by SMS
 * code, the three change-password screens, WeChat sign-in and binding, brand linking and logout.
 * Each test types into fields and clicks buttons, then waits on the backend's records, GVariables,
 * preferences or the next started activity. setUp also clears the login flag, user state id and
 * head image that an earlier test may have left in GVariables.
 */
package com.zalrobex.msc;

import static com.zalrobex.kankanba.AppTestSupport.freshBackend;
import static com.zalrobex.kankanba.AppTestSupport.startMainService;
import static com.zalrobex.kankanba.AppTestSupport.waitForStarted;
import static com.zalrobex.kankanba.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.GVariables;
import com.zalrobex.kankanba.R;
import com.zalrobex.kankanba.wxapi.WXEntryActivity;
import com.zalrobex.msc.account.AccountActivity;
import com.zalrobex.msc.launcher.LogoActivity;
import com.zalrobex.msc.login.LoginActivity;
import com.zalrobex.msc.login.RegAgreeActivity;
import com.zalrobex.msc.login.RegisterActivity;
import com.zalrobex.msc.login.RetrieveActivity;
import com.zalrobex.msc.login.UpPWrodActivity;
import com.zalrobex.msc.login.WebLoginActivity;
import com.zalrobex.msc.main.ChangePwdActivity;
import com.zalrobex.msc.main.NickNameActivity;
import com.zalrobex.msc.main.TloginActivity;
import com.zalrobex.msc.main.Y_ChangePwdActivity;
import com.zalrobex.msc.main.Y_MainActivity;
import com.zalrobex.msc.main.Y_SafeActivity;
import com.zalrobex.msc.main.Y_SettingsActivity;
import com.zalrobex.msc.money.MoneyInfoActivity;
import com.zalrobex.standin.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = freshBackend();
        backend.addUser("13800138000", "secret", "小明");
        GVariables.getInstance().isLogin = false;
        GVariables.getInstance().setUserStateId("");
        GVariables.getInstance().setHandImg("");
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private SharedPreferences user() {
        return app.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * Adopts the backend's first session as the app's logged-in state. Callers put exactly one
     * session there first, so which key the iterator yields does not matter.
     */
    private String loggedIn() {
        String session = backend.sessions.keySet().iterator().next();
        GVariables.getInstance().setSessionId(session);
        GVariables.getInstance().setUserStateId(session);
        GVariables.getInstance().setMobile("13800138000");
        GVariables.getInstance().username = "13800138000";
        GVariables.getInstance().isLogin = true;
        return session;
    }

    /**
     * Submits the credentials on a fresh TloginActivity. Any server answer comes later, so callers
     * wait on toasts or on the screen finishing.
     */
    private TloginActivity tlogin(String name, String password) {
        TloginActivity login = Robolectric.buildActivity(TloginActivity.class).setup().get();
        type(login, R.id.log_username_edittext, name);
        type(login, R.id.log_password_edittext, password);
        login.findViewById(R.id.new_login_btn).performClick();
        return login;
    }

    @Test
    public void theLoginScreensLogInSaveTheLoginAndGoBackWhereItWasAsked() throws Exception {
        // An empty password is refused with a toast already present when the click returns. A
        // wrong one shows the login-failed toast only after polling.
        tlogin("13800138000", "");
        assertEquals(app.getString(R.string.login_no_input_user_pass), ShadowToast.getTextOfLatestToast());
        tlogin("13800138000", "wrong");
        waitUntil(() -> app.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));

        TloginActivity ok = tlogin("13800138000", "secret");
        // Success finishes the screen and saves the login: the phone-login flag, the MD5 of the
        // password, and the number under phone in the preferences file.
        waitUntil(ok::isFinishing);
        assertEquals("小明", GVariables.getInstance().getNickName());
        assertTrue(user().getBoolean("isphonelogin", false));
        assertEquals(Backend.md5("secret"), user().getString("loginpwd", ""));
        assertEquals("13800138000", app.getSharedPreferences("preferences", 0).getString("phone", ""));

        // Wiping the earlier result means the older LoginActivity must log in and save the number
        // itself.
        GVariables.getInstance().isLogin = false;
        app.getSharedPreferences("preferences", 0).edit().clear().commit();
        // upactivity names the screen to open after login; here that is AccountActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("upactivity", AccountActivity.class.getName())).setup().get();
        type(login, R.id.log_username_edittext, "13800138000");
        type(login, R.id.log_password_edittext, "secret");
        ((CheckBox) login.findViewById(R.id.keep_password)).setChecked(true);
        login.findViewById(R.id.login_btn).performClick();
        // a volume key on the loading dialog does not cancel the login
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // The login is expected to end by starting AccountActivity, with a session id the backend
        // knows.
        waitForStarted(AccountActivity.class);
        assertTrue(GVariables.getInstance().isLogin);
        assertTrue(backend.sessions.containsKey(GVariables.getInstance().getUserStateId()));
        assertEquals("13800138000", app.getSharedPreferences("preferences", 0).getString("phone", ""));
        // A fresh LoginActivity prefills the username with the saved number.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800138000", ((EditText) again.findViewById(R.id.log_username_edittext)).getText().toString());
    }

    @Test
    public void aNewNumberRegistersWithItsSmsCodeAndThenLogsIn() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.reg_username_edittext, "13900139000");
        // Asking for a code must leave the same code on the backend and in GVariables. The test
        // waits until both agree.
        reg.findViewById(R.id.reg_tv).performClick();
        waitUntil(() -> backend.smsCodes.containsKey("13900139000")
                && backend.smsCodes.get("13900139000").equals(GVariables.getInstance().getYzcode()));
        type(reg, R.id.reg_password_edittext, "pass1234");
        type(reg, R.id.reg_password_et_again, "pass1234");
        // Typing the code the backend issued lets registration go through to the login screen,
        // where the new password works.
        type(reg, R.id.log_yzcode_edittext, backend.smsCodes.get("13900139000"));
        reg.findViewById(R.id.reg_btn).performClick();
        waitForStarted(TloginActivity.class);
        TloginActivity login = tlogin("13900139000", "pass1234");
        waitUntil(login::isFinishing);

        RegisterActivity taken = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(taken, R.id.reg_username_edittext, "13800138000");
        // An already registered number gets an alert dialog instead of a code.
        taken.findViewById(R.id.reg_tv).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        RegAgreeActivity terms = Robolectric.buildActivity(RegAgreeActivity.class).setup().get();
        terms.findViewById(R.id.ok_btn_id).performClick();
        // Accepting the terms returns isChooseOrder=true as the activity result.
        assertTrue(shadowOf(terms).getResultIntent().getBooleanExtra("isChooseOrder", false));
    }

    @Test
    public void aForgottenPasswordIsReplacedWithAnSmsCode() throws Exception {
        RetrieveActivity retrieve = Robolectric.buildActivity(RetrieveActivity.class).setup().get();
        type(retrieve, R.id.reg_username_edittext, "13800138000");
        // The same code exchange as registration, but for the existing number.
        retrieve.findViewById(R.id.reg_tv).performClick();
        waitUntil(() -> backend.smsCodes.containsKey("13800138000")
                && backend.smsCodes.get("13800138000").equals(GVariables.getInstance().getYzcode()));
        type(retrieve, R.id.log_yzcode_edittext, backend.smsCodes.get("13800138000"));
        // The first reg_btn click submits the code. The second, after the new password is typed
        // twice, sets it. The screen finishes once the backend holds the new hash.
        retrieve.findViewById(R.id.reg_btn).performClick();
        type(retrieve, R.id.reg_password_edittext, "newpass1");
        type(retrieve, R.id.reg_password_et_again, "newpass1");
        retrieve.findViewById(R.id.reg_btn).performClick();
        waitUntil(() -> backend.users.get("13800138000").md5Password.equals(Backend.md5("newpass1")));
        waitUntil(retrieve::isFinishing);
    }

    @Test
    public void eachPasswordScreenChecksTheOldPassword() throws Exception {
        // s1 is the only session on the backend, so loggedIn adopts it.
        backend.sessions.put("s1", "13800138000");
        loggedIn();
        Y_ChangePwdActivity change = Robolectric.buildActivity(Y_ChangePwdActivity.class).setup().get();
        type(change, R.id.reg_username_edittext, "wrong1");
        type(change, R.id.reg_password_edittext, "second1");
        type(change, R.id.reg_password_et_again, "second1");
        change.findViewById(R.id.reg_btn).performClick();
        // A wrong old password shows the old-password-wrong toast and leaves the stored hash at
        // secret.
        waitUntil(() -> "提示：原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Backend.md5("secret"), backend.users.get("13800138000").md5Password);
        type(change, R.id.reg_username_edittext, "secret");
        change.findViewById(R.id.reg_btn).performClick();
        // Correcting only the old field and clicking again changes the hash to second1. Each
        // following screen starts from the last password set: second1, then third33, then fourth4.
        waitUntil(() -> backend.users.get("13800138000").md5Password.equals(Backend.md5("second1")));

        ChangePwdActivity old = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        // The phone number is put into GVariables after setup and before the click.
        GVariables.getInstance().setPhoneNumber("13800138000");
        type(old, R.id.chpwd_opwd, "second1");
        type(old, R.id.chpwd_npwd, "third33");
        type(old, R.id.chpwd_cpwd, "third33");
        old.findViewById(R.id.chpwd_sure).performClick();
        waitUntil(() -> backend.users.get("13800138000").md5Password.equals(Backend.md5("third33")));

        // startMainService starts MainService unless some thread is already inside its run method.
        // UpPWrodActivity is exercised with it running.
        startMainService();
        UpPWrodActivity up = Robolectric.buildActivity(UpPWrodActivity.class).setup().get();
        type(up, R.id.oldpassword, "third33");
        type(up, R.id.newpassword, "fourth4");
        type(up, R.id.aganpassword, "fourth4");
        up.findViewById(R.id.updatapassword).performClick();
        waitUntil(() -> backend.users.get("13800138000").md5Password.equals(Backend.md5("fourth4")));
    }

    @Test
    public void weChatSignsInAKnownUserSendsANewOneToTheWizardAndBinds() throws Exception {
        TloginActivity login = Robolectric.buildActivity(TloginActivity.class).setup().get();
        // The WeChat button starts WXEntryActivity, and the same intent is then replayed as
        // WeChat's answer.
        login.findViewById(R.id.new_loginweixin_btn).performClick();
        Intent answer = waitForStarted(WXEntryActivity.class);
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        // No user holds the union id WeChat reports yet, so sign-in goes to NickNameActivity to
        // set up a new account.
        waitForStarted(NickNameActivity.class);

        // Once the user carries union-1, the same answer signs in to the main screen. It sets a
        // session the backend knows and a head image URL built from that union id.
        backend.users.get("13800138000").unionId = "union-1";
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        waitForStarted(Y_MainActivity.class);
        assertEquals("http://images.example/head/union-1.png", GVariables.getInstance().getHandImg());
        assertTrue(backend.sessions.containsKey(GVariables.getInstance().getSessionId()));

        // Binding from the safety screen while the backend reports union-2 stores that id on the
        // user and returns to the settings screen.
        backend.weixinUnionId = "union-2";
        Y_SafeActivity safe = Robolectric.buildActivity(Y_SafeActivity.class).setup().get();
        safe.findViewById(R.id.rl_weixin).performClick();
        Robolectric.buildActivity(WXEntryActivity.class, waitForStarted(WXEntryActivity.class)).setup();
        waitForStarted(Y_SettingsActivity.class);
        assertEquals("union-2", backend.users.get("13800138000").unionId);
        // Config.ISBIND is static and outlives this test, so it is put back to false.
        Config.ISBIND = false;
    }

    @Test
    public void aBrandAccountIsLinkedThenTheScreenThatAskedOpens() throws Exception {
        backend.sessions.put("s1", "13800138000");
        loggedIn();
        // trophyId and trophyName identify the brand. upactivity names the screen to open once
        // linked, and that screen receives the same trophyId.
        Intent intent = new Intent().putExtra("trophyId", "7").putExtra("trophyName", "茶业")
                .putExtra("upactivity", MoneyInfoActivity.class.getName());
        WebLoginActivity web = Robolectric.buildActivity(WebLoginActivity.class, intent).setup().get();
        type(web, R.id.log_username_edittext, "member");
        type(web, R.id.log_password_edittext, "rebmem");
        web.findViewById(R.id.title_single_bt).performClick();
        Intent opened = waitForStarted(MoneyInfoActivity.class);
        assertEquals("7", opened.getStringExtra("trophyId"));
        // The backend must now list brand 7 among the user's links.
        assertTrue(backend.links.get("13800138000").contains("7"));
    }

    @Test
    public void loggingOutClearsTheSavedLoginSoTheNextStartStaysLoggedOut() throws Exception {
        TloginActivity login = tlogin("13800138000", "secret");
        waitUntil(login::isFinishing);
        GVariables.getInstance().isLogin = true;
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.logout_btn).performClick();
        // The confirming button sits in the logout popup and is reached through the private field
        // mLogoutBtn. Its click must clear the session and the saved phone-login flag.
        java.lang.reflect.Field popup = AccountActivity.class.getDeclaredField("mLogoutBtn");
        popup.setAccessible(true);
        ((android.view.View) popup.get(account)).performClick();
        assertEquals("", GVariables.getInstance().getSessionId());
        assertFalse(user().getBoolean("isphonelogin", false));

        // A later start past the guide must not log back in from saved data.
        user().edit().putString("firstlogin", "false").commit();
        Robolectric.buildActivity(LogoActivity.class).setup();
        waitForStarted(Y_MainActivity.class);
        assertEquals("", GVariables.getInstance().getSessionId());
    }
}
