package com.belvirex.slotmachines.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * What BillingHelper reports to BillingManager. Response codes are Play Billing codes.
 */
public interface BillingListener
{
	/** A purchase of productId could not start or its connection failed. */
	void onPurchaseError(String productId, int failedReason);

	/** Store purchases whose signature failed verification. */
	void onPurchaseVerificationFailed(List<Purchase> purchaseList);

	/** A purchase flow ended with a code other than OK. */
	void onPurchaseFailed(int responseCode, List<Purchase> purchaseList);

	/** Verified purchases that are still pending. */
	void onPendingPurchasesChecked(List<Purchase> purchaseList);

	/** Verified purchases that are purchased. */
	void onPurchasesRestored(List<PurchaseWrapper> allPurchaseList);

	/** A price query could not connect. */
	void onPriceUpdateFailed();

	/** A price query's answer, one per SKU type queried. */
	void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList);
}
