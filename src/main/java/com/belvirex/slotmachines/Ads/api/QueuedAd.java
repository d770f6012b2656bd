package com.belvirex.slotmachines.Ads.api;

/**
 * 队列广告接口 / Queued ad interface
 *
 * <p>定义视频广告的加载和展示方法。用于 AdQueue 管理广告播放队列。
 * Defines methods for loading and showing video ads.
 * Used by AdQueue to manage the ad playback queue.</p>
 */
public interface QueuedAd
{
	/** 获取广告 ID / Get the ad ID */
	int getAdId();
	/**
	 * 开始加载视频 / Start loading video
	 *
	 * @param mute 是否静音 / Whether to mute
	 * @return 是否成功开始加载 / Whether loading started successfully
	 */
	boolean loadVideo(boolean mute);
	/**
	 * 展示视频 / Show video
	 *
	 * @param mute 是否静音 / Whether to mute
	 * @return 是否成功展示 / Whether shown successfully
	 */
	boolean showVideo(boolean mute);
	/** 加载请求是否已过期 / Whether the pending load request has expired */
	boolean isRequestExpired();
	/** 是否已加载就绪 / Whether the ad is loaded and ready */
	boolean isAdReady();
	/** 设置事件监听器 / Set the event listener */
	void setEventListener(AdEventListener listener);
}
