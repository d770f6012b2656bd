package com.belvirex.slotmachines.Ads.api;

/** 插屏广告生命周期回调 / Interstitial ad lifecycle callback */
public abstract class AdStateListener
{
	/** 广告加载完成 / Ad loaded successfully */
	public abstract void onLoaded(AdItem ad);
	/** 广告加载失败 / Ad failed to load */
	public abstract void onLoadFailed(AdItem ad);
	/** 广告关闭 / Ad closed */
	public abstract void onClosed(AdItem ad);
	/** 广告展示 / Ad shown */
	public abstract void onShown(AdItem ad);
}
