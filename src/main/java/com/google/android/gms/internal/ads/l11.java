package com.google.android.gms.internal.ads;

/**
 * Callback for one request keyed by a. Failure and success report along the same path; failure
 * passes null where success passes the response string.
 */
final class l11 implements yi3 {

    final m11 b;

    @Override
    public final void zza(Throwable error) {
        m11.f(b).a(m11.o(b)
                .d(m11.e(b), m11.c(b), false
                        , a, null, m11.c(b).d));
    }

    @Override
    public final void zzb(Object result) {
        String response = (String) result;
        m11.f(b).a(m11.o(b)
                .d(m11.e(b), m11.c(b), false
                        , a, response, m11.c(b).d));
    }

    l11(m11 owner, String key) {
        this.b = owner;
        a = key;
    }

    final String a;
}
