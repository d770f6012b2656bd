package com.belvirex.slotmachines.Ads.api;

/**
 * 广告基础接口 / Base ad interface
 *
 * <p>定义插屏广告的通用生命周期方法。
 * Defines common lifecycle methods for interstitial ads.</p>
 */
public interface AdItem
{
	/** 加载请求是否已过期 / Whether the pending load request has expired */
	boolean isExpired();
	/** 是否已加载 / Whether the ad has been loaded */
	boolean isReady();
	/**
	 * 开始加载广告 / Start loading the ad
	 *
	 * @return 是否成功开始加载 / Whether loading started successfully
	 */
	boolean load(boolean mute);
	/**
	 * 展示广告 / Show the ad
	 *
	 * @param mute 是否静音 / Whether to mute audio
	 * @return 是否成功展示 / Whether shown successfully
	 */
	boolean show(boolean mute);
	/** 设置广告状态监听器 / Set the ad state listener */
	void setListener(AdStateListener listener);
	/**
	 * 获取广告类型 / Get the ad type
	 *
	 * @return 广告类型常量 / Ad type constant
	 */
	int getAdType();
}
