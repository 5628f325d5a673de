/*
 * Builds statistics-server URLs by appending the path to a fixed base; the context argument is
 * ignored.
 */
package com.lorravik.push.common;

import android.content.Context;

/**
 * 统计服务器的地址
 */
public class UrlUtils {
    static final String SERVER = "http://api.example:8080";

    public static String buildUrl(Context context, String path) {
        return SERVER + path;
    }
}
