package libcocos2dcpp;

import com.belvirex.slotmachines.Ads.AdManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native methods of AdManager in libcocos2dcpp; see NativeGame. */
@Implements(AdManager.class)
public class ShadowAdManager {
    /**
     * Each method here only records its call in NativeGame.calls, so the native game never learns
     * of these ad events and nothing reacts to them.
     */
    @Implementation
    protected static void jniAdANRRateDetected(int anrRate) {
        NativeGame.record("jniAdANRRateDetected", anrRate);
    }

    @Implementation
    protected static void jniAdANRRateDetectedIronSource(int anrRate) {
        NativeGame.record("jniAdANRRateDetectedIronSource", anrRate);
    }

    @Implementation
    protected static void jniAdVideoDidShow(int adType) {
        NativeGame.record("jniAdVideoDidShow", adType);
    }

    @Implementation
    protected static void jniAdVideoDidShowFailed(int adType) {
        NativeGame.record("jniAdVideoDidShowFailed", adType);
    }

    @Implementation
    protected static void jniAdVideoDidCache(int adType) {
        NativeGame.record("jniAdVideoDidCache", adType);
    }

    @Implementation
    protected static void jniAdVideoDidCacheFailed() {
        NativeGame.record("jniAdVideoDidCacheFailed");
    }

    @Implementation
    protected static void jniAdVideoDidDismiss(int adType) {
        NativeGame.record("jniAdVideoDidDismiss", adType);
    }

    @Implementation
    protected static void jniAdVideoCompleted(int adType) {
        NativeGame.record("jniAdVideoCompleted", adType);
    }

    @Implementation
    protected static void jniAdInterstitialDidCache(int adType) {
        NativeGame.record("jniAdInterstitialDidCache", adType);
    }

    @Implementation
    protected static void jniAdInterstitialDidShow(int adType) {
        NativeGame.record("jniAdInterstitialDidShow", adType);
    }

    @Implementation
    protected static void jniAdInterstitialDidDismiss(int adType) {
        NativeGame.record("jniAdInterstitialDidDismiss", adType);
    }
}
