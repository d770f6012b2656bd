package com.android.billingclient.api;

/** Stand-in for Play Billing 4 (not served here): told how an acknowledge ended. */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
