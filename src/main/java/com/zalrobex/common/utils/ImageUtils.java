/*
 * Copies the display density and the pixel width and height into Config's static fields. Code that
 * reads them before setWindowDisplay runs sees whatever values Config started with.
 */
package com.zalrobex.common.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.zalrobex.common.base.Config;

/**
 * 图片与屏幕尺寸
 */
public class ImageUtils {
    /**
     * 记录屏幕尺寸，供对话框等按屏幕宽度布局
     */
    public static void setWindowDisplay(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        Config.DENSITY = dm.density;
        Config.SCREEN_WIDTH = dm.widthPixels;
        Config.SCREEN_HEIGHT = dm.heightPixels;
    }
}
