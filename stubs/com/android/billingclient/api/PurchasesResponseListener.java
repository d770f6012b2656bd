package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing 4 (not served here): told of the owned purchases. */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
