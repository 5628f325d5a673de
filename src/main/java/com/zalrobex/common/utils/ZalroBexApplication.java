/*
 * On process start, creates the shared WeChat API object with WX_APP_ID and registers the app. The
 * static weixinApi is null until Application.onCreate has run.
 */
package com.zalrobex.common.utils;

import android.app.Application;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 应用入口：创建微信登录用的 API，WXEntryActivity 用它处理微信的回调
 */
public class ZalroBexApplication extends Application {
    /** 微信开放平台的 AppID，与 WXEntryActivity 换取 access_token 时用的相同 */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static IWXAPI weixinApi;

    @Override
    public void onCreate() {
        super.onCreate();
        weixinApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        weixinApi.registerApp(WX_APP_ID);
    }
}
