package com.google.android.gms.ads.initialization;

/** Stand-in for the AdMob SDK (not served here): the state initialization ended in. */
public interface InitializationStatus {
}
