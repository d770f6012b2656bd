package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing 4 (not served here): told of a price query's answer. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
