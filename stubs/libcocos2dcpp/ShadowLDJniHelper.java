package libcocos2dcpp;

import com.belvirex.slotmachines.LDJniHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native methods of LDJniHelper in libcocos2dcpp; see NativeGame. */
@Implements(LDJniHelper.class)
public class ShadowLDJniHelper {
    @Implementation
    protected static void didPressRateButton() {
        NativeGame.record("didPressRateButton");
    }

    @Implementation
    protected static void didPressRateLaterButton() {
        NativeGame.record("didPressRateLaterButton");
    }

    @Implementation
    protected static void updateAllLocalizedPriceFailed(String s) {
        NativeGame.record("updateAllLocalizedPriceFailed", s);
    }

    /**
     * Both arrays are recorded as their element lists, not as object references, so recorded calls
     * can be compared as text.
     */
    @Implementation
    protected static void didUpdateAllLocalizedPrice(String[] productIds, String[] prices) {
        NativeGame.record("didUpdateAllLocalizedPrice", productIds, prices);
    }

    @Implementation
    protected static void purchaseProductFailed(String productId, String s1, int i) {
        NativeGame.record("purchaseProductFailed", productId, s1, i);
    }

    @Implementation
    protected static void jniPurchaseCompletedQuantity(String productId, String s1, int n, boolean b) {
        NativeGame.record("jniPurchaseCompletedQuantity", productId, s1, n, b);
    }

    @Implementation
    protected static void jniPurchaseCompletedMutiProducts(String[] productIds, String s1, int i, boolean b) {
        NativeGame.record("jniPurchaseCompletedMutiProducts", productIds, s1, i, b);
    }

    /**
     * Ignores the product id: every product gets the single answer set in
     * NativeGame.consumableProducts.
     */
    @Implementation
    protected static boolean isConsumableProduct(String s) {
        return NativeGame.consumableProducts;
    }

    /** The game's Play key is not here, so every store purchase fails the signature check. */
    @Implementation
    protected static String getGooglePlayIABBase64Key() {
        return "";
    }

    @Implementation
    protected static String getUmengAppID() {
        return NativeGame.UMENG_APP_ID;
    }

    @Implementation
    protected static String getDefaultAdmobBannerID() {
        return NativeGame.ADMOB_BANNER_ID;
    }

    @Implementation
    protected static String getDefaultAdmobInterstitialID() {
        return NativeGame.ADMOB_INTERSTITIAL_ID;
    }

    @Implementation
    protected static String getDefaultAdmobVideoID() {
        return NativeGame.ADMOB_VIDEO_ID;
    }

    /**
     * Ignores the default and returns the key itself, never a translated text.
     */
    @Implementation
    protected static String getLocalizedString(String key, String withDefaultValue) {
        return key;
    }
}
