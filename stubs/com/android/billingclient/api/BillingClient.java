package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Billing library's client; billing is not rebuilt here.
 * It sells the products of catalogue.json beside it, answers every purchase flow unpaid
 * (USER_CANCELED), and keeps a record of owned purchases that starts empty: only code
 * among the tests puts a Purchase in it. Listeners are answered at once, on the calling thread.
 */
public class BillingClient {
    public static final List<Purchase> ownedPurchases = new ArrayList<>();

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private final PurchasesUpdatedListener listener;
    private final JSONArray catalogue;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json")) {
            catalogue = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("billing catalogue unreadable", e);
        }
    }

    /**
     * Ignores the context, which the library needs in order to reach the Play Store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always OK and never disconnects, while the library's connection can fail or drop.
     */
    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject item = catalogue.optJSONObject(i);
                if (product.productId.equals(item.optString("productId")) && product.productType.equals(item.optString("type"))) {
                    found.add(new ProductDetails(item));
                }
            }
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "no payment is taken"), null);
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * Ignores the type in params and returns every owned purchase; the library returns only
     * purchases of the asked type.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(ownedPurchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean owned = ownedPurchases.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        listener.onConsumeResponse(owned ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "no purchase with this token"), params.purchaseToken);
    }

    /**
     * Follows the catalogue, not the device: OK only for subscriptions, and only when a subs entry
     * is present.
     */
    public BillingResult isFeatureSupported(String feature) {
        boolean subs = false;
        for (int i = 0; i < catalogue.length(); i++) {
            subs |= ProductType.SUBS.equals(catalogue.optJSONObject(i).optString("type"));
        }
        return new BillingResult(FeatureType.SUBSCRIPTIONS.equals(feature) && subs
                ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED, "");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Checks nothing, though the library's build() rejects a missing listener.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
