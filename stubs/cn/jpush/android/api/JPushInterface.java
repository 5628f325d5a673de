/*
 * Stand-in for the JPush SDK (cn.jpush), a push service that is not rebuilt here: it keeps the
 * alias and tags it is given, answers success, and names the extras of a notification.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    static String sAlias;
    static Set<String> sTags;

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                      final TagAliasCallback callback) {
        sAlias = alias;
        sTags = tags;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
