/*
 * Reads device facts for reports: OS release, manufacturer, brand and model from Build, language
 * and country from the resource configuration's locale, and the default time-zone ID.
 */
package com.lorravik.push.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

/**
 * 设备信息
 */
public class SystemInfoUtils {
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getLanguage(Context context) {
        return locale(context).getLanguage();
    }

    public static String getCountry(Context context) {
        return locale(context).getCountry();
    }

    /**
     * The context is unused here; the ID comes from the JVM default TimeZone, for example
     * "Europe/Paris".
     */
    public static String getTimeZone(Context context) {
        return TimeZone.getDefault().getID();
    }

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().locale;
    }
}
