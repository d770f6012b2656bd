/*
 * Manages one AdMob banner for the game as a lazily created singleton, driven from native code
 * through the static entry points. staticShowBanner and staticDismissBanner move the work to the
 * UI thread. There, showBanner builds the AdView and its RelativeLayout container on first use,
 * makes the view visible and requests an ad when none has filled or a new request is due. The
 * AdListener callbacks onAdLoaded and onAdFailedToLoad update the fill and request flags.
 * Whichever of showBanner or onAdLoaded first sees a filled, undismissed banner marks it displayed
 * and reports its height and display to native code on the GL thread. Activity lifecycle calls
 * reach the instance through onPause, onResume and onDestroy under the singleton lock.
 */
package com.belvirex.slotmachines.Ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.belvirex.slotmachines.Ads.mediation.AdmobAdapter;
import com.belvirex.slotmachines.LDJniHelper;
import com.belvirex.slotmachines.ZeusSlots;

public class AdBanner extends AdListener {

    /**
     * Guards creation of and access to the singleton from the static entry points.
     */
    private static final Object __shareAdBannerLock = new Object();
    private static AdBanner __sharedAdBannerInstance;
    /**
     * Guards only m_adBannerDidDisplay, because staticIsBannerDisplaying reads it on whatever
     * thread calls it while the show, dismiss and load paths write it.
     */
    private final static Object __adBannerDidDisplayLock = new Object();

    /**
     * Set when showBanner runs before the AdMob SDK has finished initializing;
     * onAdmobInitCompleted then retries the show, and dismissBanner clears the flag so a dismissed
     * banner is not shown late.
     */
    private boolean m_isWaitingInitToShow = false;

    private String m_bannerID = null;
    /**
     * True when the next showBanner must call loadAd. It starts true, is set again after a
     * dismiss, a destroy or a failed load, and is cleared just before each request.
     */
    private boolean m_adBannerShouldRequest = true;
    /**
     * Display, dismiss and fill together decide when native code hears of a display: it is
     * reported once per show, as soon as the banner is both filled and not dismissed.
     */
    private boolean m_adBannerDidDisplay = false;
    private boolean m_adBannerDidDismiss = true;
    private boolean m_adBannerDidFill = false;
    private Point m_adBannerPosition = new Point(0, 0);
    private AdView m_bannerView = null;
    /**
     * Replaced by the adaptive size when the view is built; its pixel height is what
     * adBannerWillDisplayCallback sends to native code.
     */
    private AdSize m_adSize = AdSize.BANNER;

    /**
     * Id given to the RelativeLayout that holds the banner.
     */
    private final static int __AdViewLayoutTag = 1000;

    /**
     * Does nothing if no instance exists yet, so SDK initialization never creates a banner by
     * itself.
     */
    public static void onAdmobInitCompleted() {
        synchronized (__shareAdBannerLock) {
            if (__sharedAdBannerInstance != null) {
                __sharedAdBannerInstance.onInitCompleted();
            }
        }
    }

    private void onInitCompleted() {
        if (m_isWaitingInitToShow) {
            showBanner();
        }
    }

    public static void onPause(Context context) {
        synchronized (__shareAdBannerLock) {
            if (__sharedAdBannerInstance != null) {
                __sharedAdBannerInstance.pause(context);
            }
        }
    }

    public static void onResume(Context context) {
        synchronized (__shareAdBannerLock) {
            if (__sharedAdBannerInstance != null) {
                __sharedAdBannerInstance.resume(context);
            }
        }
    }

    public static void onDestroy(Context context) {
        synchronized (__shareAdBannerLock) {
            if (__sharedAdBannerInstance != null) {
                __sharedAdBannerInstance.destroy(context);
            }
        }
    }

    private void pause(Context context) {
        if (m_bannerView != null) {
            m_bannerView.pause();
        }
    }

    private void resume(Context context) {
        if (m_bannerView != null) {
            m_bannerView.resume();
        }
    }

