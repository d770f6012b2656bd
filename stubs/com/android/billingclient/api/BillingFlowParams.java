package com.android.billingclient.api;

/** Stand-in for Play Billing 4 (not served here): the product a purchase flow sells. */
public class BillingFlowParams {
    private SkuDetails skuDetails = null;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
