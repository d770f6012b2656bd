/*
 * Wraps a Context and forwards permission checks and package lookups to it or to its
 * PackageManager, one call each. NameNotFoundException for an unknown package passes to the
 * caller. d and e both read the ApplicationInfo with flags 0; e reads it once and returns the
 * label and icon together as a Pair.
 */
package com.google.android.gms.common.m;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.util.Pair;

import com.google.android.gms.common.util.n;

public class b_2 {
    protected final Context context;
    
    public b_2(Context context) {
        this.context = context;
    }
    
    public int a(String permission) {
        return this.context.checkCallingOrSelfPermission(permission);
    }
    
    public int b(String permission, String packageName) {
        return this.context.getPackageManager().checkPermission(permission, packageName);
    }
    
    public ApplicationInfo c(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(packageName, flags);
    }
    
    public CharSequence d(String packageName) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationLabel(this.context.getPackageManager().getApplicationInfo(packageName, 0));
    }
    
    public Pair<CharSequence, Drawable> e(String packageName) throws PackageManager.NameNotFoundException {
        ApplicationInfo applicationInfo = this.context.getPackageManager().getApplicationInfo(packageName, 0);
        return Pair.create(this.context.getPackageManager().getApplicationLabel(applicationInfo), this.context.getPackageManager().getApplicationIcon(applicationInfo));
    }
    
    public PackageInfo f(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(packageName, flags);
    }
    
    /**
     * If the caller's uid is this process's own, as it also is outside a Binder call, the answer
     * comes from a.a. Otherwise, when n.h() holds, it looks up the calling uid's package name and
     * asks PackageManager.isInstantApp. A null name, or n.h() being false, gives false.
     */
    public boolean g() {
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return a.a(this.context);
        }
        if (n.h()) {
            final String nameForUid = this.context.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (nameForUid != null) {
                return this.context.getPackageManager().isInstantApp(nameForUid);
            }
        }
        return false;
    }
}