    /**
     * Detaches the listener before destroying the view so no load callback reaches this instance
     * afterwards, then resets every flag to its initial value so a later showBanner builds a fresh
     * view and requests again.
     */
    private void destroy(Context context) {

        if (m_bannerView != null) {
            m_bannerView.setAdListener(null);
            m_bannerView.destroy();
            m_bannerView = null;

			synchronized (__adBannerDidDisplayLock) {
           		m_adBannerDidDisplay = false;
			}
            m_adBannerDidFill = false;
            m_adBannerShouldRequest = true;
            m_adBannerDidDismiss = true;
        }
    }

    /**
     * showBanner, dismissBanner and staticIsBannerDisplaying go through here and may create the
     * instance; the lifecycle and init hooks only use an existing one.
     */
    public static AdBanner sharedInstance() {
        synchronized (__shareAdBannerLock) {
            if (__sharedAdBannerInstance == null) {
                __sharedAdBannerInstance = new AdBanner();
            }
            return __sharedAdBannerInstance;
        }
    }

    /**
     * Posted to the UI thread because it touches the view, so it can be called from any thread.
     */
    public static void staticDismissBanner() {
        ZeusSlots.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                sharedInstance().dismissBanner();
            }
        });
    }

    // always run on ui thread
    private void dismissBanner() {
        // Cancels a show that is still waiting for SDK initialization.
        m_isWaitingInitToShow = false;

		synchronized (__adBannerDidDisplayLock) {
			m_adBannerDidDisplay = false;
		}
        m_adBannerDidDismiss = true;

        // Forces a new ad request on the next show, even when the previous ad filled.
        m_adBannerShouldRequest = true;

        if (m_bannerView != null) {

            // The view is only hidden, so the next show reuses it along with its loaded ad.
            m_bannerView.setVisibility(View.INVISIBLE);
        }

        // Native code is told of the dismiss on every call, even when no banner was displayed.
        adBannerWillDismissCallback();
    }

    public static void staticShowBanner() {
        ZeusSlots.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                sharedInstance().showBanner();
            }
        });
    }

    /**
     * Runs on the UI thread. Before SDK initialization it only records the wish to show.
     */
    private void showBanner() {
        if (AdManager.isAdDisable())
            return;

        // only shown when AdMob is the mediation in use
        if (AdManager.getAdMediation() != 1) {
            return;
        }

        if (AdmobAdapter.isSdkInitialized() == false) {
            m_isWaitingInitToShow = true;
            return;
        }

        try {
            Activity activity = ZeusSlots.getInstance();

            if (m_bannerView == null) {
                int screenHeight = getScreenHeightInPixel();
                m_adSize = getAdSize();

                int bannerHeight = m_adSize.getHeightInPixels(activity);

                m_adBannerPosition.x = 0;
                // Top edge of the banner in screen pixels, e.g. a 2340 px screen with a 150 px
                // banner gives y = 2190.
                m_adBannerPosition.y = screenHeight - bannerHeight;

                RelativeLayout relativeLayout = new RelativeLayout(activity);
                relativeLayout.setId(__AdViewLayoutTag);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The container is added on top of the existing content instead of replacing it,
                // so the game view stays beneath the banner.
                activity.addContentView(relativeLayout, params);

                m_bannerView = new AdView(activity);
                m_bannerView.setAdUnitId(bannerID());
                m_bannerView.setAdSize(m_adSize);

                // This instance receives load results through onAdLoaded and onAdFailedToLoad.
                m_bannerView.setAdListener(this);
				m_bannerView.setBackgroundColor(Color.TRANSPARENT);
                RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                relativeLayout.addView(m_bannerView, relParams);
            }

            m_bannerView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }

        m_adBannerDidDismiss = false;
        // If an ad already filled and this show has not been reported, native code is told at
        // once; otherwise onAdLoaded reports it when a load completes.
        if (m_adBannerDidFill && !m_adBannerDidDisplay) {
			synchronized (__adBannerDidDisplayLock) {
				m_adBannerDidDisplay = true;
			}

            adBannerWillDisplayCallback();
        }

        try {
            // Requests when nothing has filled yet or a reload is due. After a dismiss
            // m_adBannerShouldRequest is true, so showing again loads a new ad even though the old
            // one filled.
            if (!m_adBannerDidFill || m_adBannerShouldRequest) {
                m_adBannerShouldRequest = false;
                m_bannerView.loadAd(new AdRequest.Builder().build());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the full physical height including system bars where getRealMetrics exists (API 17 and
     * up), otherwise the app-usable height. If a call throws, it falls back to getMetrics, then to
     * 0.
     */
    private int getScreenHeightInPixel() {

        int screenHeight = 0;
        DisplayMetrics dm = new DisplayMetrics();
        Activity _activity = ZeusSlots.getInstance();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                _activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            } else {
                _activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            }
            screenHeight = dm.heightPixels;
        } catch (Exception ignored) {
            try {
                _activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                screenHeight = dm.heightPixels;
            } catch (Exception noIgnore) {
            }
        }

        return screenHeight;
    }

    private boolean isBannerEnable() {
        // False only on Android 4.4.2.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && TextUtils.equals(Build.VERSION.RELEASE, "4.4.2"))
            return false;

        return true;
    }

    /**
     * Fetched from native code on first use and cached; a null answer is fetched again on the next
     * call.
     */
    private String bannerID() {
        if (m_bannerID == null) {
            m_bannerID = LDJniHelper.getDefaultAdmobBannerID();
        }

        return m_bannerID;
    }

    /**
     * Adaptive size for the full screen width in dp, e.g. 1080 px at density 2.75 gives 392 dp.
     * Falls back to the standard BANNER if anything throws.
     */
    private AdSize getAdSize() {
        try {
            Activity activity = ZeusSlots.getInstance();
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            int adWidth = (int) (widthPixels / density);

            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        } catch (Exception ignored) {

        }
		return AdSize.BANNER;
    }

    private void adBannerWillDisplayCallback() {
        // The height is read before posting and sent ahead of the display notice, so native code
        // already has it when that notice arrives.
        final float height = m_adSize.getHeightInPixels(ZeusSlots.getInstance());
        ZeusSlots.getInstance().runOnGLThread(new Runnable() {
            public void run() {
                jniAdBannerDidGetHeight(height);
                jniAdBannerWillDisplay();
            }
        });
    }

    private void adBannerWillDismissCallback() {
        ZeusSlots.getInstance().runOnGLThread(new Runnable() {
            public void run() {
                jniAdBannerWillDismiss();
            }
        });
    }

    public static boolean staticIsBannerDisplaying() {
		// The instance is fetched before the display lock, so the two locks are always taken in
		// the order onDestroy takes them.
		AdBanner banner = sharedInstance();
		synchronized (__adBannerDidDisplayLock) {
			return banner.m_adBannerDidDisplay;
		}
    }

    /**
     * Reports the display only when showBanner has already run and no dismiss has followed. A fill
     * that arrives while dismissed is just kept, and the next showBanner reports it.
     */
    @Override
    public void onAdLoaded() {
        m_adBannerDidFill = true;
        try {
            if (!m_adBannerDidDisplay) {
                if (!m_adBannerDidDismiss) {
					synchronized (__adBannerDidDisplayLock) {
						m_adBannerDidDisplay = true;
					}
                    adBannerWillDisplayCallback();
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * The next showBanner retries the request; the fill flag is left as it was, so an earlier ad
     * can still be reported.
     */
    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        m_adBannerShouldRequest = true;
    }

    /**
     * Implemented in native code and called only on the GL thread from the callbacks above.
     */
    public static native void jniAdBannerDidGetHeight(float height);

    public static native void jniAdBannerWillDisplay();

    public static native void jniAdBannerWillDismiss();
}
