package com.google.android.gms.ads.initialization;

/** Stand-in for the AdMob SDK (not served here): told when initialization completes. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
