/*
 * Carries one purchase token; build returns the builder's single object, unchecked.
 */
package com.android.billingclient.api;

/** Stand-in for Play Billing 4 (not served here): the purchase to acknowledge. */
public class AcknowledgePurchaseParams {
    private String purchaseToken = null;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return params;
        }
    }

    String getPurchaseToken() {
        return purchaseToken;
    }
}
