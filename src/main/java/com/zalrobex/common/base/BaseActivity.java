/*
 * Base activity shared by the app's pages. It handles the top drop-down menu (login or logout,
 * more settings, exit), the login and relogin flows backed by the "user" preferences and the
 * GVariables singleton, and a shared shutdown path. Each instance registers one receiver for three
 * broadcasts. The finish broadcast closes every open page whose finish level is at least the level
 * it carries, which is how exitApp tears down the whole app. Other helpers build shared dialogs,
 * the empty-list view, and resource lookups.
 */
package com.zalrobex.common.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrobex.common.provider.ScanAnnalManager;
import com.zalrobex.common.struc.RelaCorpString;
import com.zalrobex.common.utils.HttpManager;
import com.zalrobex.common.utils.NetUtils;
import com.zalrobex.common.views.ComDialog;
import com.zalrobex.common.views.MyAlertDialog;
import com.zalrobex.kankanba.R;
import com.zalrobex.msc.Barcode.Capture2dBarcodeActivity;
import com.zalrobex.msc.Barcode.CaptureBarcodeActivity;
import com.zalrobex.msc.login.LoginActivity;
import com.zalrobex.msc.login.WebLoginActivity;
import com.zalrobex.msc.main.LocaterService;
import com.zalrobex.msc.main.MainService;
import com.zalrobex.msc.setting.MoresActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有页面的基类，
 */
public abstract class BaseActivity extends Activity {
    /**
     * Type codes for getValueFromResources; each selects which Resources getter is used.
     */
    public static final int STRINGTYPE = 1;
    public static final int DRAWABLETYPE = 2;
    public static final int COLORTYPE = 3;
    public static final int ANIMTYPE = 4;
    public static final int DIMENTYPE = 5;
    public static final int LAYOUTTYPE = 6;

    /**
     * Same object as this, kept so that inner classes and helpers can use the activity without a
     * qualified this.
     */
    private Activity mActivity = BaseActivity.this;
    /**
     * Result slot for isUpLoading, which the dialog buttons also write to.
     */
    private boolean mIsUpLoadingTag = false;
    private PopupWindow mPopupWindow;

    private LinearLayout mLoginSystem, mOutSystem, mTopMore;
    private TextView mLoginText;
    /**
     * Target page name passed on to the login page as "upactivity"; it is null when the menu was
     * opened through the one-argument initPopWindow.
     */
    private String mGoActivity;

    /**
     * Created only by InitDialog; it stays null until that runs.
     */
    protected LoadingDialog mLdDialog = null;

    private ExitBroadcastReceiver mExitReceiver;
    /**
     * Static, so every page shares one instance, and each onCreate replaces it with a manager
     * bound to the newest page.
     */
    private static ScanAnnalManager mScanannalManager; //数据库相关

    /**
     * Static string shared by all pages through the get, set and clear helpers below; clearing
     * resets it to empty rather than null.
     */
    private static String cacheCode = "";


    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // One receiver instance is registered under all three actions; onReceive tells them apart
        // by action string.
        IntentFilter itf = new IntentFilter("com.baseactivity.finish.action");
        IntentFilter itchi = new IntentFilter("com.baseactivity.delintegral.action");
        IntentFilter itLocChange = new IntentFilter("com.baseactivity.locationchange.action");
        mExitReceiver = new ExitBroadcastReceiver();
        registerReceiver(mExitReceiver, itf);
        registerReceiver(mExitReceiver, itchi);
        registerReceiver(mExitReceiver, itLocChange);

        /**
         * 生成数据库操作对象
         */
        mScanannalManager = new ScanAnnalManager(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A single unregister removes all three registrations made in onCreate.
        unregisterReceiver(mExitReceiver);
    }

    public void initPopWindow(Button topmenu) {
        this.initPopWindow(topmenu, null);
    }

