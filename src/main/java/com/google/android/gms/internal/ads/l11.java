package com.google.android.gms.internal.ads;

/**
 * Callback for one request and its key. Failure and success report along the same path; failure
 * passes null where success passes the response string.
 */
final class l11 implements yi3 {

    final m11 owner;

    @Override
    public final void zza(Throwable error) {
        m11.f(owner).a(m11.o(owner)
                .d(m11.e(owner), m11.c(owner), false
                        , key, null, m11.c(owner).d));
    }

    @Override
    public final void zzb(Object result) {
        String response = (String) result;
        m11.f(owner).a(m11.o(owner)
                .d(m11.e(owner), m11.c(owner), false
                        , key, response, m11.c(owner).d));
    }

    l11(m11 owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    final String key;
}
