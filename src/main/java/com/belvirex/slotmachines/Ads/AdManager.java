/*
 * Keeps one shared ad coordinator that picks a mediation mode, builds the interstitial and
 * rewarded-video groups, and carries load, show and lifecycle requests to them, with results going
 * back to native code through the jni* callbacks. The static* entry points move work onto the UI
 * thread of the ZeusSlots activity. Prepare calls made while the mediation SDK is still
 * initializing are held in two queues. Once onMediationInitCompleted fires, initCompleted empties
 * those queues, spacing the loads 100 ms apart and starting videos 300 ms after interstitials. The
 * stored ANR rate is also read by isAdDisable, and it can switch every prepare call off.
 */
package com.belvirex.slotmachines.Ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.belvirex.slotmachines.Ads.api.AdLifecycle;
import com.belvirex.slotmachines.Ads.mediation.AdmobAdapter;
import com.belvirex.slotmachines.Ads.mediation.UnityGdprConsent;
import com.belvirex.slotmachines.ZeusSlots;
import com.belvirex.slotmachines.helper.ResumeHelper;

import java.util.ArrayList;

public class AdManager {
	public static void log(String message) {
	}
	
	/**
	 * Returns true on the listed devices when running that exact SDK level, or when the stored ANR
	 * rate is 4. Calling it creates the shared instance if there is none yet, and any exception
	 * counts as not disabled.
	 */
	public static boolean isAdDisable() {
		try {
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
				String device = Build.DEVICE;
				if (device != null && (device.contains("HWDRA-MG") || device.contains("U683CL") || device.contains("HWCAG-L6737M"))) {
					return true;
				}
			}
			// A rate set through onUserANRRateDetected takes effect here, so later prepare calls
			// return at once.
			if (sharedInstance().m_userANRRate == 4) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	//----------------------------------------------------------------------------------------------
	private int m_userANRRate = 0;
	/**
	 * Set on the first init call, before the disable check, so init never runs its body twice,
	 * even if that first call returned early with no groups built.
	 */
	private boolean	m_isInit = false;
	/**
	 * 0 means not chosen yet; init turns it into the caller's value or else 1, and only 1 is known
	 * to isMediationInited and isMediationIniting.
	 */
	private int	m_mediation = 0;
	/**
	 * The *2 groups are checked everywhere as fallbacks, but init builds only
	 * m_interstitialGroup1, m_videoGroup1 and m_videoGroup2, so m_interstitialGroup2 stays null.
	 */
	private InterstitialGroup m_interstitialGroup1 = null;
	private InterstitialGroup m_interstitialGroup2 = null;
	private AdQueue m_videoGroup1 = null;
	private AdQueue m_videoGroup2 = null;
	/**
	 * The loops in destroy, pause and resume go over this list; it is null until init gets past
	 * the disable check, and then starts empty.
	 */
	private ArrayList<AdLifecycle> m_allSupportAds = null;
	//----------------------------------------------------------------------------------------------
	private boolean m_interstitialPrepareIsMute = false;
	/**
	 * Groups waiting for init to finish, stored with the mute flag of the last prepare call;
	 * checkInterstitialPrepareQueue empties it.
	 */
	private ArrayList<InterstitialGroup> m_interstitialPrepareQueue = new ArrayList<>();
	//------
	private boolean m_videoPrepareIsMute = false;
	private ArrayList<AdQueue> m_videoPrepareQueue = new ArrayList<>();
	//----------------------------------------------------------------------------------------------
	private static AdManager __sharedAdManagerInstance = null;
	/**
	 * Guards creation of the singleton and the lifecycle forwarding, so a pause, resume or destroy
	 * cannot run while the instance is being created.
	 */
	private static final Object __shareAdManagerLock = new Object();
	//----------------------------------------------------------------------------------------------
	public static native void jniAdANRRateDetected(int anrRate);
	public static native void jniAdANRRateDetectedIronSource(int anrRate);
	public static native void jniAdVideoDidShow(int adType);
	public static native void jniAdVideoDidShowFailed(int adType);
	public static native void jniAdVideoDidCache(int adType);
	public static native void jniAdVideoDidCacheFailed();
	public static native void jniAdVideoDidDismiss(int adType);
	public static native void jniAdVideoCompleted(int adType);

	public static native void jniAdInterstitialDidCache(int adType);
	public static native void jniAdInterstitialDidShow(int adType);
	public static native void jniAdInterstitialDidDismiss(int adType);
	//----------------------------------------------------------------------------------------------
	public static AdManager sharedInstance() {
		synchronized (__shareAdManagerLock) {
			if (__sharedAdManagerInstance == null) {
				__sharedAdManagerInstance = new AdManager();
			}
			return __sharedAdManagerInstance;
		}
	}
	//----------------------------------------------------------------------------------------------
	public static int getAdMediation() {
		// Reads the field without calling sharedInstance, so asking for the mode never creates the
		// manager; it returns 0 before one exists.
		AdManager admanager = __sharedAdManagerInstance;
		if (admanager == null) {
			return 0;
		}
		return admanager.m_mediation;
	}
	//----------------------------------------------------------------------------------------------
	public static int getUserANRRate() {
		AdManager admanager = __sharedAdManagerInstance;
		if (admanager == null) {
			return 0;
		}
		return admanager.m_userANRRate;
	}
	//----------------------------------------------------------------------------------------------
	public void init(int adMediation, int adANRRate) {
		if (m_isInit) {
			return;
		}
		m_isInit = true;
		if (m_mediation == 0) {
			m_mediation = adMediation;
		}
		// Example: a first init(0, r) leaves m_mediation at 1, while init(3, r) keeps 3, which the
		// two isMediation* checks then treat as neither ready nor starting.
		if (m_mediation == 0) {
			m_mediation = 1;
		}
		if (isAdDisable()) {
			return;
		}
		log("Init Admob");
		// Consent is granted before the SDK starts, so the first requests go out with it already
		// set.
		UnityGdprConsent.grantGdprConsent();
		AdmobAdapter.initAds(adANRRate);
		//--------------------
		m_interstitialGroup1 = new InterstitialGroup();
		m_videoGroup1 = new AdQueue();
		m_videoGroup2 = new AdQueue();

		// The same adapter object is placed in both the interstitial group and the first video
		// queue, while the second video queue gets its own adapter.
		AdmobAdapter admob = new AdmobAdapter();
		m_interstitialGroup1.addItem(admob);
		m_videoGroup1.addAd(admob);

		admob = new AdmobAdapter();
		m_videoGroup2.addAd(admob);
		m_allSupportAds = new ArrayList<>();
	}
	//----------------------------------------------------------------------------------------------
	private boolean isMediationInited() {
		if (m_mediation == 1) {
			return AdmobAdapter.isSdkInitialized();
		}
		return false;
	}
	//----------------------------------------------------------------------------------------------
	private boolean isMediationIniting() {
		if (m_mediation == 1) {
			return AdmobAdapter.isInitializing();
		}
		return false;
	}
	//----------------------------------------------------------------------------------------------
	public static void staticInit(final int adMediation, final int adANRRate) {
		// Runs on the UI thread so it is ordered with the other static* calls that change the
		// groups.
		ZeusSlots.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdManager.sharedInstance().init(adMediation, adANRRate);
			}
		});
	}
	//----------------------------------------------------------------------------------------------
	public boolean isInterstitialReady() {
		// While the SDK is starting this reports not ready even when an item could be, which
		// matches showInterstitial doing nothing then.
		if (isMediationIniting()) {
			return false;
		}
		boolean result = false;
		if (m_interstitialGroup1 != null) {
			result = m_interstitialGroup1.hasReadyItem();
		}
		if (!result && m_interstitialGroup2 != null) {
			result = m_interstitialGroup2.hasReadyItem();
		}
		return result;
	}
	//----
	public static boolean staticShowInterstitial(final boolean mute) {
		// Readiness is checked on the calling thread before the show is posted, so the returned
		// value is a snapshot and the later show may still find nothing ready and start a prepare.
		boolean result = sharedInstance().isInterstitialReady();
		ZeusSlots.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdManager.sharedInstance().showInterstitial(mute);
			}
		});
		return result;
	}
	//----------------------------------------------------------------------------------------------
	private boolean checkInterstitialPrepareQueue() {
		boolean result = false;
		try {
			if (m_interstitialPrepareQueue.size() > 0) {
				long delayTime = 0;
				// Example with two groups: the first prepares at once and the second 100 ms later;
				// the posted runnable reads the mute field when it runs, not when it is posted.
				for (final InterstitialGroup group : m_interstitialPrepareQueue) {
					if (delayTime > 0) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								group.prepare(m_interstitialPrepareIsMute);
							}
						}, delayTime);
					} else {
						group.prepare(m_interstitialPrepareIsMute);
					}
					delayTime += 100;
					result = true;
				}
				// Cleared after the loop so each queued group is prepared once per init
				// completion.
				m_interstitialPrepareQueue.clear();
			}
		} catch (Exception e) {
		}
		// Reports whether any interstitial was started, which initCompleted uses to decide whether
		// to delay the video loads.
		return result;
	}
	//----
	private void checkVideoPrepareQueue() {
		try {
			if (m_videoPrepareQueue.size() > 0) {
				long delayTime = 0;
				for (final AdQueue group : m_videoPrepareQueue) {
					if (delayTime > 0) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								group.advanceQueue(m_videoPrepareIsMute);
							}
						}, delayTime);
					} else {
						group.advanceQueue(m_videoPrepareIsMute);
					}
					delayTime += 100;
				}
				m_videoPrepareQueue.clear();
			}
		} catch (Exception e) {
		}
	}
	//----------------------------------------------------------------------------------------------
	public void prepareInterstitial(final boolean mute) {
		if (isAdDisable()) {
			return;
		}
		// Only a first call actually starts init, because of the m_isInit guard; later calls made
		// while the SDK is neither ready nor starting fall through to the direct prepare branch.
		if (!isMediationInited() && !isMediationIniting()) {
			init(m_mediation, m_userANRRate);
		}
		if (isMediationIniting()) {
			try {
				// The old entries are replaced instead of added to, so repeated prepare calls
				// during init queue each group only once.
				if (m_interstitialPrepareQueue != null && m_interstitialPrepareQueue.size() > 0) {
					m_interstitialPrepareQueue.clear();
				}
				if (m_interstitialGroup1 != null && m_interstitialPrepareQueue != null) {
					m_interstitialPrepareQueue.add(m_interstitialGroup1);
				}
				if (m_interstitialGroup2 != null && m_interstitialPrepareQueue != null) {
					m_interstitialPrepareQueue.add(m_interstitialGroup2);
				}
				m_interstitialPrepareIsMute = mute;
			} catch (Exception e) {

			}
		} else {
			// Group2 is delayed by 100 ms only when group1 was prepared first; on its own it is
			// prepared at once.
			long delayTime = 0;
			if (m_interstitialGroup1 != null) {
				m_interstitialGroup1.prepare(mute);
				delayTime += 100;
			}
			if (m_interstitialGroup2 != null) {
				if (delayTime > 0) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							m_interstitialGroup2.prepare(mute);
						}
					}, delayTime);
				} else {
					m_interstitialGroup2.prepare(mute);
				}
			}
		}
	}
	//----
	public static void staticPrepareInterstitial(final boolean mute) {
		ZeusSlots.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdManager.sharedInstance().prepareInterstitial(mute);
			}
		});
	}
	//----------------------------------------------------------------------------------------------
	public void showInterstitial(boolean mute) {
		// Ignored during SDK start, and the interstitial group prepares itself again when a show
		// fails, so an empty show still leads to a new load.
		if (isMediationIniting()) {
			return;
		}
		boolean anyShown = false;
		if (m_interstitialGroup1 != null) {
			anyShown = m_interstitialGroup1.show(mute);
		}
		if (!anyShown && m_interstitialGroup2 != null) {
			m_interstitialGroup2.show(mute);
		}
	}
	//----------------------------------------------------------------------------------------------
	public void prepareAdVideo(final boolean mute) {
		if (isAdDisable()) {
			return;
		}
		if (!isMediationInited() && !isMediationIniting()) {
			init(m_mediation, m_userANRRate);
		}
		if (isMediationIniting()) {
			try {
				// Same scheme as prepareInterstitial: during init the video queues are recorded
				// for checkVideoPrepareQueue, and otherwise m_videoGroup2 advances 100 ms after
				// m_videoGroup1.
				if (m_videoPrepareQueue != null && m_videoPrepareQueue.size() > 0) {
					m_videoPrepareQueue.clear();
				}
				if (m_videoGroup1 != null && m_videoPrepareQueue != null) {
					m_videoPrepareQueue.add(m_videoGroup1);
				}
				if (m_videoGroup2 != null && m_videoPrepareQueue != null) {
					m_videoPrepareQueue.add(m_videoGroup2);
				}
				m_videoPrepareIsMute = mute;
			} catch (Exception e) {

			}
		} else {
			long delayTime = 0;
			if (m_videoGroup1 != null) {
				m_videoGroup1.advanceQueue(mute);
				delayTime += 100;
			}
			if (m_videoGroup2 != null) {
				if (delayTime > 0) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							m_videoGroup2.advanceQueue(mute);
						}
					}, delayTime);
				} else {
					m_videoGroup2.advanceQueue(mute);
				}
			}
		}
	}
	//----
	public static void staticPrepareAdVideo(final boolean mute) {
		ZeusSlots.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdManager.sharedInstance().prepareAdVideo(mute);
			}
		});
	}
	//----------------------------------------------------------------------------------------------
	public boolean isAdVideoCached() {
		if (isMediationIniting()) {
			return false;
		}
		boolean result = false;
		if (m_videoGroup1 != null) {
			result = m_videoGroup1.hasReadyAd();
		}
		if (!result && m_videoGroup2 != null) {
			result = m_videoGroup2.hasReadyAd();
		}
		return result;
	}
	//----
	public static boolean staticIsAdVideoCached() {
		return sharedInstance().isAdVideoCached();
	}
	//----------------------------------------------------------------------------------------------
	public void showAdVideo(boolean mute) {
		if (isMediationIniting()) {
			return;
		}
		boolean anyShown = false;
		if (m_videoGroup1 != null) {
			// m_videoGroup2 is tried only when m_videoGroup1 shows nothing.
			anyShown = m_videoGroup1.showReadyAd(mute);
		}
		if (!anyShown && m_videoGroup2 != null) {
			m_videoGroup2.showReadyAd(mute);
		}
	}
	//----
	public static boolean staticShowAdVideo(final boolean mute) {
		// As with staticShowInterstitial, the returned value comes from a check made before the
		// posted show runs.
		boolean result = sharedInstance().isAdVideoCached();
		ZeusSlots.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdManager.sharedInstance().showAdVideo(mute);
			}
		});
		return result;
	}
	//----------------------------------------------------------------------------------------------
	public void destroy(final Context context) {
		if (m_allSupportAds != null && m_allSupportAds.size() > 0) {
			for (AdLifecycle adItem : m_allSupportAds) {
				adItem.onDestroy(context);
			}
		}
	}
	//----
	public static void onDestroy(final Context context) {
		synchronized(__shareAdManagerLock) {
			if (__sharedAdManagerInstance != null) {
				__sharedAdManagerInstance.destroy(context);
			}
		}
		// Banners are forwarded after the lock is released, and even when no manager exists.
		AdBanner.onDestroy(context);
	}
	//----------------------------------------------------------------------------------------------
	public void pause(final Activity activity) {
		if (m_allSupportAds != null && m_allSupportAds.size() > 0) {
			for (AdLifecycle adItem : m_allSupportAds) {
				adItem.onPause(activity);
			}
		}
	}
	//----
	public static void onPause(final Activity activity) {
		synchronized(__shareAdManagerLock) {
			if (__sharedAdManagerInstance != null) {
				__sharedAdManagerInstance.pause(activity);
			}
		}
		AdBanner.onPause(activity);
	}
	//----------------------------------------------------------------------------------------------
	public void resume(final Activity activity) {
		if (m_allSupportAds != null && m_allSupportAds.size() > 0) {
			for (AdLifecycle adItem : m_allSupportAds) {
				adItem.onResume(activity);
			}
		}
	}
	//----
	public static void onResume(final Activity activity) {
		synchronized(__shareAdManagerLock) {
			if (__sharedAdManagerInstance != null) {
				__sharedAdManagerInstance.resume(activity);
			}
		}
		AdBanner.onResume(activity);
	}
	//----------------------------------------------------------------------------------------------
	private void initCompleted() {
		// When interstitials were started, video loading waits 300 ms so the two kinds don't begin
		// together; otherwise the queued videos start at once.
		if (checkInterstitialPrepareQueue()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					checkVideoPrepareQueue();
				}
			}, 300L);
		} else {
			checkVideoPrepareQueue();
		}
		// Banners are told after the queued prepares have been started or scheduled.
		AdBanner.onAdmobInitCompleted();
	}
	//----
	public static void onMediationInitCompleted() {
		// Hops to the UI thread so the Handler below uses its looper; the extra 500 ms delay runs
		// before the queued prepares are emptied.
		ZeusSlots.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (__shareAdManagerLock) {
					if (__sharedAdManagerInstance == null) {
						return;
					}
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							__sharedAdManagerInstance.initCompleted();
						}
					}, 500L);
				}
			}
		});
	}
	//----------------------------------------------------------------------------------------------
	public static void onUserANRRateDetected(final int anrRate) {
		ZeusSlots.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Stored on the UI thread; a value of 4 makes isAdDisable return true from then
				// on.
				sharedInstance().m_userANRRate = anrRate;
			}
		});
		// Native code is told through ResumeHelper, separately from the UI-thread store above, so
		// the two steps can run in either order.
		ResumeHelper.post(new Runnable() {
			@Override
			public void run() {
				jniAdANRRateDetected(anrRate);
			}
		});
	}
	//----------------------------------------------------------------------------------------------
	public static void onUserANRRateDetectedIronSource(final int anrRate) {
		ZeusSlots.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sharedInstance().m_userANRRate = anrRate;
			}
		});
		ResumeHelper.post(new Runnable() {
			@Override
			public void run() {
				jniAdANRRateDetectedIronSource(anrRate);
			}
		});
	}
	//----------------------------------------------------------------------------------------------
}
