package com.google.android.gms.common.m;

import android.content.Context;

import com.google.android.gms.common.util.n;

/** Stand-in for a Play services internal (not served here): the instant-app check. */
public class a {
    /** Whether this app runs as an instant app. */
    public static boolean a(Context context) {
        return n.h() && context.getPackageManager().isInstantApp();
    }
}
