package com.android.billingclient.api;

/** Stand-in for Play Billing 4 (not served here): told how a connection ends. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
