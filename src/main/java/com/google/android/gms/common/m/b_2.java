package com.google.android.gms.common.m;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Binder;

import c.e.j.e_2;

import com.google.android.gms.common.util.n;

/**
 * Thin wrapper over the stored context's PackageManager and permission checks. Lookups that name a
 * missing package throw PackageManager.NameNotFoundException to the caller.
 */
public class b_2 {
    protected final Context a_4;
    
    public b_2(Context context) {
        this.a_4 = context;
    }
    
    public int a(String s) {
        // Returns PERMISSION_GRANTED or PERMISSION_DENIED. Outside a binder call this checks this
        // app's own permission.
        return this.a_4.checkCallingOrSelfPermission(s);
    }
    
    public int b(String s, String s2) {
        return this.a_4.getPackageManager().checkPermission(s, s2);
    }
    
    public ApplicationInfo c(String s, int n) throws PackageManager.NameNotFoundException {
        return this.a_4.getPackageManager().getApplicationInfo(s, n);
    }
    
    public CharSequence d(String s) throws PackageManager.NameNotFoundException {
        return this.a_4.getPackageManager().getApplicationLabel(this.a_4.getPackageManager().getApplicationInfo(s, 0));
    }
    
    public e_2<CharSequence, Drawable> e(String s) throws PackageManager.NameNotFoundException {
        // The package is looked up once, and the same ApplicationInfo supplies both the label and
        // the icon.
        ApplicationInfo applicationInfo = this.a_4.getPackageManager().getApplicationInfo(s, 0);
        return e_2.a(this.a_4.getPackageManager().getApplicationLabel(applicationInfo), this.a_4.getPackageManager().getApplicationIcon(applicationInfo));
    }
    
    public PackageInfo f(String s, int n) throws PackageManager.NameNotFoundException {
        return this.a_4.getPackageManager().getPackageInfo(s, n);
    }
    
    public boolean g() {
        // A call from this process's own uid is answered by a.a, not by the instant-app lookup.
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return a.a(this.a_4);
        }
        if (n.h()) {
            // getNameForUid returns null for a uid with no package; that case ends in false.
            final String nameForUid = this.a_4.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (nameForUid != null) {
                return this.a_4.getPackageManager().isInstantApp(nameForUid);
            }
        }
        return false;
    }
}
