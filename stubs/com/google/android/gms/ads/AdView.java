package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the AdMob SDK's banner view (not served here): a load fills unless the ad unit id
 * is empty, reported to its listener on the main looper; pause, resume and destroy are logged
 * under the tag "AdMob".
 */
public class AdView extends FrameLayout {
    private String adUnitId = null;
    private AdSize adSize = null;
    private AdListener adListener = null;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.post(new Runnable() {
            public void run() {
                LoadAdError error = MobileAds.loadError(adUnitId);
                if (adListener == null) {
                    return;
                }
                if (error != null) {
                    adListener.onAdFailedToLoad(error);
                } else {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void pause() {
        Log.i("AdMob", "AdView pause " + adUnitId);
    }

    public void resume() {
        Log.i("AdMob", "AdView resume " + adUnitId);
    }

    public void destroy() {
        Log.i("AdMob", "AdView destroy " + adUnitId);
    }
}
