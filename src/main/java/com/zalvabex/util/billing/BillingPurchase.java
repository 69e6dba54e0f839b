/*
 * Parses one purchase JSON string and keeps only its productId, which BillingInventory then uses
 * as the SKU key.
 */
package com.zalvabex.util.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it, read from the store's purchase data JSON.
 */
public class BillingPurchase {
    private final String sku;

    public BillingPurchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject purchase = new JSONObject(jsonPurchaseInfo);
        // getString throws JSONException when productId is absent, so no purchase is built without
        // a SKU.
        sku = purchase.getString("productId");
    }

    public String getSku() {
        return sku;
    }
}
