package com.google.android.gms.ads;

/** Stand-in for the AdMob SDK (not served here): what a full-screen ad reports while shown. */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
