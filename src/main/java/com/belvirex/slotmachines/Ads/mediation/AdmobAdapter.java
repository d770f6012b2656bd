/*
 * Wraps the Google Mobile Ads SDK so one instance loads and shows one interstitial and one
 * rewarded ad, reporting interstitial events to an AdStateListener and rewarded events to an
 * AdEventListener such as AdQueue. Static state tracks SDK start-up and an ANR level taken from
 * how long MobileAds.initialize blocks its caller; level 4 makes every later load return false.
 * Each ad kind runs load, then an SDK load callback, then show, then SDK full-screen callbacks. A
 * request time limits a pending load to 2 minutes and a cache time limits a loaded ad to 50
 * minutes. A reward counts as completed only after both the reward callback and the dismiss
 * callback, in either order.
 */
package com.belvirex.slotmachines.Ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.belvirex.slotmachines.Ads.AdManager;
import com.belvirex.slotmachines.Ads.api.AdItem;
import com.belvirex.slotmachines.Ads.api.AdEventListener;
import com.belvirex.slotmachines.Ads.api.AdStateListener;
import com.belvirex.slotmachines.Ads.api.QueuedAd;
import com.belvirex.slotmachines.LDJniHelper;
import com.belvirex.slotmachines.ZeusSlots;

/**
 * AdMob（谷歌）广告适配器 / AdMob ad adapter
 *
 * <p>处理 AdMob 插屏广告和激励视频。
 * Handles AdMob interstitial and rewarded video ads.</p>
 *
 * <p>加载请求在 2 分钟后视为过期，已缓存的广告在 50 分钟后视为过期。
 * A load request is treated as expired after 2 minutes, a cached ad after 50 minutes.</p>
 */
public class AdmobAdapter implements AdItem, QueuedAd
{
	// 锁 / Locks
	private static final Object initLock = new Object();
	/**
	 * Guards anrLevel, which initMobileAds sets and both load paths read and may raise to 4.
	 */
	private static final Object anrLock = new Object();

	// SDK 初始化状态 / SDK initialization state
	private static boolean sdkInitialized = false;
	/**
	 * Set before start-up and cleared by the completion callback or a failed background start;
	 * initAds returns at once while this or sdkInitialized is true.
	 */
	private static boolean sdkInitializing = false;
	// 初始化开始时间 / Initialization start time
	private static long initStartTime = 0;

	// ANR 等级（防止 ANR 错误的优化）/ ANR level (optimization to prevent ANR errors)
	private static int anrLevel = 0;

	// 插屏广告单元 ID / Interstitial ad unit ID
	protected String interstitialUnitId = null;
	/**
	 * Guards the ready flag and cache time of the interstitial; interstitialAd itself is assigned
	 * outside this lock.
	 */
	private final Object interstitialLock = new Object();
	private boolean interstitialReady = false;
	/**
	 * Set just before show; while it is true, both show and load discard the held interstitial, so
	 * one ad object is never shown twice.
	 */
	private boolean interstitialShowing = false;
	/**
	 * Time in milliseconds of the pending interstitial request, or 0 when none is pending; a
	 * nonzero value stops load from sending another request until isExpired finds it older than 2
	 * minutes.
	 */
	private long interstitialRequestTime = 0;
	/**
	 * Time the interstitial finished loading, the base for the 50-minute staleness check.
	 */
	private long interstitialCacheTime = 0;
	private InterstitialAd interstitialAd = null;
	private AdStateListener listener = null;

	// 视频广告单元 ID / Video ad unit ID
	protected String videoUnitId = null;
	private final Object rewardLock = new Object();
	private boolean rewardReady = false;
	private long rewardRequestTime = 0;
	private long rewardCacheTime = 0;
	private RewardedAd rewardedAd = null;
	/**
	 * Keeps the rewarded ad that is on screen while rewardedAd is cleared, so loadVideo can fetch
	 * the next one during playback.
	 */
	private RewardedAd playingRewardedAd = null;
	/**
	 * rewardEarned and videoClosed are the two halves of a completed reward; whichever callback
	 * arrives second fires onVideoCompleted and resets both.
	 */
	private boolean rewardEarned = false;
	private boolean videoClosed = false;
	private AdEventListener eventListener = null;

