package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Stand-in for the AdMob SDK's rewarded video (not served here): a load fills unless the ad unit
 * id is empty; show reports shown, the reward, then dismissed, as if the player watched to the
 * end. Events come on the main looper.
 */
public class RewardedAd {
    private FullScreenContentCallback callback = null;

    public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback loadCallback) {
        final LoadAdError error = MobileAds.loadError(adUnitId);
        MobileAds.post(new Runnable() {
            public void run() {
                if (error != null) {
                    loadCallback.onAdFailedToLoad(error);
                } else {
                    loadCallback.onAdLoaded(new RewardedAd());
                }
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo(RewardedAd.class.getName());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        MobileAds.post(new Runnable() {
            public void run() {
                callback.onAdShowedFullScreenContent();
                rewardListener.onUserEarnedReward(new RewardItem() {
                });
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
