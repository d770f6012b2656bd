/*
 * Builds ll1 from lambdas returning a jr1 or null and expects that same instance from both zzb and
 * a, or a NullPointerException from each when the lambda gives null. For l11, each report is
 * expected on m11's received list, with null in place of the response after zza.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** ll1 hands out its provider's value; l11 reports a keyed response to its owner. */
public class ProvidersTest {
    @Test
    public void ll1HandsOutTheProvidersValueAndRefusesNull() {
        jr1 value = new jr1();
        ll1 provided = new ll1(() -> value);
        // assertSame requires the very instance the lambda returned, not an equal copy.
        assertSame(value, provided.zzb());
        assertSame(value, provided.a());

        ll1 empty = new ll1(() -> null);
        assertThrows(NullPointerException.class, empty::zzb);
        assertThrows(NullPointerException.class, empty::a);
    }

    @Test
    public void l11ReportsTheResponseOrNullToItsOwner() {
        m11.Request request = new m11.Request("extra");
        m11 owner = new m11("context", request);

        new l11(owner, "key-1").zzb("response");
        new l11(owner, "key-2").zza(new RuntimeException("failed"));

        List<Object> reports = m11.f(owner).received;
        // Each report lists context, request, false, key, response and the request's extra, in
        // that order.
        assertEquals(Arrays.asList("context", request, false, "key-1", "response", "extra"), reports.get(0));
        assertEquals(Arrays.asList("context", request, false, "key-2", null, "extra"), reports.get(1));
    }
}
