/*
 * Sets package-manager state through Robolectric shadows and checks what b_2 answers: granted and
 * denied permissions, the app's own package name, label, icon and version, and a missing package.
 * The instant-app test flags packages instant by setting PRIVATE_FLAG_INSTANT on their stored
 * ApplicationInfo and moves the calling uid through ShadowBinder. The expectations there show that
 * a calling uid with its own package is answered for that package, not for the app.
 */
package com.google.android.gms.common.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/** b_2's permission, application and package look-ups and its instant-app check. */
@RunWith(RobolectricTestRunner.class)
public class PackageLookupsTest {
    /**
     * JUnit makes a new test object per test, so each test gets a fresh b_2 over the Robolectric
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final b_2 lookups = new b_2(app);
    private final String self = app.getPackageName();

    @Test
    public void lookupsAnswerFromThePackageManager() throws Exception {
        // Only INTERNET is granted through the shadow application; CAMERA stays denied.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        assertEquals(PackageManager.PERMISSION_GRANTED, lookups.a(Manifest.permission.INTERNET));
        assertEquals(PackageManager.PERMISSION_DENIED, lookups.a(Manifest.permission.CAMERA));
        // This permission is expected to be granted although only INTERNET was granted above, so
        // this look-up answers from the package's own record rather than the app's granted
        // permissions.
        assertEquals(PackageManager.PERMISSION_GRANTED, lookups.b(Manifest.permission.ACCESS_NETWORK_STATE, self));
        assertEquals(PackageManager.PERMISSION_DENIED, lookups.b(Manifest.permission.CAMERA, self));

        assertEquals(self, lookups.c(self, 0).packageName);
        assertEquals("Zeus Slots", lookups.d(self).toString());
        Pair<CharSequence, Drawable> labelAndIcon = lookups.e(self);
        assertEquals("Zeus Slots", labelAndIcon.first.toString());
        assertNotNull(labelAndIcon.second);
        assertEquals("1.0", lookups.f(self, 0).versionName);
        // An unknown package is expected to throw NameNotFoundException rather than give null.
        assertThrows(PackageManager.NameNotFoundException.class, () -> lookups.d("com.missing"));
    }

    @Test
    public void instantAppCheckAsksAboutTheCaller() {
        assertFalse(lookups.g());
        // Setting the flag on the stored info is enough to make the app itself count as instant.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(self).applicationInfo.privateFlags |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
        assertTrue(lookups.g());

        PackageInfo caller = new PackageInfo();
        caller.packageName = "com.caller";
        caller.applicationInfo = new ApplicationInfo();
        shadowOf(app.getPackageManager()).installPackage(caller);
        shadowOf(app.getPackageManager()).setNameForUid(4321, "com.caller");
        // With the caller mapped to com.caller, which is not instant, the answer is false even
        // though the app itself is flagged instant.
        ShadowBinder.setCallingUid(4321);
        assertFalse(lookups.g());
        // A uid with no package name also gives false.
        ShadowBinder.setCallingUid(9999);
        assertFalse(lookups.g());
        ShadowBinder.setCallingUid(4321);
        // Once the caller's own package is flagged, the answer becomes true.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.caller").applicationInfo.privateFlags |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
        assertTrue(lookups.g());
    }
}
