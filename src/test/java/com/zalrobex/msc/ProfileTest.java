/*
 * Drives the profile, account, registration-wizard, mobile-binding, settings and feedback screens
 * under Robolectric, and checks their effects on the Backend built by freshBackend and on the
 * GVariables singleton. setUp gives each test a new backend and a signed-in user. Each test then
 * builds activities, types into views, clicks, and uses waitUntil to poll until background work
 * shows up in the backend or the UI. A screen started by another is rebuilt from the intent
 * captured by waitForStarted or by the shadow's started-activity queue. Editor answers go back
 * through receiveResult, so for each row the order is click, build, then hand back the result.
 */
package com.zalrobex.msc;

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
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrobex.common.base.GVariables;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.account.AccountActivity;
import com.zalrobex.msc.account.WriteMyInfoActivity;
import com.zalrobex.msc.launcher.LogoActivity;
import com.zalrobex.msc.login.UpPWrodActivity;
import com.zalrobex.msc.main.BirSelectActivity;
import com.zalrobex.msc.main.ChangeAddressActivity;
import com.zalrobex.msc.main.ChangeNickNameActivity;
import com.zalrobex.msc.main.MyHabbitActivity;
import com.zalrobex.msc.main.NickNameActivity;
import com.zalrobex.msc.main.SelectSexActivity;
import com.zalrobex.msc.main.SugActivity;
import com.zalrobex.msc.main.UserDtlActivity;
import com.zalrobex.msc.main.VersionActivity;
import com.zalrobex.msc.main.Y_BindMobileActivity;
import com.zalrobex.msc.main.Y_BuyingPatternActivity;
import com.zalrobex.msc.main.Y_ChangeBindMobileActivity;
import com.zalrobex.msc.main.Y_ChangeBindMobileNextActivity;
import com.zalrobex.msc.main.Y_MainActivity;
import com.zalrobex.msc.main.Y_MyHabbitActivity;
import com.zalrobex.msc.main.Y_SettingsActivity;
import com.zalrobex.msc.main.Y_UserDtlActivity;
import com.zalrobex.msc.setting.MoreActivity;
import com.zalrobex.msc.setting.MoresActivity;
import com.zalrobex.msc.setting.SettingActivity;
import com.zalrobex.standin.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Application context, used for the "setting" preferences and string resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Recreated in setUp for every test, so no server state carries over between tests.
     */
    private Backend backend;
    /**
     * The account set up by signedIn; tests change its fields to set server-side state before a
     * screen loads, then read them back to see what was saved.
     */
    private Backend.User user;

    @Before
    public void setUp() throws Exception {
        backend = freshBackend();
        user = signedIn(backend);
    }

    /**
     * The cast throws ClassCastException if the id is not an EditText.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the editor of a profile row, the way the profile screen starts it. */
    private static <T extends Activity> T editor(Y_UserDtlActivity profile, int row, Class<T> type) {
        // Clicking the row makes the profile screen start the editor for a result; peek leaves
        // that intent on the queue so edited can later take it and reuse its request code.
        profile.findViewById(row).performClick();
        return Robolectric.buildActivity(type, shadowOf(profile).peekNextStartedActivityForResult().intent)
                .setup().get();
    }

    /** Hands the editor's answer back to the profile screen. */
    private static void edited(Y_UserDtlActivity profile, Activity editor) {
        // Takes the queued for-result intent, which supplies the request code, and passes on the
        // editor's result code and data, so call it once per editor and only after editor for the
        // same row.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent,
                shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void theProfileLoadsAndEachEditorsValueIsSavedAndShown() throws Exception {
        // Set before the screen loads, so the gender label must come from the server answer; the
        // load is asynchronous, hence the waitUntil.
        user.profile.put("Gender", "2");
        Y_UserDtlActivity profile = Robolectric.buildActivity(Y_UserDtlActivity.class).setup().get();
        waitUntil(() -> "女".equals(text(profile, R.id.udtl_gender)));

        ChangeNickNameActivity nick = editor(profile, R.id.rl_nname, ChangeNickNameActivity.class);
        type(nick, R.id.et_input, "abc");
        nick.findViewById(R.id.btn_ok).performClick();
        // "abc" has 3 characters, below the 4-to-20 rule, so the editor refuses it with a toast
        // and stays open.
        assertEquals("请输入4至20个字符", ShadowToast.getTextOfLatestToast());
        // "新的昵称呀" has 5 characters, within the range, so this press is accepted.
        type(nick, R.id.et_input, "新的昵称呀");
        nick.findViewById(R.id.btn_ok).performClick();
        edited(profile, nick);
        // The saved nickname is checked only after the result has reached the profile screen; the
        // label is checked after that.
        waitUntil(() -> "新的昵称呀".equals(user.nickName));
        assertEquals("新的昵称呀", text(profile, R.id.udtl_nname));

        ChangeAddressActivity address = editor(profile, R.id.udtl_addr, ChangeAddressActivity.class);
        type(address, R.id.et_input, "深圳市福田区");
        address.findViewById(R.id.btn_ok).performClick();
        edited(profile, address);
        waitUntil(() -> "深圳市福田区".equals(user.profile.get("Address")));

        SelectSexActivity sex = editor(profile, R.id.rl_gender, SelectSexActivity.class);
        // Choosing radio0 is expected to store Gender "1", the counterpart of the "2" shown as 女
        // above.
        sex.findViewById(R.id.radio0).performClick();
        sex.findViewById(R.id.slctsex_next).performClick();
        edited(profile, sex);
        waitUntil(() -> "1".equals(user.profile.get("Gender")));

        // The older profile screen takes gender from GVariables rather than from the server, and 2
        // again shows as 女.
        GVariables.getInstance().setGender(2);
        UserDtlActivity old = Robolectric.buildActivity(UserDtlActivity.class).setup().get();
        assertEquals("女", text(old, R.id.udtl_gender));
        // Logs are cleared first, so the check only sees what the two clicks log; the number
        // 13800138000 must not appear in any message.
        ShadowLog.clear();
        old.findViewById(R.id.tv_right_text).performClick();
        old.findViewById(R.id.tv_right_text).performClick();
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("13800138000")));
        // Launched with params1 set to 9; confirming is expected to finish with result code 3.
        MyHabbitActivity hobbies = Robolectric.buildActivity(MyHabbitActivity.class,
                new Intent().putExtra("params1", 9)).setup().get();
        hobbies.findViewById(R.id.myHbt_btn_sure).performClick();
        assertEquals(3, shadowOf(hobbies).getResultCode());
    }

    @Test
    public void aNewWeChatUserGoesThroughTheWizardAndIsRegistered() throws Exception {
        // An openid with an empty session id runs the wizard as an unregistered WeChat user; the
        // last check looks the account up in backend.users under that same openid.
        GVariables.getInstance().setOpenid("union-9");
        GVariables.getInstance().setSessionId("");
        NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class).setup().get();
        type(nick, R.id.nickName_edt, "微信新人");
        nick.findViewById(R.id.nickName_next_btn).performClick();
        // Each wizard step is started by the one before it, and the next screen is built from the
        // intent waitForStarted returns, so the extras passed between steps reach it.
        Robolectric.buildActivity(SelectSexActivity.class, waitForStarted(SelectSexActivity.class)).setup().get()
                .findViewById(R.id.slctsex_next).performClick();
        BirSelectActivity birthday = Robolectric.buildActivity(BirSelectActivity.class,
                waitForStarted(BirSelectActivity.class)).setup().get();
        birthday.findViewById(R.id.bir_datepick).performClick();
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument counts from 0, so 4 is May; only the year label is checked.
        date.updateDate(1990, 4, 20);
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "1990".equals(text(birthday, R.id.bir_year)));
        birthday.findViewById(R.id.bir_slct_next).performClick();
        Robolectric.buildActivity(Y_MyHabbitActivity.class, waitForStarted(Y_MyHabbitActivity.class)).setup().get()
                .findViewById(R.id.myHbt_btn_sure).performClick();
        Robolectric.buildActivity(Y_BuyingPatternActivity.class, waitForStarted(Y_BuyingPatternActivity.class))
                .setup().get().findViewById(R.id.buyway_btn_sure).performClick();
        // The wizard ends by starting LogoActivity; by then the user must be stored under the
        // openid with the typed nickname.
        waitForStarted(LogoActivity.class);
        assertEquals("微信新人", backend.users.get("union-9").nickName);
    }

    @Test
    public void aMobileNumberIsBoundAndMovedToAnotherOne() throws Exception {
        // Marks the server account as unbound before the bind screen loads.
        user.isBindMobile = 0;
        Y_BindMobileActivity bind = Robolectric.buildActivity(Y_BindMobileActivity.class).setup().get();
        type(bind, R.id.reg_username_edittext, "13700137000");
        bind.findViewById(R.id.reg_tv).performClick();
        // Waits until the backend has issued a code for this number and the app holds the same
        // code in GVariables, so the code typed below is the current one.
        waitUntil(() -> backend.smsCodes.containsKey("13700137000")
                && backend.smsCodes.get("13700137000").equals(GVariables.getInstance().getYzcode()));
        type(bind, R.id.reg_password_edittext, "pass1234");
        type(bind, R.id.reg_password_et_again, "pass1234");
        type(bind, R.id.log_yzcode_edittext, backend.smsCodes.get("13700137000"));
        bind.findViewById(R.id.reg_btn).performClick();
        // A successful bind must update both the server account and the client flag.
        waitUntil(() -> user.isBindMobile == 1 && GVariables.getInstance().getIsBindMobile() == 1);
        assertEquals("13700137000", user.mobile);

        Y_ChangeBindMobileActivity change = Robolectric.buildActivity(Y_ChangeBindMobileActivity.class).setup().get();
        // No number is typed here: the code goes to the number already bound, 13700137000.
        change.findViewById(R.id.reg_tv).performClick();
        waitUntil(() -> backend.smsCodes.containsKey("13700137000")
                && backend.smsCodes.get("13700137000").equals(GVariables.getInstance().getYzcode()));
        type(change, R.id.log_yzcode_edittext, backend.smsCodes.get("13700137000"));
        change.findViewById(R.id.reg_btn).performClick();
        Y_ChangeBindMobileNextActivity next = Robolectric.buildActivity(Y_ChangeBindMobileNextActivity.class,
                waitForStarted(Y_ChangeBindMobileNextActivity.class)).setup().get();
        type(next, R.id.reg_username_edittext, "13600136000");
        next.findViewById(R.id.reg_tv).performClick();
        waitUntil(() -> backend.smsCodes.containsKey("13600136000")
                && backend.smsCodes.get("13600136000").equals(GVariables.getInstance().getYzcode()));
        type(next, R.id.log_yzcode_edittext, backend.smsCodes.get("13600136000"));
        next.findViewById(R.id.reg_btn).performClick();
        // Once the new number's code is accepted, the flow returns to Y_UserDtlActivity and the
        // account holds the new number.
        waitForStarted(Y_UserDtlActivity.class);
        assertEquals("13600136000", user.mobile);
    }

    @Test
    public void theSettingsScreensShowTheStateSaveTheTimeoutAndListThePartners() throws Exception {
        // A bound mobile plus phone login is expected to show the protected state and make the
        // password row visible.
        GVariables.getInstance().setIsBindMobile(1);
        GVariables.getInstance().setPhoneLogin(true);
        Y_SettingsActivity settings = Robolectric.buildActivity(Y_SettingsActivity.class).setup().get();
        assertEquals("已保护", text(settings, R.id.tv_safe_prompt));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_pwdset).getVisibility());

        SettingActivity old = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Spinner timeout = old.findViewById(R.id.Spinner01);
        // Spinner position 3 is expected to map to timeout "15", stored both in
        // GVariables.timetout and in the "setting" preferences.
        timeout.setSelection(3);
        waitUntil(() -> "15".equals(GVariables.getInstance().timetout));
        assertEquals("15", app.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("timetout", ""));

        MoresActivity mores = Robolectric.buildActivity(MoresActivity.class).setup().get();
        // Share opens an smsto intent whose body is the share_sms string.
        mores.findViewById(R.id.softshare).performClick();
        Intent share = shadowOf(mores).getNextStartedActivity();
        assertEquals("smsto", share.getData().getScheme());
        assertEquals(app.getString(R.string.share_sms), share.getStringExtra("sms_body"));

        MoreActivity partners = Robolectric.buildActivity(MoreActivity.class).setup().get();
        ListView list = partners.findViewById(R.id.more_list);
        // The partner list fills asynchronously from the backend and should end with 2 entries.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // With latestVersion 2 the version screen shows an AlertDialog; with 1 it goes on to
        // Y_MainActivity.
        backend.latestVersion = 2;
        Robolectric.buildActivity(VersionActivity.class).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        backend.latestVersion = 1;
        Robolectric.buildActivity(VersionActivity.class).setup();
        waitForStarted(Y_MainActivity.class);
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneIsRefused() throws Exception {
        SugActivity sug = Robolectric.buildActivity(SugActivity.class).setup().get();
        // Submitting an empty text sends nothing to the backend.
        sug.findViewById(R.id.sug_btn_sub).performClick();
        assertTrue(backend.feedback.isEmpty());
        type(sug, R.id.sug_content, "扫码很快，希望增加历史导出");
        sug.findViewById(R.id.sug_btn_sub).performClick();
        // A sent text yields exactly one feedback entry, and the input field is then cleared.
        waitUntil(() -> backend.feedback.size() == 1);
        waitUntil(() -> text(sug, R.id.sug_content).isEmpty());
    }

    @Test
    public void theAccountHubOpensItsScreensAndTheProfileFormLoadsChecksAndSaves() throws Exception {
        // The main service is started before the account hub is built.
        startMainService();
        AccountActivity hub = Robolectric.buildActivity(AccountActivity.class).setup().get();
        hub.findViewById(R.id.change_pword).performClick();
        waitForStarted(UpPWrodActivity.class);
        // Set before the form opens, so the name field must be filled from the server.
        user.profile.put("UserName", "王小明");
        hub.findViewById(R.id.write_my_info).performClick();
        WriteMyInfoActivity form = Robolectric.buildActivity(WriteMyInfoActivity.class,
                waitForStarted(WriteMyInfoActivity.class)).setup().get();
        waitUntil(() -> "王小明".equals(text(form, R.id.edit_myinfo_name)));
        form.findViewById(R.id.get_address_btn).performClick();
        // Reaches the private mWheelList by reflection; renaming that field breaks this test.
        java.lang.reflect.Field wheels = WriteMyInfoActivity.class.getDeclaredField("mWheelList");
        wheels.setAccessible(true);
        com.zalrobex.common.wheel.WheelCities cities = (com.zalrobex.common.wheel.WheelCities) wheels.get(form);
        // The province adapter is expected to hold 3 items.
        assertEquals(3, cities.getmAdapter0().getItemsCount());
        // the province wheel, filled after its adapter was set, shows the provinces when drawn
        ViewGroup provinces = cities.findViewById(R.id.provincial);
        // Drawing into a 10x10 bitmap is enough to make the wheel create its item views; child
        // index 2 is then read.
        provinces.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10,
                android.graphics.Bitmap.Config.ARGB_8888)));
        assertEquals("北京市", ((TextView) provinces.getChildAt(2).findViewById(R.id.textview_name)).getText().toString());
        type(form, R.id.edit_myinfo_phone, "13800138000");
        // "51800" has 5 digits and is refused: the text stays in the field and no PostCode is
        // saved. The 6-digit "518000" below is accepted.
        type(form, R.id.post_address_ed, "51800");
        form.findViewById(R.id.submit_btn).performClick();
        assertEquals("51800", text(form, R.id.post_address_ed));
        assertTrue(user.profile.get("PostCode") == null);
        type(form, R.id.post_address_ed, "518000");
        form.findViewById(R.id.submit_btn).performClick();
        waitUntil(() -> "518000".equals(user.profile.get("PostCode")));
    }
}
