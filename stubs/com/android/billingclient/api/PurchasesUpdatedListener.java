package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing 4 (not served here): told of purchases a flow made. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
