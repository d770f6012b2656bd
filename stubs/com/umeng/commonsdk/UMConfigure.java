package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

/** Stand-in for Umeng's configuration (not served here): logs under the tag "Umeng". */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void setLogEnabled(boolean enabled) {
        Log.i(MobclickAgent.TAG, "setLogEnabled " + enabled);
    }

    public static void setEncryptEnabled(boolean enabled) {
        Log.i(MobclickAgent.TAG, "setEncryptEnabled " + enabled);
    }

    /**
     * The push secret is ignored and never logged; only the other arguments reach the log line.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i(MobclickAgent.TAG, "init " + appKey + " " + channel + " " + deviceType);
    }
}
