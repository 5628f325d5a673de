/*
 * String helpers for server text and scan results: null-to-empty normalization, URL and GB2312
 * decoding that return the input on error, lenient integer parsing, MD5 hex digests, phone and
 * email checks, extraction of the numeric code from an anti-counterfeit scan URL, and mapping of
 * scan-type keys to display strings.
 */
package com.zalrobex.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zalrobex.common.base.Config;
import com.zalrobex.kankanba.R;

import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StrUtils {

    /** 扫码防伪网址前缀 */
    private static final String ZX_URL = "http://m.code-check.example/";

    /**
     * null 及 JSON 的 "null" 都转为空串
     */
    public static String tripNull(String str) {
        if (str == null || "null".equals(str)) {
            return "";
        }
        return str;
    }

    /**
     * 服务器文字的 URL 解码 (UTF-8)，出错时原样返回
     */
    public static String decodeUrl(String str) {
        // Null, empty and "null" skip decoding and all come back as "".
        if (TextUtils.isEmpty(str) || "null".equals(str)) {
            return tripNull(str);
        }
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            return str;
        }
    }

    /**
     * 把按 GB2312 读成 ISO-8859-1 的文字转为 UTF-8；已是正常文字的原样返回
     */
    public static String gb2utf8(String str) {
        if (TextUtils.isEmpty(str)) {
            return tripNull(str);
        }
        for (int i = 0; i < str.length(); i++) {
            // A char above 0xFF cannot come from an ISO-8859-1 reading, so text containing one,
            // such as Chinese characters, is returned unchanged.
            if (str.charAt(i) > 0xff) {
                return str;
            }
        }
        try {
            // ISO-8859-1 maps each char from 0 to 255 back to its original byte, and those bytes
            // are then decoded as GB2312.
            return new String(str.getBytes("ISO-8859-1"), "GB2312");
        } catch (Exception e) {
            return str;
        }
    }

    public static int strToInt(String str) {
        try {
            // Surrounding whitespace is allowed: " 42 " gives 42, while null, "4.2" or a value
            // beyond the int range gives 0.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 密码的 MD5 (32 位小写十六进制)
     */
    public static String string2md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns each byte into a value from 0 to 255 printed as two hex digits,
                // so 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Config.log(1, "string2md5: " + e.getMessage());
            return "";
        }
    }

    /**
     * 11 位手机号
     */
    public static boolean isMobileNO(String mobiles) {
        // Exactly 11 digits, starting with 1 and then a digit from 3 to 9; a number that starts
        // with 12 fails.
        return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isEmail(String email) {
        return email != null
                && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    /**
     * 从扫描内容中取出防伪网址里的码，没有则返回空串
     */
    public static String regexZxContent(String content) {
        if (content == null) {
            return "";
        }
        // The prefix may appear anywhere in the scanned text; the part from the prefix on is
        // passed along so regZxCode's prefix check holds.
        int index = content.indexOf(ZX_URL);
        if (index < 0) {
            return "";
        }
        return regZxCode(content.substring(index));
    }

    /**
     * 取出防伪网址 http://m.code-check.example/... 中的数字码
     */
    public static String regZxCode(String url) {
        if (url == null || !url.startsWith(ZX_URL)) {
            return "";
        }
        // Takes the first run of digits after the prefix: "q?c=0123x45" gives "0123", and text
        // with no digits gives "".
        Matcher m = Pattern.compile("\\d+").matcher(url.substring(ZX_URL.length()));
        return m.find() ? m.group() : "";
    }

    /**
     * 开头连续的数字
     */
    public static String getBeginNumber(String str) {
        if (str == null) {
            return "";
        }
        int end = 0;
        // "123abc" gives "123"; "abc" gives "".
        while (end < str.length() && Character.isDigit(str.charAt(end))) {
            end++;
        }
        return str.substring(0, end);
    }

    /**
     * 扫码类型的键转为显示文字
     */
    public static String barKeyToValue(Context context, String key) {
        int id;
        // Known keys map to string resources. Unknown keys are shown as they are, and null or
        // "null" becomes "".
        if (Config.BARKEY_ANTI_COUNTERFEIT.equals(key)) {
            id = R.string.bartype_anti_counterfeit_info;
        } else if (Config.BARKEY_LOGISTICS_INFO.equals(key)) {
            id = R.string.bartype_logistics_info;
        } else if (Config.BARKEY_COMMODITY_INFO.equals(key)) {
            id = R.string.bartype_commodity_info;
        } else if (Config.BARKEY_NONE_CODE.equals(key)) {
            id = R.string.bartype_query_none_code;
        } else if (Config.BARKEY_ALL_RECORDS.equals(key)) {
            id = R.string.bartype_all_query_records;
        } else if (Config.BARKEY_COMPREHENSIVE_INFO.equals(key)) {
            id = R.string.bartype_comprehensive_info;
        } else if (Config.BARKEY_QUERY_FAILED.equals(key)) {
            id = R.string.bartype_query_failed;
        } else {
            return tripNull(key);
        }
        return context.getString(id);
    }
}
