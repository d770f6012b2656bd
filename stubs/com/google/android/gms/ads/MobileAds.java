package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for the AdMob SDK (not served here; no ad network is reached): initialization completes
 * with a callback posted to the main looper, as every ad event here is.
 */
public class MobileAds {
    private static float appVolume = 1.0f;

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {
                });
            }
        });
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    /** The stand-in's own: delivers an ad event on the main looper. */
    public static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    /** The stand-in's own: an empty or null ad unit id gets no fill. */
    public static LoadAdError loadError(String adUnitId) {
        return adUnitId == null || adUnitId.isEmpty() ? new LoadAdError(3, "No ad unit id", "com.google.android.gms.ads") : null;
    }
}
