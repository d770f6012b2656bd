package com.google.android.gms.ads;

/** Stand-in for the AdMob SDK (not served here): what a banner's loads report. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
