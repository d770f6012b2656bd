package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Stand-in for the AdMob SDK's interstitial (not served here): a load fills unless the ad unit id
 * is empty; show reports shown, then dismissed, as if the player closed it. Events come on the
 * main looper.
 */
public class InterstitialAd {
    private FullScreenContentCallback callback = null;

    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback loadCallback) {
        final LoadAdError error = MobileAds.loadError(adUnitId);
        MobileAds.post(new Runnable() {
            public void run() {
                if (error != null) {
                    loadCallback.onAdFailedToLoad(error);
                } else {
                    loadCallback.onAdLoaded(new InterstitialAd());
                }
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo(InterstitialAd.class.getName());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        MobileAds.post(new Runnable() {
            public void run() {
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
