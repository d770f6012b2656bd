/*
 * Pairs a SKU with an int type that BillingManager sets and reads. getSkuType maps type 3 to
 * "subs" and every other value to "inapp", and isConsumable treats type 1 as consumable.
 */
package com.belvirex.slotmachines.billing;

import com.android.billingclient.api.SkuDetails;

public class ProductInfo
{
	protected int type = 0;
	protected String sku = null;

	public ProductInfo(int type, String sku)
	{
		this.type = type;
		this.sku = sku;
	}

	public String getSku()
	{
		return sku;
	}

	public String getSkuType()
	{
		if (type == 3)
		{
			return "subs";
		}

		return "inapp";
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void applyDetails(SkuDetails details)
	{
		if (details == null)
		{
			return;
		}

		if (type != 3)
		{
			details.getPrice();
		}
	}
}
