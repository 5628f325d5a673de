/* Stand-in for Umeng push (com.umeng.message): no push service, so no registration id. */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return "";
    }
}
