package com.belvirex.slotmachines.Ads.api;

/** 视频广告事件回调 / Video ad event callbacks */
public abstract class AdEventListener
{
	/** 视频完成（已获得奖励）/ Video completed (reward earned) */
	public abstract void onVideoCompleted(QueuedAd ad);
	/** 视频关闭 / Video dismissed */
	public abstract void onVideoDismissed(QueuedAd ad);
	/** 视频缓存完成 / Video cached */
	public abstract void onVideoCached(QueuedAd ad);
	/** 视频展示 / Video shown */
	public abstract void onVideoShown(QueuedAd ad);
	/** 视频缓存失败 / Video cache failed */
	public abstract void onVideoCacheFailed(QueuedAd ad);
	/** 视频展示失败 / Video show failed */
	public abstract void onVideoShowFailed(QueuedAd ad);
}
