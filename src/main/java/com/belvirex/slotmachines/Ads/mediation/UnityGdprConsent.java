package com.belvirex.slotmachines.Ads.mediation;

import com.belvirex.slotmachines.ZeusSlots;
import com.unity3d.ads.metadata.MetaData;

public class UnityGdprConsent
{
	private static boolean consentGiven = false;

	/**
	 * Grants GDPR consent for Unity Ads.
	 * Safe to call multiple times.
	 */
	public static void grantGdprConsent()
	{
		// The flag is set before the MetaData write, so a failed commit is never retried.
		if (consentGiven) return;
		consentGiven = true;

		try
		{
			MetaData md = new MetaData(ZeusSlots.getInstance());
			md.set("gdpr.consent", true);
			md.commit();
		}
		catch (Exception ignored) { }
	}
}