    /**
     * @param topmenu 初始化顶部的菜单
     */
    private void initPopWindow(Button topmenu, String upactivity) {
        // Stored so buttonSureClick can forward it to the login page after the menu is shown.
        mGoActivity = upactivity;
        LayoutInflater layoutInflater = LayoutInflater
                .from(getApplicationContext());
        View contentView = layoutInflater
                .inflate(R.layout.topmenu, null);
        contentView.setBackgroundResource(R.drawable.topmenu_bg);
        // The window is built against the title bar's right button, but it is shown below the
        // button that was passed in.
        mPopupWindow = new PopupWindow(findViewById(R.id.title_bt_right),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setContentView(contentView);
        mLoginSystem = (LinearLayout) contentView.findViewById(R.id.login_system);
        mLoginText = (TextView) contentView.findViewById(R.id.logintest);
        mOutSystem = (LinearLayout) contentView.findViewById(R.id.out_system);
        mTopMore = (LinearLayout) contentView.findViewById(R.id.top_more);
        //根据是否登录来调节显示的菜单
        if (GVariables.getInstance().isLogin) {
            mLoginText.setText(getString(R.string.logout));
        } else {
            mLoginText.setText(getString(R.string.unlogin_title));
        }
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.showAsDropDown(topmenu);

        mLoginSystem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buttonSureClick();
            }
        });
        mTopMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                topMoveClick();
            }
        });
        mOutSystem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                outSystemClick();
            }
        });
    }

    /**
     * When the label reads "not logged in", it opens the login page and carries over the current
     * "tagg" extra and any target page. Otherwise it asks for confirmation and then logs out.
     */
    private void buttonSureClick() {
        if (getString(R.string.unlogin_title).equals(mLoginText.getText())) {
            Intent itb = new Intent();
            boolean mTagg = getIntent().getBooleanExtra(
                    "tagg", false);
            itb.putExtra("tagg", mTagg);
            if (!TextUtils.isEmpty(mGoActivity)) {
                itb.putExtra("upactivity", mGoActivity);
            }
            itb.setClass(BaseActivity.this, LoginActivity.class);
            startActivity(itb);
            mPopupWindow.dismiss();
        } else {
            ComDialog.Builder builder = new ComDialog.Builder(BaseActivity.this);
            builder.setTitle(getString(R.string.base_dialog_tip));
            builder.setMessage(getString(R.string.base_dialog_body));
            builder.setPositiveButton(getString(R.string.base_dialog_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Clears the in-memory credentials and turns off autologin and
                            // password keeping before logout() removes the stored values from the
                            // same "user" file.
                            SharedPreferences settings = getSharedPreferences(
                                    "user", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor edit = settings.edit();
                            GVariables.getInstance().username = "";
                            GVariables.getInstance().password = "";
                            GVariables.getInstance().isLogin = false;
                            edit.putBoolean("autologin", false);
                            edit.putBoolean("keeppword", false);
                            edit.commit();
                            logout();
                            mPopupWindow.dismiss();
                        }
                    });
            builder.setNegativeButton(getString(R.string.base_dialog_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Runs the exit flow and clears the login flag only when isUpLoading reports that the exit
     * went ahead at once. When an upload is running, the dialog's cancel button does that work
     * later.
     */
    private void outSystemClick() {
        if (this.isUpLoading()) {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
            GVariables.getInstance().isLogin = false;
        }
    }

    private void topMoveClick() {
        mPopupWindow.dismiss();
        Intent itb = new Intent();
        itb.setClass(this, MoresActivity.class);
        startActivity(itb);

    }

    /**
     * 登出登录：清除会话和保存的登录信息，下次启动不再自动登录
     */
    protected void logout() {
        // Stored credentials are removed outright and both phone and WeChat login flags are
        // cleared, so nothing remains for an automatic login on the next start.
        SharedPreferences settings = getSharedPreferences("user",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.remove("username");
        edit.remove("password");
        edit.putBoolean("isphonelogin", false);
        edit.putBoolean("iswxlogin", false);
        edit.remove("loginname");
        edit.remove("loginpwd");
        edit.commit();
        GVariables.getInstance().setSessionId("");
        GVariables.getInstance().cleanDataByLogout();
    }

    /**
     * 跳转登录页面
     *
     * @param context
     * @param upactivity
     * @param bundle
     */
    public void goLoginThenActivity(Context context, String upactivity, Bundle bundle) {
        Intent itb = new Intent();
        if (bundle != null)
            itb.putExtras(bundle);
        itb.putExtra("upactivity", upactivity);
        itb.setClass(context, LoginActivity.class);
        startActivity(itb);
    }

    /**
     * Drops the login flag, opens the login page with an empty target, and closes the current
     * page.
     */
    public void timeOutAndRelogin(Context context) {
        GVariables.getInstance().isLogin = false;

        goLoginThenActivity(context, "", null);
        finish();
    }

    /**
     * Unlike logout, this writes empty strings over the username and password instead of removing
     * them, and it only disables autologin.
     */
    public void userPasswordUpate(Context context) {
        showToast(getResources().getString(R.string.error_login_info_relogin));
        SharedPreferences settings = getSharedPreferences("user", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("username", "");
        edit.putString("password", "");
        edit.putBoolean("autologin", false);
        edit.commit();
        Intent itb = new Intent();
        itb.setClass(context, LoginActivity.class);
        startActivity(itb);
    }

    /**
     * Does nothing when the network check passes; otherwise its dialog offers to open the system
     * settings screen.
     */
    public void checkNetConnect(final Context context) {
        if (!NetUtils.checkInternet(context)) {
            ComDialog.Builder builder = new ComDialog.Builder(context);
            builder.setTitle(getResources().getString(R.string.no_network));
            builder.setMessage(R.string.base_set_network);
            builder.setPositiveButton(R.string.base_set_okay,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent in = new Intent("android.settings.SETTINGS");
                            startActivity(in);
                        }
                    });
            builder.setNegativeButton(R.string.base_set_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    private void goBackToSomeActivityAndClearTop(Class<?> cls) {
        Intent itb = new Intent();
        // CLEAR_TOP brings an existing instance of cls to the front and drops the pages above it;
        // this page then finishes.
        itb.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        itb.setClass(mActivity, cls);
        startActivity(itb);
        finish();
    }

    /**
     * The return value is final only when no upload is running. In that case the app exits at once
     * and true is returned. When MainService.mUpLoadok is 1, a dialog is shown and false is
     * returned right away, and a later tap on cancel exits the app from inside the dialog.
     */
    public boolean isUpLoading() {
        if (1 == MainService.mUpLoadok)// 上传中
        {
            mIsUpLoadingTag = false;
            ComDialog.Builder builder = new ComDialog.Builder(BaseActivity.this);
            builder.setTitle(R.string.base_upload_image_title);
            builder.setMessage(R.string.base_upload_image_body);
            builder.setPositiveButton(R.string.base_upload_image_keep,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mIsUpLoadingTag = false;
                        }
                    });
            builder.setNegativeButton(R.string.base_upload_image_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mIsUpLoadingTag = true;
                            if (mPopupWindow != null) {
                                mPopupWindow.dismiss();
                            }
                            GVariables.getInstance().isLogin = false;
                            exitApp();
                        }
                    });
            builder.create().show();
        } else {
            mIsUpLoadingTag = true;
            exitApp();
        }
        return mIsUpLoadingTag;
    }

    // 退出前的动作
    protected void preExitApp() {
        // Only positive image ids are deleted; zero and negative entries are skipped.
        ArrayList<Integer> al = mScanannalManager.getAllTakeImgid();
        for (int uploadid : al) {
            if (uploadid != 0 && uploadid > 0) {
                mScanannalManager.delTakeImg(Integer.toString(uploadid));
            }
        }
        //保存最后的位置
        SharedPreferences settings = getSharedPreferences("setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("endLocation", GVariables.getInstance().getLocation());
        edit.commit();

        GVariables.getInstance().setLocation(mActivity.getApplication(), "");
        // The scan type and light settings are removed from the default preferences, so the next
        // start uses their defaults.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor editor1 = prefs.edit();
        editor1.remove("preferences_scan_type");
        editor1.remove("preferences_light_open");

        editor1.commit();
    }

    /**
     * 当listvie adapter 为空，显示空的view；
     *
     * @param context
     * @return
     */
    public static View getListEmptyView(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.listview_empty_view, null);
        Button scanBar = (Button) view.findViewById(R.id.scan_barcode_btn);
        scanBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent ret = new Intent();
                ret.setClass(context, CaptureBarcodeActivity.class);
                context.startActivity(ret);
            }
        });

        Button scanBar1 = (Button) view.findViewById(R.id.scan_dbarcode_btn);
        scanBar1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent ret = new Intent();
                ret.setClass(context, Capture2dBarcodeActivity.class);
                context.startActivity(ret);
            }
        });
        return view;
    }

    /**
     * The "has registered" button opens the web login page with the target. The "not registered"
     * button acts only when upActivity is non-empty. In that case it reads "trophyId" from the
     * copied bundle, stores it with customer id "0000", and resolves upActivity by class name, so
     * upActivity must be a fully qualified class name.
     */
    protected void checkWebLogin(final Context context, String name, final String image, final String upActivity, final Bundle bundle) {

        final Intent itb = new Intent();
        if (bundle != null)
            itb.putExtras(bundle);

        new MyAlertDialog.Builder(context).setTitle(context.getString(R.string.register_web_coin_title, name))
                .setMessage(name).setPicUrl(image).setPositiveButton(getString(R.string.has_register_get_coin),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                itb.putExtra("upactivity", upActivity);
                                itb.setClass(context, WebLoginActivity.class);
                                startActivity(itb);
                            }
                        }).setNegativeButton(getString(R.string.no_register_no_coin), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TextUtils.isEmpty(upActivity)) {
                            String cid = itb.getStringExtra("trophyId");
                            GVariables.getInstance().setCidJfwCustomerId(cid, "0000");
                            try {
                                itb.setClass(context, Class.forName(upActivity));
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            autoRelaCorpAccount(context, cid, itb);
                        }
                    }
                }).create().show();
    }

    /**
     * 根据trophyId 自动建立帐号对应
     *
     * @param context
     * @param intent
     */
    public void autoRelaCorpAccount(final Context context, String trophyId, final Intent intent) {
        // Request body built from the user state id, the trophy id, location, phone number, IMEI
        // and MAC address held in GVariables.
        RelaCorpString jStr = new RelaCorpString(GVariables.getInstance().getUserStateId(), trophyId, GVariables.getInstance().getLocation(),
                GVariables.getInstance().getPhoneNumber(), GVariables.getInstance().getImei(), GVariables.getInstance().getMacAddress());
        HttpManager md = new HttpManager(context);
        md.sendPost("http://api.example:81", "/mscjf/v5.7/BarCode/AutoRegisterAndRelaCorpAccount.do",
                jStr.jsonToString4AutoRela(), new HttpManager.HttpCallback() {
                    @Override
                    public void onLoaded(JSONObject jsonObj, boolean isException,
                                         String errorStr) {
                        //isException 网络异常
                        if (isException) {
                            if (!TextUtils.isEmpty(errorStr)) {
                                showToast(errorStr);
                            }
                        } else {
                            if (jsonObj != null) {
                                try {
                                    switch (jsonObj.getInt("ResultId")) {
                                        case 1:
                                            if (intent != null) {
                                                startActivity(intent);
                                            }
                                            break;
                                        case 9:
                                            timeOutAndRelogin(context);
                                            break;
                                        default:
                                            break;
                                    }
                                } catch (JSONException e) {
                                    Log.e("zalrobex", "JSONException: " + e.toString());
                                } catch (Exception e) {
                                    Log.e("zalrobex", "Exception: " + e.toString());
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * 获取更多积分的选项；
     *
     * @param context
     */
    protected void clickGetCoinMore(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LinearLayout body = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.getmorecoin, null);
        builder.setView(body);
        builder.setNegativeButton(getString(R.string.get_more_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Created before the buttons get their listeners so that both listeners can dismiss it.
        final AlertDialog aDialog = builder.create();

        Button moreBtn = (Button) body.findViewById(R.id.get_scan_btn);
        moreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent ret = new Intent();
                ret.setClass(context, Capture2dBarcodeActivity.class);
                startActivity(ret);
                aDialog.dismiss();
            }
        });

        Button moreBtn1 = (Button) body.findViewById(R.id.get_share_btn);
        moreBtn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share intent carries empty email and text. Any exception while starting the
                // chooser is ignored, and the dialog still closes.
                try {
                    Intent it = new Intent(Intent.ACTION_SEND);
                    it.putExtra(Intent.EXTRA_EMAIL, "");
                    it.putExtra(Intent.EXTRA_TEXT, "");
                    it.setType("text/plain");
                    startActivity(Intent.createChooser(it, getString(R.string.choose_share_client)));
                } catch (Exception e) {

                }
                aDialog.dismiss();
            }
        });
        aDialog.show();
    }

    /**
     * 退出应用程序，
     * 退出时所有任务全部销毁。
     */
    protected void exitApp() {

        // Cleanup runs first, while this page is still alive. The finish broadcast then carries no
        // level extra, so the receiver reads 0, and every registered page with a finish level of 0
        // or more closes.
        preExitApp();
        Intent intent = new Intent("com.baseactivity.finish.action");
        sendBroadcast(intent);
        MainService.mAllActivity.clear();
        MainService.mIsRun = false;
        stopService(new Intent(this, MainService.class)); //停止总程序
        stopService(new Intent(this, LocaterService.class)); //停止定位程序
        finish();
    }


    /**
     * 提示语，
     *
     * @param str
     */
    public void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int strid) {
        Toast.makeText(this, strid, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示提示语，
     *
     * @param strid
     */
    public void showToastLong(int strid) {
        Toast.makeText(this, strid, Toast.LENGTH_LONG).show();
    }


    /**
     * 当广播传递过来的函数；
     *
     * @param intent
     */
    protected void resetDataByReceiver(Intent intent) {

    }

    private class ExitBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String ac = intent.getAction();
            if (ac.equals("com.baseactivity.finish.action")) {

                // Example: a broadcast without the extra reads level 0, so a page with level 0
                // finishes, while a page set to -1 stays open.
                int i = intent.getIntExtra("intent_finish_level", 0);
                if (mFinishLevel >= i) {
                    finish();
                }
            } else if (ac.equals("com.baseactivity.delintegral.action")) {
                resetDataByReceiver(intent);
            } else if (ac.equals("com.baseactivity.locationchange.action")) {
                resetDataByReceiver(intent);
            }
        }
    }

    /**
     * 释放数据时必须残构Finish的目的，
     */
    private int mFinishLevel = 0;

    protected void setFinishLevel(int level) {
        mFinishLevel = level;
    }

    //获取资源文件的信息
    public Object getValueFromResources(int type, int resourcesId) {
        Object result = null;
        Resources resources = getResources();
        switch (type) {
            case STRINGTYPE:
                result = resources.getString(resourcesId);
                break;
            case DRAWABLETYPE:
                result = resources.getDrawable(resourcesId);
                break;
            case ANIMTYPE:
                result = resources.getAnimation(resourcesId);
                break;
            case COLORTYPE:
                result = resources.getColor(resourcesId);
                break;
            case DIMENTYPE:
                result = resources.getDimension(resourcesId);
                break;
            case LAYOUTTYPE:
                result = resources.getLayout(resourcesId);
                break;
            default:
                break;
        }
        return result;
    }

    public static String getCacheCode() {
        return cacheCode;
    }

    public static void setCacheCode(String cacheCode) {
        BaseActivity.cacheCode = cacheCode;
    }

    public static void clearCacheCode() {
        BaseActivity.cacheCode = "";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_exit:
                outSystemClick();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 生成loading的dialog；
     */
    private void InitDialog() {
        mLdDialog = new LoadingDialog(this);
        mLdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Acts only on the back key's release, cancelling the dialog and calling
                // MainService.setStop. It returns false, so the key event is still passed on for
                // normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.cancel();
                    MainService.setStop();
                }
                return false;
            }
        });
    }
}
