package com.google.android.gms.internal.ads;

/** Stand-in for a Play services internal (not served here): refuses a null value. */
public final class r94 {
    public static <T> T b(T value) {
        if (value == null) {
            throw new NullPointerException("a provider gave null");
        }
        return value;
    }
}
