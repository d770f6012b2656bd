package com.belvirex.slotmachines.Ads.api;

import android.app.Activity;
import android.content.Context;

/**
 * 广告生命周期接口 / Ad lifecycle interface
 *
 * <p>定义广告 SDK 的初始化和活动生命周期回调。
 * Defines initialization and activity lifecycle callbacks for the ad SDK.</p>
 */
public interface AdLifecycle
{
	/** 初始化广告 SDK / Initialize the ad SDK */
	void initialize(Context ctx);
	/** 活动恢复时调用 / Called when the activity is resumed */
	void onResume(Activity activity);
	/** 活动暂停时调用 / Called when the activity is paused */
	void onPause(Activity activity);
	/** 活动销毁时调用 / Called when the activity is destroyed */
	void onDestroy(Context ctx);
}
