package com.google.android.gms.internal.ads;

/** Stand-in for a Play services internal (not served here): the value ll1 hands out. */
public class jr1 {
}
