/*
 * Immutable holder for a drawable, its Uri, a scale, a width and a height, read through b10's
 * getters. zzf wraps the drawable via d.a.a.a.b.b_2.v3 on each call. The constructor takes width
 * before height, while zzc returns height and zzd returns width.
 */
package com.google.android.gms.internal.ads;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public final class o00 extends b10
{
    private final double scale;
    private final int width;
    private final int height;
    private final Drawable drawable;
    private final Uri uri;

    @Override
    public final d.a.a.a.b.a zzf() {
        return d.a.a.a.b.b_2.v3(drawable);
    }

    @Override
    public final double zzb() {
        return scale;
    }

    @Override
    public final int zzc() {
        return height;
    }

    @Override
    public final int zzd() {
        return width;
    }

    @Override
    public final Uri zze() {
        return uri;
    }

    public o00(Drawable drawable, Uri uri, double scale, int width, int height) {
        this.drawable = drawable;
        this.uri = uri;
        this.scale = scale;
        this.width = width;
        this.height = height;
    }
}
