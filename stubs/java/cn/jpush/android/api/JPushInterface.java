// Stand-in for the JPush push service: no push service runs here, so no registration id was given.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static String getRegistrationID(Context context) {
        return "";
    }
}
