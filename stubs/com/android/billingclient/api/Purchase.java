package com.android.billingclient.api;

/** Stand-in for the Play Billing library's purchase: an order id, a token and a state (see BillingClient). */
public class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String orderId;
    private final String purchaseToken;
    private final int purchaseState;

    /**
     * The library builds a Purchase from its JSON and signature instead.
     */
    public Purchase(String orderId, String purchaseToken, int purchaseState) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
