/*
 * Supplies the report identifiers: a random UUID stored once in the private preferences file and
 * then reused, and the package name as the client key.
 */
package com.lorravik.push.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 统计上报用的应用标识
 */
public class AppInfoUtils {
    private static final String PREFS = "lorravik_push";

    /** 本机安装的唯一标识，首次使用时生成并保存 */
    public static String getAppKey(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = sp.getString("app_key", null);
        // On the first call no key exists, so one is generated and committed synchronously; later
        // calls return that same value.
        if (key == null) {
            key = UUID.randomUUID().toString();
            sp.edit().putString("app_key", key).commit();
        }
        return key;
    }

    /** 客户端标识：应用的包名 */
    public static String getClientKey(Context context) {
        return context.getPackageName();
    }
}
