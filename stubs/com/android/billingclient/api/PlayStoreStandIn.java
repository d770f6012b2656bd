package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The Play Billing stand-in's store, where nothing is paid: price queries answer only what a test
 * listed here, a purchase flow ends with USER_CANCELED unless a test handed it a result, and only
 * what a test owns here is owned. Consumed purchases leave owned; acknowledged tokens are kept.
 */
public final class PlayStoreStandIn {
    public static final List<SkuDetails> listed = new ArrayList<>();
    public static final List<Purchase> owned = new ArrayList<>();
    public static final List<String> acknowledged = new ArrayList<>();
    /** How the next purchase flow ends; taken by that flow. */
    public static BillingResult nextFlowResult = null;
    public static List<Purchase> nextFlowPurchases = null;
}
