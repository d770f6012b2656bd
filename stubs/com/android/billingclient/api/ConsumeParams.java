package com.android.billingclient.api;

/** Stand-in for Play Billing 4 (not served here): the purchase to consume. */
public class ConsumeParams {
    private String purchaseToken = null;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Play Billing refuses to build without a purchase token; this stub accepts a null one.
         */
        public ConsumeParams build() {
            return params;
        }
    }

    String getPurchaseToken() {
        return purchaseToken;
    }
}
