package com.belvirex.slotmachines.Ads;

import com.belvirex.slotmachines.Ads.api.AdEventListener;
import com.belvirex.slotmachines.Ads.api.QueuedAd;
import com.belvirex.slotmachines.helper.ResumeHelper;

import java.util.ArrayList;

/**
 * 视频广告队列 / Video ad queue
 *
 * <p>管理广告加载队列和分发广告事件。
 * Manages the ad loading queue and distributes ad events.
 * 使用静态锁保护已注册广告列表和加载队列。
 * Uses static locks to guard the registered ad list and the loading queue.</p>
 *
 * <p>广告事件回调到原生层 / Ad event callbacks to native layer:</p>
 * <ul>
 *   <li>{@link #onVideoCompleted(QueuedAd)} — 播放完成 / Video completed</li>
 *   <li>{@link #onVideoDismissed(QueuedAd)} — 关闭 / Video dismissed</li>
 *   <li>{@link #onVideoCached(QueuedAd)} — 加载完成 / Video cached</li>
 *   <li>{@link #onVideoShown(QueuedAd)} — 开始播放 / Video shown</li>
 *   <li>{@link #onVideoCacheFailed(QueuedAd)} — 加载失败 / Cache failed</li>
 *   <li>{@link #onVideoShowFailed(QueuedAd)} — 展示失败 / Show failed</li>
 * </ul>
 */
public class AdQueue extends AdEventListener
{
	// 已注册广告列表 / Registered ads
	private ArrayList<QueuedAd> registeredAds = new ArrayList<QueuedAd>();
	// 活动广告队列 / Active ads queue
	private ArrayList<QueuedAd> activeAds = null;
	// 是否静音 / Whether muted
	private boolean muted = false;

	// 添加广告锁 / Add ad lock
	private static final Object addLock = new Object();
	// 队列锁 / Queue lock
	private static final Object queueLock = new Object();

	/**
	 * 添加广告到队列 / Add an ad to the queue.
	 *
	 * @param ad 要添加的广告 / The ad to add
	 */
	public void addAd(final QueuedAd ad)
	{
		// A null ad is ignored, so it never gets this queue as its listener and never enters the
		// list.
		if (ad == null)
			return;
		// The listener is set before the duplicate check, so re-adding an ad that is already
		// listed still routes its events here without listing it twice.
		ad.setEventListener(this);
		// addLock is static, so it serializes registeredAds access across every AdQueue instance.
		synchronized(addLock)
		{
			if (!registeredAds.contains(ad))
				registeredAds.add(ad);
		}
	}

	/**
	 * 检查是否有准备就绪的广告 / Check if there is a ready ad.
	 *
	 * @return true 如果有就绪广告 / true if there is a ready ad
	 */
	public boolean hasReadyAd()
	{
		synchronized(addLock)
		{
			if (registeredAds.size() <= 0)
				return false;

			for (QueuedAd a : registeredAds)
				if (a.isAdReady())
					return true;

			return false;
		}
	}

	/**
	 * 前进队列到下一个广告 / Advance the queue to the next ad.
	 *
	 * @param mute 是否静音 / Whether to mute
	 */
	public void advanceQueue(boolean mute)
	{
		// The mute setting is kept so that prepareNext and the advance from onVideoDismissed reuse
		// the last requested value.
		muted = mute;
		QueuedAd task = null;

		// Only the choice of task happens under queueLock; loadVideo runs after the lock is
		// released.
		synchronized(queueLock)
		{
			// A missing or empty queue is refilled from every registered ad, and its head is
			// loaded.
			if (activeAds == null || activeAds.size() <= 0)
			{
				rebuildActiveQueue();

				if (activeAds != null && activeAds.size() > 0)
					task = activeAds.get(0);
			}
			else
			{
				// If the head's request has not expired, task stays null and no new load starts.
				// An expired head is dropped and the next ad is loaded; if none is left, the queue
				// is refilled from every registered ad.
				QueuedAd current = activeAds.get(0);
				if (current.isRequestExpired())
				{
					activeAds.remove(0);
					if (activeAds.size() <= 0)
						rebuildActiveQueue();

					if (activeAds.size() > 0)
						task = activeAds.get(0);
				}
			}
		}

		if (task != null)
		{
			// When the load does not start, that ad is dropped and the rest are tried in order.
			// The native layer hears of a cache failure only when none of them starts.
			if (!task.loadVideo(muted))
			{
				removeFromActive(task);
				if (!prepareNext())
				{
					ResumeHelper.post(new Runnable()
					{
						public void run()
						{
							try { AdManager.jniAdVideoDidCacheFailed(); }
							catch (Exception ignored) {}
						}
					});
				}
			}
		}
	}

