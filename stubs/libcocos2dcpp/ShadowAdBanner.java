package libcocos2dcpp;

import com.belvirex.slotmachines.Ads.AdBanner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native methods of AdBanner in libcocos2dcpp; see NativeGame. */
@Implements(AdBanner.class)
public class ShadowAdBanner {
    /**
     * Records the height instead of handing it to native code, so no layout in the game reacts to
     * it.
     */
    @Implementation
    protected static void jniAdBannerDidGetHeight(float height) {
        NativeGame.record("jniAdBannerDidGetHeight", height);
    }

    @Implementation
    protected static void jniAdBannerWillDisplay() {
        NativeGame.record("jniAdBannerWillDisplay");
    }

    @Implementation
    protected static void jniAdBannerWillDismiss() {
        NativeGame.record("jniAdBannerWillDismiss");
    }
}