	/**
	 * Static entry point used by the background thread that initAds starts.
	 */
	static void initMobileAdsOnThread()
	{
		AdmobAdapter.initMobileAds();
	}

	/**
	 * 初始化 AdMob SDK / Initialize the AdMob SDK
	 */
	public static void initAds(int anrLv)
	{
		if (sdkInitialized || sdkInitializing)
			return;

		synchronized(initLock)
		{
			sdkInitializing = true;
		}

		// Levels 1 and 2 start the SDK on the calling thread; any other value, including the
		// initial 0, starts it on a new thread, where a thrown exception resets both flags so a
		// later initAds can try again.
		if (anrLv == 1 || anrLv == 2)
		{
			initMobileAds();
		}
		else
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					try { initMobileAdsOnThread(); }
					catch (Exception e)
					{
						synchronized(initLock)
						{
							sdkInitialized = false;
							sdkInitializing = false;
						}
					}
				}
			}).start();
		}
	}

	private static void initMobileAds()
	{
		// Measures how long MobileAds.initialize blocks the caller, not how long start-up takes to
		// complete.
		long start = System.currentTimeMillis();
		initStartTime = start;
		MobileAds.initialize(ZeusSlots.getInstance(), new OnInitializationCompleteListener()
		{
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus)
			{
				synchronized(initLock)
				{
					sdkInitialized = true;
					sdkInitializing = false;
				}

				AdManager.log("Admob: Init Complete");
				AdManager.onMediationInitCompleted();
			}
		});

		long elapsed = System.currentTimeMillis() - start;
		// Blocking time maps to a level: up to 800 ms gives 1, under 2000 gives 2, under 4500
		// gives 3, anything longer gives 4. For example, 1500 ms gives level 2.
		if (elapsed <= 800)
		{
			synchronized(anrLock)
			{
				anrLevel = 1;
			}
		}
		else if (elapsed < 2000)
		{
			synchronized(anrLock)
			{
				anrLevel = 2;
			}
		}
		else if (elapsed < 4500)
		{
			synchronized(anrLock)
			{
				anrLevel = 3;
			}
		}
		else
		{
			synchronized(anrLock)
			{
				anrLevel = 4;
			}
		}
		AdManager.onUserANRRateDetected(anrLevel);
	}

	public static boolean isSdkInitialized()
	{
		return sdkInitialized;
	}
	public static boolean isInitializing()
	{
		return sdkInitializing;
	}

	/**
	 * 插屏广告异步事件 / Async interstitial events.
	 */
	public void onInterstitialLoaded(final InterstitialAd ad)
	{
		// Clears the request time so the next load does not treat this finished request as still
		// pending.
		if (ad.getResponseInfo() != null)
			AdManager.log("Admob: Interstitial Ad Did Cached => " + ad.getResponseInfo().getMediationAdapterClassName());
		interstitialAd = ad;
		interstitialShowing = false;
		synchronized(interstitialLock)
		{
			interstitialRequestTime = 0;
			interstitialReady = true;
			interstitialCacheTime = System.currentTimeMillis();
		}
		if (listener != null)
			listener.onLoaded(this);
	}
	public void onInterstitialShown()
	{
		AdManager.log("Admob: Interstitial Ad Did Show");
		if (listener != null)
			listener.onShown(this);
	}
	/**
	 * Dismiss is always reported. If the reward came first, completion is reported just before it;
	 * otherwise completion waits for onVideoRewarded.
	 */
	public void onVideoClosed()
	{
		AdManager.log("Admob: Video Ad Did Close");
		videoClosed = true;
		if (rewardEarned && videoClosed)
		{
			rewardEarned = false;
			videoClosed = false;
			if (eventListener != null)
				eventListener.onVideoCompleted(this);
			playingRewardedAd = null;
		}
		if (eventListener != null)
			eventListener.onVideoDismissed(this);
	}
	/**
	 * When the reward arrives after the close, completion is reported here, after the dismiss has
	 * already gone out.
	 */
	public void onVideoRewarded(final RewardItem item)
	{
		AdManager.log("Admob: Video Ad Did Completed");
		rewardEarned = true;
		if (rewardEarned && videoClosed)
		{
			rewardEarned = false;
			videoClosed = false;
			if (eventListener != null)
				eventListener.onVideoCompleted(this);
			playingRewardedAd = null;
		}
	}
	/**
	 * Clears both the ad and the request time so the next loadVideo sends a fresh request at once;
	 * AdQueue reacts to onVideoCacheFailed by trying its next ad.
	 */
	public void onVideoLoadFailed(final LoadAdError error)
	{
		AdManager.log("Admob: Video Ad Did Failed To Load" + " => " + error.toString());
		rewardedAd = null;

		rewardRequestTime = 0;
		synchronized(rewardLock)
		{
			rewardReady = false;
			rewardCacheTime = 0;
		}

		if (eventListener != null)
			eventListener.onVideoCacheFailed(this);
	}
	public void onVideoShowFailed(final AdError error)
	{
		AdManager.log("Admob: Video Ad Did Failed To Show");
		if (eventListener != null)
			eventListener.onVideoShowFailed(this);
	}
	/**
	 * Stores the ad as ready; AdQueue's onVideoCached then empties its active list, which ends the
	 * walk through the remaining ads.
	 */
	public void onVideoLoaded(final RewardedAd ad)
	{
		if (ad != null && ad.getResponseInfo() != null)
			AdManager.log("Admob: Video Ad Did Cached" + " => " + ad.getResponseInfo().getMediationAdapterClassName());
		rewardedAd = ad;

		rewardRequestTime = 0;
		synchronized(rewardLock)
		{
			rewardReady = true;
			rewardCacheTime = System.currentTimeMillis();
		}

		if (eventListener != null)
			eventListener.onVideoCached(this);
	}
	public void onVideoShown()
	{
		AdManager.log("Admob: Video Ad Did Show");
		if (eventListener != null)
			eventListener.onVideoShown(this);
	}

	/** 获取视频广告单元 ID / Get the video ad unit ID */
	public String getVideoUnitId()
	{
		// Falls back to the default unit ID from LDJniHelper on first use and keeps it for later
		// calls.
		if (videoUnitId == null)
			videoUnitId = LDJniHelper.getDefaultAdmobVideoID();
		return videoUnitId;
	}

	/** 设置监听器 / Set listener */
	@Override
	public void setListener(AdStateListener l)
	{
		listener = l;
	}

	/** 展示广告 / Show the ad */
	@Override
	public boolean show(boolean mute)
	{
		try
		{
			if (interstitialAd != null)
			{
				// A stale ad, or one already handed to show, is dropped and false returned; the
				// caller has to load again before anything can be shown.
				if (isInterstitialStale() || interstitialShowing)
				{
					interstitialAd = null;

					synchronized(interstitialLock)
					{
						interstitialReady = false;
						interstitialCacheTime = 0;
					}
					return false;
				}

				// Ready is cleared before display so isReady reports false while the ad is on
				// screen.
				float volume = 1.0f;
				synchronized(interstitialLock)
				{
					interstitialReady = false;
					interstitialCacheTime = 0;
					volume = (mute) ? 0.0f : 1.0f;
				}
				// setAppVolume sets the volume for all SDK ads, not just this one.
				MobileAds.setAppVolume(volume);

				interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
				{
					@Override
					public void onAdDismissedFullScreenContent()
					{
						onInterstitialClosed();
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError)
					{
						onInterstitialShowFailed();
					}

					@Override
					public void onAdShowedFullScreenContent()
					{
						onInterstitialShown();
					}
				});

				// Marked as showing before the SDK call, so a repeat show or load discards this ad
				// object.
				interstitialShowing = true;
				interstitialAd.show(ZeusSlots.getInstance());
				return true;
			}

			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** 请求是否过期（用于视频）/ Whether the request has expired (for video) */
	@Override
	public boolean isRequestExpired()
	{
		try
		{
			if (rewardRequestTime > 0)
			{
				// The limit is 2 × 60 × 1000 = 120000 ms. Reporting expiry also resets the request
				// time to 0, so a second call returns false, and loadVideo then sees no pending
				// request.
				if (System.currentTimeMillis() - rewardRequestTime > 2 * 60 * 1000.0)
				{
					rewardRequestTime = 0;
					return true;
				}
			}
		}
		catch (Exception ignored) {}

		return false;
	}

	/** 请求是否过期（用于插屏广告）/ Whether the request has expired (for interstitial) */
	@Override
	public boolean isExpired()
	{
		try
		{
			if (interstitialRequestTime > 0)
			{
				// Same 120000 ms rule and reset as isRequestExpired, applied to the interstitial
				// request.
				if (System.currentTimeMillis() - interstitialRequestTime > 2 * 60 * 1000.0)
				{
					interstitialRequestTime = 0;
					return true;
				}
			}
		}
		catch (Exception ignored) {}

		return false;
	}

	/** 展示视频 / Show the video ad */
	@Override
	public boolean showVideo(boolean mute)
	{
		try
		{
			if (rewardedAd != null)
			{
				// A stale cached video is dropped and false returned, so AdQueue's showReadyAd
				// moves on to the next ready ad.
				if (isVideoStale())
				{
					rewardedAd = null;
					synchronized(rewardLock)
					{
						rewardReady = false;
						rewardCacheTime = 0;
					}
					return false;
				}

				synchronized(rewardLock)
				{
					rewardReady = false;
					rewardCacheTime = 0;
				}

				// Resets the completion pair so leftover flags from an earlier playback cannot
				// count toward this one.
				rewardEarned = false;
				videoClosed = false;
				MobileAds.setAppVolume((mute) ? 0.0f : 1.0f);

				rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback()
				{
					@Override
					public void onAdDismissedFullScreenContent()
					{
						onVideoClosed();
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError)
					{
						onVideoShowFailed(adError);
					}

					@Override
					public void onAdShowedFullScreenContent()
					{
						onVideoShown();
					}
				});

				// Moving the ad to playingRewardedAd leaves rewardedAd null, so isAdReady is false
				// and a new load can start during playback.
				playingRewardedAd = rewardedAd;
				rewardedAd = null;

				playingRewardedAd.show(ZeusSlots.getInstance(), new OnUserEarnedRewardListener()
				{
					@Override
					public void onUserEarnedReward(RewardItem rewardItem)
					{
						onVideoRewarded(rewardItem);
					}
				});

				return true;
			}

			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** 加载视频广告 / Load the video ad */
	@Override
	public boolean loadVideo(boolean mute)
	{
		// At level 4 no request is made; the false return makes AdQueue remove this ad from its
		// active list.
		synchronized(anrLock)
		{
			if (anrLevel == 4)
				return false;
		}

		AdManager.log("Admob: Prepare Video Ad");

		try
		{
			// A stale cached video is dropped first, so the branch below sends a fresh request
			// rather than reporting it as cached.
			if (rewardedAd != null && isVideoStale())
			{
				rewardedAd = null;

				synchronized(rewardLock)
				{
					rewardReady = false;
					rewardCacheTime = 0;
				}
			}

			if (rewardedAd == null)
			{
				// A new request goes out only when none is pending or the pending one is over 2
				// minutes old; otherwise true is returned and the pending request stands.
				if (rewardRequestTime <= 0 || isRequestExpired())
				{
					rewardRequestTime = System.currentTimeMillis();
					synchronized(rewardLock)
					{
						rewardReady = false;
						rewardCacheTime = 0;
					}

					long start = System.currentTimeMillis();
					MobileAds.setAppVolume((mute) ? 0.0f : 1.0f);
					AdRequest adRequest = new AdRequest.Builder().build();
					RewardedAd.load(ZeusSlots.getInstance(), getVideoUnitId(), adRequest, new RewardedAdLoadCallback()
					{
						@Override
						public void onAdLoaded(RewardedAd ad)
						{
							onVideoLoaded(ad);
						}

						@Override
						public void onAdFailedToLoad(LoadAdError error)
						{
							onVideoLoadFailed(error);
						}
					});

					// At level 3, if the load call itself blocks for more than 4500 ms, the level
					// rises to 4 and all later loads are refused.
					synchronized(anrLock)
					{
						if (anrLevel == 3)
						{
							long elapsed = System.currentTimeMillis() - start;
							if (elapsed > 4500)
							{
								anrLevel = 4;
								AdManager.onUserANRRateDetected(4);
							}
						}
					}

					return true;
				}

				return true;
			}
			else
			{
				// An ad that is already cached is re-reported through onVideoCached, and true is
				// returned: a cached ad is no failure to load.
				synchronized(rewardLock)
				{
					rewardReady = true;
				}
				rewardRequestTime = 0;

				if (eventListener != null)
					eventListener.onVideoCached(this);

				return true;
			}
		}
		catch (Exception e)
		{
			// Clearing the request time after an exception lets the next call send a new request
			// instead of waiting 2 minutes.
			rewardRequestTime = 0;
			return false;
		}
	}

	/** 加载插屏广告 / Load the interstitial ad */
	@Override
	public boolean load(boolean mute)
	{
		synchronized(anrLock)
		{
			if (anrLevel == 4)
				return false;
		}

		AdManager.log("Admob: Prepare Interstitial Ad");

		try
		{
			// Besides stale ads, this also discards an interstitial that was handed to show but
			// neither closed nor loaded again.
			if (interstitialAd != null && (isInterstitialStale() || interstitialShowing))
			{
				interstitialAd = null;

				synchronized(interstitialLock)
				{
					interstitialReady = false;
					interstitialCacheTime = 0;
				}
				interstitialRequestTime = 0;
				interstitialShowing = false;
			}

			if (interstitialAd == null)
			{
				// Same pending-request rule as loadVideo: a request under 2 minutes old is left
				// alone and true is returned.
				if (interstitialRequestTime <= 0 || isExpired())
				{
					interstitialRequestTime = System.currentTimeMillis();
					synchronized(interstitialLock)
					{
						interstitialReady = false;
						interstitialCacheTime = 0;
					}

					long start = System.currentTimeMillis();
					MobileAds.setAppVolume((mute) ? 0.0f : 1.0f);
					AdRequest adRequest = new AdRequest.Builder().build();
					InterstitialAd.load(ZeusSlots.getInstance(), getInterstitialUnitId(), adRequest, new InterstitialAdLoadCallback()
					{
						@Override
						public void onAdLoaded(InterstitialAd ad)
						{
							onInterstitialLoaded(ad);
						}

						@Override
						public void onAdFailedToLoad(LoadAdError error)
						{
							onInterstitialLoadFailed(error);
						}
					});

					synchronized(anrLock)
					{
						if (anrLevel == 3)
						{
							long elapsed = System.currentTimeMillis() - start;
							if (elapsed > 4500)
							{
								anrLevel = 4;
								AdManager.onUserANRRateDetected(4);
							}
						}
					}

					return true;
				}

				return true;
			}
			else
			{
				// An interstitial that is already loaded is reported again through onLoaded, but
				// here the return value is false.
				synchronized(interstitialLock)
				{
					interstitialReady = true;
				}
				interstitialRequestTime = 0;

				if (listener != null)
					listener.onLoaded(this);

				return false;
			}
		}
		catch (Exception e)
		{
			interstitialRequestTime = 0;
			return false;
		}
	}

	/** 广告是否就绪（用于视频）/ Whether the ad is ready (for video) */
	@Override
	public boolean isAdReady()
	{
		synchronized(rewardLock)
		{
			// Ready needs the flag, a held ad, and a cache age of 50 minutes or less.
			return rewardReady && rewardedAd != null && !isVideoStale();
		}
	}

	/** 设置事件监听器 / Set the event listener */
	@Override
	public void setEventListener(AdEventListener ev)
	{
		eventListener = ev;
	}

	/** 广告是否就绪（用于插屏广告）/ Whether the ad is ready (for interstitial) */
	@Override
	public boolean isReady()
	{
		synchronized(interstitialLock)
		{
			// Also needs the ad not to be marked as showing, so an interstitial counts as ready
			// only before its show call.
			return interstitialAd != null && !interstitialShowing && interstitialReady && !isInterstitialStale();
		}
	}

	/**
	 * 获取当前插屏广告单元 ID / Get the current interstitial ad unit ID.
	 *
	 * @return 广告单元 ID / The ad unit ID
	 */
	public String getInterstitialUnitId()
	{
		if (interstitialUnitId == null)
			interstitialUnitId = LDJniHelper.getDefaultAdmobInterstitialID();
		return interstitialUnitId;
	}

	/**
	 * 检查插屏广告是否过期 / Check if the interstitial ad is stale.
	 *
	 * @return true 如果广告已过期 / true if the ad is stale
	 */
	public boolean isInterstitialStale()
	{
		try
		{
			if (interstitialAd != null && interstitialReady)
			{
				// 50 × 60 × 1000 = 3000000 ms since caching; the check applies only while an ad is
				// held and marked ready.
				if ((System.currentTimeMillis() - interstitialCacheTime) > (50 * 60 * 1000.0))
					return true;
			}
		}
		catch (Exception ignored) {}
		return false;
	}

	/**
	 * 检查视频广告是否过期 / Check if the video ad is stale.
	 *
	 * @return true 如果广告已过期 / true if the ad is stale
	 */
	public boolean isVideoStale()
	{
		try
		{
			if (rewardedAd != null && rewardReady)
			{
				if ((System.currentTimeMillis() - rewardCacheTime) > (50 * 60 * 1000.0))
					return true;
			}
		}
		catch (Exception ignored) {}
		return false;
	}

	/**
	 * Dropping the ad means the next load sends a fresh request; interstitialShowing stays true
	 * until a load or a successful load callback resets it.
	 */
	public void onInterstitialClosed()
	{
		AdManager.log("Admob: Interstitial Ad Did Close");
		interstitialAd = null;
		synchronized(interstitialLock)
		{
			interstitialCacheTime = 0;
			interstitialReady = false;
		}
		if (listener != null)
			listener.onClosed(this);
	}

	public void onInterstitialLoadFailed(final LoadAdError error)
	{
		AdManager.log("Admob: Interstitial Ad Did Failed To Load" + " => " + error.toString());
		// The request time is cleared here as well, so the next load can request again at once.
		interstitialAd = null;
		synchronized(interstitialLock)
		{
			interstitialCacheTime = 0;
			interstitialReady = false;
			interstitialRequestTime = 0;
		}
		if (listener != null)
			listener.onLoadFailed(this);
	}

	/**
	 * The ad object stays held with interstitialShowing still true, so the next show or load
	 * discards it.
	 */
	public void onInterstitialShowFailed()
	{
		AdManager.log("Admob: Interstitial Ad Did Failed To Show");
		synchronized(interstitialLock)
		{
			interstitialCacheTime = 0;
			interstitialReady = false;
		}
		// The show ends here, so the listener hears of it as a close.
		if (listener != null)
			listener.onClosed(this);
	}

	/** 返回广告 ID / Return the ad ID */
	@Override
	public int getAdId()
	{
		// Every instance returns the same constant, so AdQueue forwards every AdmobAdapter event
		// with one ID.
		return 10;
	}

	/** 返回广告类型 / Return the ad type */
	@Override
	public int getAdType()
	{
		return 10;
	}
}
