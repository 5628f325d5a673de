/*
 * Delegates to NetUtils.checkInternet: true only when the active network is connected.
 */
package com.zalrobex.common.utils;

import android.content.Context;

/**
 * 网络状态
 */
public class NetwopkUtil {
    public static boolean isNetworkConnected(Context context) {
        return NetUtils.checkInternet(context);
    }
}
