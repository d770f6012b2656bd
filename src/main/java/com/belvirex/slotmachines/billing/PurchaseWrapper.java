/*
 * Wraps a Play Billing Purchase in accessors that BillingManager uses to match, report and settle
 * purchases. A null purchase yields null ids, an empty SKU array, quantity 0 and no SKU match.
 */
package com.belvirex.slotmachines.billing;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class PurchaseWrapper
{
	/**
	 * True when any SKU of the purchase equals sku. A null purchase, a null sku or a null SKU list
	 * gives false.
	 */
	static public boolean isPurchaseOf(Purchase purchase, String sku)
	{
		if (purchase == null || sku == null)
		{
			return false;
		}

		List<String> skus = purchase.getSkus();

		if (skus == null)
		{
			return false;
		}

		for (String productId : skus)
		{
			if (TextUtils.equals(productId, sku))
			{
				return true;
			}
		}

		return false;
	}

	protected Purchase purchase = null;

	public PurchaseWrapper(Purchase purchase)
	{
		this.purchase = purchase;
	}

	public String getOrderId()
	{
		if (purchase == null)
		{
			return null;
		}

		return purchase.getOrderId();
	}

	/**
	 * Returns null when the purchase has no SKUs. BillingManager uses this SKU alone to choose
	 * between consume and acknowledge.
	 */
	public String getFirstSku()
	{
		if (purchase == null)
		{
			return null;
		}

		if (purchase.getSkus().size() > 0)
		{
			return purchase.getSkus().get(0);
		}
		else
		{
			return null;
		}
	}

	public String[] getSkus()
	{
		if (purchase == null)
		{
			return new String[0];
		}

		String[] skus = new String[purchase.getSkus().size()];
		purchase.getSkus().toArray(skus);
		return skus;
	}

	Purchase getPurchase()
	{
		return purchase;
	}

	public String getPurchaseToken()
	{
		if (purchase == null)
		{
			return null;
		}

		return purchase.getPurchaseToken();
	}

	public int getQuantity()
	{
		if (purchase == null)
		{
			return 0;
		}
		return purchase.getQuantity();
	}

	public boolean containsSku(String sku)
	{
		return isPurchaseOf(purchase, sku);
	}

	/**
	 * False for a null purchase, and false when the purchase has zero or several SKUs.
	 */
	public boolean isSingleSku()
	{
		if (purchase == null)
		{
			return false;
		}
		return (purchase.getSkus().size() == 1);
	}
}
