package com.google.android.gms.common.util;

import android.os.Build;

/** Stand-in for a Play services internal (not served here): API level checks. */
public final class n {
    /** API level 26 or higher. */
    public static boolean h() {
        return Build.VERSION.SDK_INT >= 26;
    }
}
