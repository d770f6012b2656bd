package com.google.android.gms.internal.ads;

import android.net.Uri;

/** Stand-in for a Play services internal (not served here): a native-ad image. */
public abstract class b10 {
    public abstract double zzb();

    public abstract int zzc();

    public abstract int zzd();

    public abstract Uri zze();

    public abstract d.a.a.a.b.a zzf();
}