	/**
	 * 显示就绪的广告 / Show a ready ad.
	 *
	 * @param mute 是否静音 / Whether to mute
	 * @return true 如果广告正在展示 / true if the ad is being shown
	 */
	public boolean showReadyAd(boolean mute)
	{
		muted = mute;
		// Ready ads are copied under addLock and shown outside it, so showVideo never runs while
		// the list is locked.
		ArrayList<QueuedAd> readyAd = new ArrayList<QueuedAd>();
		synchronized(addLock)
		{
			for (QueuedAd a : registeredAds)
				if (a.isAdReady())
					readyAd.add(a);
		}

		if (readyAd.size() > 0)
		{
			// Ads are tried in registration order. The first successful show returns true, and the
			// others stay cached.
			for (QueuedAd a : readyAd)
			{
				if (a.showVideo(mute))
					return true;
			}
			return false;
		}

		return false;
	}

	/**
	 * 准备下一个广告 / Prepare the next ad in the queue.
	 *
	 * @return true 如果准备成功 / true if prepared successfully
	 */
	private boolean prepareNext()
	{
		QueuedAd ad = null;
		synchronized(queueLock)
		{
			if (activeAds != null && activeAds.size() > 0)
				ad = activeAds.get(0);
		}

		// Each failed head is removed before the recursive call, so there is at most one attempt
		// per queued ad.
		if (ad != null)
		{
			boolean r = ad.loadVideo(muted);
			if (!r)
			{
				removeFromActive(ad);
				r = prepareNext();
			}

			return r;
		}

		return false;
	}

	/**
	 * 重建活动广告队列 / Rebuild the active ads queue.
	 */
	private void rebuildActiveQueue()
	{
		// Callers must hold queueLock. The list object is reused rather than replaced.
		if (activeAds == null)
			activeAds = new ArrayList<QueuedAd>();
		else
			activeAds.clear();

		synchronized(addLock)
		{
			// The lock order here is queueLock, then addLock. Any code that takes both locks must
			// keep this order.
			activeAds.addAll(registeredAds);
		}
	}

	/**
	 * 从活动队列中移除广告 / Remove an ad from the active queue.
	 *
	 * @param ad 要移除的广告 / The ad to remove
	 */
	private void removeFromActive(final QueuedAd ad)
	{
		synchronized(queueLock)
		{
			try
			{
				// remove(Object) removes only the first match. addAd keeps duplicates out, so that
				// match is the only one.
				if (activeAds != null && activeAds.size() > 0)
					activeAds.remove(ad);
			}
			catch (Exception ignored) {}
		}
	}

	/** 视频播放完成回调 / Video completed callback */
	@Override
	public void onVideoCompleted(QueuedAd ad)
	{
		// The id is read now, so the posted runnable captures an int rather than the ad.
		final int adId = ad.getAdId();
		ResumeHelper.post(new Runnable()
		{
			public void run()
			{
				try { AdManager.jniAdVideoCompleted(adId); }
				catch (Exception ignored) {}
			}
		});
	}
	/** 视频关闭回调 / Video dismissed callback */
	@Override
	public void onVideoDismissed(QueuedAd ad)
	{
		// The queue advances with the last mute setting before the native layer is told of the
		// dismissal.
		advanceQueue(muted);

		final int adId = ad.getAdId();
		ResumeHelper.post(new Runnable()
		{
			public void run()
			{
				try { AdManager.jniAdVideoDidDismiss(adId); }
				catch (Exception ignored) {}
			}
		});
	}
	/** 视频加载完成回调 / Video cached callback */
	@Override
	public void onVideoCached(QueuedAd ad)
	{
		// Once any ad caches, the load queue is emptied. No further ads are loaded until
		// advanceQueue rebuilds it.
		synchronized(queueLock)
		{
			if (activeAds != null && activeAds.size() > 0)
				activeAds.clear();
		}

		final int adId = ad.getAdId();
		ResumeHelper.post(new Runnable()
		{
			public void run()
			{
				try { AdManager.jniAdVideoDidCache(adId); }
				catch (Exception ignored) {}
			}
		});
	}
	/** 视频开始播放回调 / Video shown callback */
	@Override
	public void onVideoShown(QueuedAd ad)
	{
		final int adId = ad.getAdId();
		ResumeHelper.post(new Runnable()
		{
			public void run()
			{
				try { AdManager.jniAdVideoDidShow(adId); }
				catch (Exception ignored) {}
			}
		});
	}

	/** 视频加载失败回调 / Video cache failed callback */
	@Override
	public void onVideoCacheFailed(QueuedAd ad)
	{
		// The failed ad is dropped and the next one is tried. The native layer is told only if no
		// other load starts.
		removeFromActive(ad);
		if (!prepareNext())
		{
			ResumeHelper.post(new Runnable()
			{
				public void run()
				{
					try { AdManager.jniAdVideoDidCacheFailed(); }
					catch (Exception ignored) {}
				}
			});
		}
	}

	/** 视频展示失败回调 / Video show failed callback */
	@Override
	public void onVideoShowFailed(QueuedAd ad)
	{
		final int adId = ad.getAdId();
		ResumeHelper.post(new Runnable()
		{
			public void run()
			{
				try { AdManager.jniAdVideoDidShowFailed(adId); }
				catch (Exception ignored) {}
			}
		});
	}
}
