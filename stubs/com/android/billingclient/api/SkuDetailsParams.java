package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Play Billing 4 (not served here): which products a price query asks for. */
public class SkuDetailsParams {
    private List<String> skus = new ArrayList<>();
    private String skuType = null;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String skuType) {
            params.skuType = skuType;
            return this;
        }

        /**
         * Play Billing throws here when the type or the product list was not set; this stub
         * accepts both missing, with an empty list and a null type.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }

    List<String> getSkusList() {
        return skus;
    }

    String getSkuType() {
        return skuType;
    }
}
