package com.google.android.gms.ads;

/** Stand-in for the AdMob SDK (not served here): which adapter filled an ad. */
public class ResponseInfo {
    private final String adapterClassName;

    public ResponseInfo(String adapterClassName) {
        this.adapterClassName = adapterClassName;
    }

    public String getMediationAdapterClassName() {
        return adapterClassName;
    }
}
