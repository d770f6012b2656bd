package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

/** Stand-in for Umeng's game analytics (not served here): logs under the tag "Umeng". */
public class UMGameAgent {
    public static void init(Context context) {
        Log.i(MobclickAgent.TAG, "UMGameAgent.init");
    }
}
