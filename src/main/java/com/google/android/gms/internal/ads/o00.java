package com.google.android.gms.internal.ads;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public final class o00 extends b10
{
    private final double c;
    private final int d_4;
    private final int e;
    private final Drawable a;
    private final Uri b;

    @Override
    public final d.a.a.a.b.a zzf() {
        return d.a.a.a.b.b_2.v3(a);
    }

    @Override
    public final double zzb() {
        return c;
    }

    @Override
    public final int zzc() {
        return e;
    }

    @Override
    public final int zzd() {
        return d_4;
    }

    @Override
    public final Uri zze() {
        return b;
    }

    /**
     * Values are stored as given, with no range checks. Note that zzc returns height and zzd
     * returns width.
     */
    public o00(Drawable drawable, Uri uri, double scale, int width, int height) {
        this.a = drawable;
        this.b = uri;
        this.c = scale;
        this.d_4 = width;
        this.e = height;
    }
}
