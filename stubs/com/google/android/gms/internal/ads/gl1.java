package com.google.android.gms.internal.ads;

/** Stand-in for a Play services internal (not served here): what hands ll1 its value. */
public interface gl1 {
    jr1 a();
}
