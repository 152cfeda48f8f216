package com.android.billingclient.api;

import org.json.JSONObject;

/** Stand-in for the Play Billing library's product details: one entry of catalogue.json (see BillingClient). */
public class ProductDetails {
    private final JSONObject item;

    ProductDetails(JSONObject item) {
        this.item = item;
    }

    public String getProductId() {
        return item.optString("productId");
    }

    /**
     * Never null here; the library gives null for subscriptions, which have no one-time offer.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails();
    }

    @Override
    public String toString() {
        return item.toString();
    }

    public final class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return item.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return item.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return item.optString("currencyCode");
        }
    }
}
