/*
 * Answers billing calls from PlayStoreStandIn's static lists instead of a store, posting each
 * answer to the main looper so tests see it only after that looper runs.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Play Billing 4's client (not served here), over PlayStoreStandIn. Connecting
 * succeeds; a call while not connected answers SERVICE_DISCONNECTED; every answer comes on the
 * main looper.
 */
public class BillingClient {
    /**
     * Only part of Play Billing's response codes are declared here.
     */
    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    /**
     * The context is ignored, and enablePendingPurchases here changes nothing.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener = null;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        post(new Runnable() {
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    private BillingResult state() {
        return result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult state = state();
        final List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : PlayStoreStandIn.listed) {
            if (ready && params.getSkusList().contains(details.getSku()) && details.getType().equals(params.getSkuType())) {
                found.add(details);
            }
        }
        post(new Runnable() {
            public void run() {
                listener.onSkuDetailsResponse(state, found);
            }
        });
    }

    /**
     * The activity and the product in params are ignored: the outcome is whatever nextFlowResult
     * and nextFlowPurchases hold, USER_CANCELED when none is set, and both are cleared after one
     * use.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return state();
        }
        final BillingResult flowResult = PlayStoreStandIn.nextFlowResult != null ? PlayStoreStandIn.nextFlowResult : result(BillingResponseCode.USER_CANCELED);
        final List<Purchase> purchases = PlayStoreStandIn.nextFlowPurchases;
        PlayStoreStandIn.nextFlowResult = null;
        PlayStoreStandIn.nextFlowPurchases = null;
        if (flowResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            PlayStoreStandIn.owned.addAll(purchases);
        }
        post(new Runnable() {
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(flowResult, purchases);
            }
        });
        return result(BillingResponseCode.OK);
    }

    /**
     * skuType is ignored, so owned purchases of every type come back, while Play Billing returns
     * only those of the asked type.
     */
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final BillingResult state = state();
        final List<Purchase> purchases = ready ? new ArrayList<>(PlayStoreStandIn.owned) : new ArrayList<Purchase>();
        post(new Runnable() {
            public void run() {
                listener.onQueryPurchasesResponse(state, purchases);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult state = state();
        for (Iterator<Purchase> owned = PlayStoreStandIn.owned.iterator(); ready && owned.hasNext(); ) {
            if (owned.next().getPurchaseToken().equals(params.getPurchaseToken())) {
                owned.remove();
            }
        }
        post(new Runnable() {
            public void run() {
                listener.onConsumeResponse(state, params.getPurchaseToken());
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult state = state();
        if (ready) {
            PlayStoreStandIn.acknowledged.add(params.getPurchaseToken());
        }
        post(new Runnable() {
            public void run() {
                listener.onAcknowledgePurchaseResponse(state);
            }
        });
    }
}
