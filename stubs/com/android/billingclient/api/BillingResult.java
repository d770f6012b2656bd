/*
 * Keeps only a response code, OK by default, without Play Billing's debug message.
 */
package com.android.billingclient.api;

/** Stand-in for Play Billing 4 (not served here): a response code. */
public class BillingResult {
    private int responseCode = BillingClient.BillingResponseCode.OK;

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public static class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            result.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            return result;
        }
    }
}
