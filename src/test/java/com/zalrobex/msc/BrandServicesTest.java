/*
 * Covers the brand features for a user signed in as 13800138000 with session s1: messages, prize
 * exchange, points, promotions, the older home screens and the older shell. Brand lists arrive
 * from the backend, so each test waits for a ListView to fill, taps a row, and builds the next
 * activity from the intent that was started. It then checks that screen, GVariables or the
 * backend.
 */
package com.zalrobex.msc;

import static com.zalrobex.kankanba.AppTestSupport.freshBackend;
import static com.zalrobex.kankanba.AppTestSupport.signedIn;
import static com.zalrobex.kankanba.AppTestSupport.waitForStarted;
import static com.zalrobex.kankanba.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrobex.common.base.GVariables;
import com.zalrobex.common.views.ImgGalleryActivity;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.action.ActionActivity;
import com.zalrobex.msc.action.ActionInfoActivity;
import com.zalrobex.msc.login.LoginActivity;
import com.zalrobex.msc.main.AdvertActivity;
import com.zalrobex.msc.main.Main;
import com.zalrobex.msc.main.MainActivity;
import com.zalrobex.msc.message.MessageActivity;
import com.zalrobex.msc.message.MessageInfoActivity;
import com.zalrobex.msc.message.Y_MessageActivity;
import com.zalrobex.msc.money.MoneyActivity;
import com.zalrobex.msc.money.MoneyInfoActivity;
import com.zalrobex.msc.trophy.ConfirmPass;
import com.zalrobex.msc.trophy.TrophyActivity;
import com.zalrobex.msc.trophy.TrophyInfoActivity;
import com.zalrobex.msc.trophy.TrophyListActivity;
import com.zalrobex.msc.trophy.TrophySucActivity;
import com.zalrobex.standin.Backend;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrandServicesTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = freshBackend();
        signedIn(backend);
    }

    /**
     * Replaces the user's linked brands with cid alone and adds the given points for that brand.
     */
    private void linked(String cid, int points) {
        java.util.List<String> l = new java.util.ArrayList<String>();
        l.add(cid);
        backend.links.put("13800138000", l);
        backend.addPoints("13800138000", cid, points, "扫码");
    }

    /**
     * Returns 0 while no adapter is set, so polling can begin before the reply arrives.
     */
    private static int rows(Activity a, int list) {
        ListView lv = a.findViewById(list);
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    /**
     * Builds the row's view from the adapter and passes it with its position and id, as a real tap
     * would.
     */
    private static void tapRow(Activity a, int list, int row) {
        ListView lv = a.findViewById(list);
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, lv.getAdapter().getItemId(row));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void messagesAreStoredFilteredAndReadOnce() throws Exception {
        linked("1", 0);
        MessageActivity list = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // the linked tea brand's two messages (and the "more" row), not the unlinked milk brand's
        waitUntil(() -> rows(list, R.id.trophy_list) >= 3);
        // After three rows appear it waits a little longer so a late extra row would show, then
        // requires exactly 3: two messages and the "more" row.
        Thread.sleep(300);
        assertEquals(3, rows(list, R.id.trophy_list));
        tapRow(list, R.id.trophy_list, 0);
        MessageInfoActivity info = Robolectric.buildActivity(MessageInfoActivity.class,
                waitForStarted(MessageInfoActivity.class)).setup().get();
        waitUntil(() -> text(info, R.id.msg_body_id).length() > 0);
        // Opening the message records exactly one read on the backend.
        assertEquals(1, backend.readMessages.size());

        // A push's title and alert are listed as one history entry. Opening the same push a second
        // time must not add another.
        Intent push = new Intent().putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "通知")
                .putExtra(JPushInterface.EXTRA_ALERT, "您有新的积分");
        Y_MessageActivity history = Robolectric.buildActivity(Y_MessageActivity.class, push).setup().get();
        assertEquals(1, rows(history, R.id.lv_list));
        // the same notification opened again is listed once
        assertEquals(1, rows(Robolectric.buildActivity(Y_MessageActivity.class, push).setup().get(), R.id.lv_list));
    }

    @Test
    public void aPrizeIsExchangedForPointsAndTheBrandsListComesBack() throws Exception {
        // Starting from 150 points, exchanging 茶具套装 must leave 50, so the prize costs 100.
        linked("1", 150);
        TrophyActivity brands = Robolectric.buildActivity(TrophyActivity.class).setup().get();
        waitUntil(() -> rows(brands, R.id.trophy_list) >= 2);
        tapRow(brands, R.id.trophy_list, 0);
        TrophyListActivity prizes = Robolectric.buildActivity(TrophyListActivity.class,
                waitForStarted(TrophyListActivity.class)).setup().get();
        waitUntil(() -> rows(prizes, R.id.trophy_list) >= 2);
        tapRow(prizes, R.id.trophy_list, 0);
        TrophyInfoActivity detail = Robolectric.buildActivity(TrophyInfoActivity.class,
                waitForStarted(TrophyInfoActivity.class)).setup().get();
        waitUntil(() -> "茶具套装".equals(text(detail, R.id.info_name)));
        detail.findViewById(R.id.submit_btn).performClick();
        // The exchange is confirmed with the user's password, secret.
        ConfirmPass confirm = Robolectric.buildActivity(ConfirmPass.class, waitForStarted(ConfirmPass.class))
                .setup().get();
        ((EditText) confirm.findViewById(R.id.password_trophy_et)).setText("secret");
        confirm.findViewById(R.id.trophy_confirm_pass_btn).performClick();
        TrophySucActivity done = Robolectric.buildActivity(TrophySucActivity.class,
                waitForStarted(TrophySucActivity.class)).setup().get();
        assertEquals(50, backend.pointsOf("13800138000", "1"));
        // The success screen's button returns to brand 1's prize list.
        done.findViewById(R.id.goto_trophy_list_btn).performClick();
        assertEquals("1", waitForStarted(TrophyListActivity.class).getStringExtra("trophyId"));
    }

    @Test
    public void pointsShowTheBalanceAndItsHistory() throws Exception {
        // After the list loads, GVariables holds 120 for brand 1, and the detail screen's total
        // shows the same figure.
        linked("1", 120);
        MoneyActivity brands = Robolectric.buildActivity(MoneyActivity.class).setup().get();
        waitUntil(() -> rows(brands, R.id.trophy_list) >= 2);
        assertEquals(120, GVariables.getInstance().getIntegralByCid("1"));
        tapRow(brands, R.id.trophy_list, 0);
        MoneyInfoActivity info = Robolectric.buildActivity(MoneyInfoActivity.class,
                waitForStarted(MoneyInfoActivity.class)).setup().get();
        waitUntil(() -> text(info, R.id.info_all_coin).contains("120"));
        info.findViewById(R.id.coin_detail_btn).performClick();
        // The detail table must gain children beyond the single one it starts with.
        waitUntil(() -> ((ViewGroup) info.findViewById(R.id.table_money_detail)).getChildCount() > 1);
        info.findViewById(R.id.get_trophy_btn).performClick();
        assertEquals("1", waitForStarted(TrophyListActivity.class).getStringExtra("trophyId"));
    }

    @Test
    public void anUnlinkedBrandIsLinkedThenItsPromotionOpensWithItsPictures() throws Exception {
        ActionActivity brands = Robolectric.buildActivity(ActionActivity.class).setup().get();
        waitUntil(() -> rows(brands, R.id.trophy_list) >= 2);
        tapRow(brands, R.id.trophy_list, 0);
        ActionInfoActivity info = Robolectric.buildActivity(ActionInfoActivity.class,
                waitForStarted(ActionInfoActivity.class)).setup().get();
        // Tapping a brand the user has not linked must link brand 1 on the backend by the time the
        // info screen is built.
        assertTrue(backend.links.get("13800138000").contains("1"));
        waitUntil(() -> text(info, R.id.goods_info).startsWith("春茶节"));
        ViewGroup thumbs = info.findViewById(R.id.gallery_imgs);
        // Both thumbnails must be present and the second tagged loaded. Tapping it opens the
        // gallery at position 1 with both photos.
        waitUntil(() -> thumbs.getChildCount() == 2 && "loaded".equals(thumbs.getChildAt(1).getTag()));
        thumbs.getChildAt(1).findViewById(R.id.pic).performClick();
        Intent gallery = waitForStarted(ImgGalleryActivity.class);
        assertEquals(1, gallery.getIntExtra("position", -1));
        assertEquals(2, gallery.getStringArrayExtra("photos").length);
    }

    @Test
    public void theOlderHomeScreensGateOnLoginShowTheBannersAndCheckTheVersion() throws Exception {
        // A newer version on the backend makes the older Main screen show its own update dialog.
        backend.latestVersion = 2;
        GVariables.getInstance().isLogin = false;
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // the offered package is fetched, and one not signed as this app is not installed
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new java.io.File(app.getExternalCacheDir(), "newversion.apk").exists());
        // Logged out, the trophy item opens LoginActivity with upactivity naming TrophyActivity.
        // Logged in, the same item opens TrophyActivity directly.
        main.findViewById(R.id.item_trophy).performClick();
        assertEquals(TrophyActivity.class.getName(),
                waitForStarted(LoginActivity.class).getStringExtra("upactivity"));
        GVariables.getInstance().isLogin = true;
        main.findViewById(R.id.item_trophy).performClick();
        waitForStarted(TrophyActivity.class);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network and broadcasting the change makes Main show its no-network
        // view.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> main.findViewById(R.id.setnotwork).getVisibility() == View.VISIBLE);

        AdvertActivity ad = Robolectric.buildActivity(AdvertActivity.class).setup().get();
        // The advert layout has three children. After ten seconds of looper time the advert screen
        // moves on to Main.
        assertEquals(3, ((ViewGroup) ad.findViewById(R.id.llayout)).getChildCount());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        waitForStarted(Main.class);
    }

    @Test
    public void theOlderShellGetsAnIdFromTheUserHandlerAndOpensTheRequestedPage() throws Exception {
        // tagg=1 must select the second page of the view pager. The test first waits until a
        // LoginName starting with U is stored in the preferences.
        MainActivity shell = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tagg", 1))
                .setup().get();
        waitUntil(() -> app.getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .getString("LoginName", "").startsWith("U"));
        assertEquals(1, ((android.support.v4.view.ViewPager) shell.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
