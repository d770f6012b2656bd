package com.google.android.gms.internal.ads;

/** Stand-in for a Play services internal (not served here): a result callback. */
public interface yi3 {
    void zza(Throwable error);

    void zzb(Object result);
}
