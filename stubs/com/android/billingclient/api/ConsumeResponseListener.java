package com.android.billingclient.api;

/** Stand-in for Play Billing 4 (not served here): told how a consume ended. */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
