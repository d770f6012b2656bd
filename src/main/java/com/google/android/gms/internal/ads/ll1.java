/*
 * Supplies a jr1 from gl1 on every call, passing it to r94.b before returning it; a() and zzb() do
 * the same work.
 */
package com.google.android.gms.internal.ads;

public final class ll1 implements j94
{
    private final gl1 provider;

    public final jr1 a() {
        jr1 result = provider.a();
        r94.b(result);
        return result;
    }

    @Override
    public final Object zzb() {
        jr1 result = provider.a();
        r94.b(result);
        return result;
    }

    public ll1(gl1 provider) {
        this.provider = provider;
    }
}
