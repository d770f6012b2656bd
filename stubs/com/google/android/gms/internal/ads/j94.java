package com.google.android.gms.internal.ads;

/** Stand-in for a Play services internal (not served here): a provider. */
public interface j94 {
    Object zzb();
}
