// Stand-in for Play Billing's SkuDetails: a product of the store, made only by code in this package (tests).
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
