// Stand-in for Play Billing's Purchase: a purchase in the store, made only by code in this package (tests).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Purchase {

    /**
     * Only PURCHASED and PENDING are defined, while Play Billing's PurchaseState also has
     * UNSPECIFIED_STATE, 0.
     */
    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final ArrayList<String> skus;
    private final int purchaseState;
    boolean acknowledged;
    private final String purchaseToken = UUID.randomUUID().toString();
    private final long purchaseTime = System.currentTimeMillis();

    /**
     * Built from given fields, with token, time and order ID made locally, unlike Play Billing's,
     * which parses purchase JSON.
     */
    Purchase(List<String> skus, int purchaseState, boolean acknowledged) {
        this.skus = new ArrayList<>(skus);
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getOrderId() {
        return "GPA." + purchaseToken;
    }
}
