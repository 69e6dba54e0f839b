/*
 * Keeps the owned purchases in a map keyed by SKU. Only code in this package can fill it through
 * addPurchase, and callers read it back through hasPurchase and getPurchase.
 */
package com.zalvabex.util.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by SKU, as the last inventory query returned them.
 */
public class BillingInventory {
    private final Map<String, BillingPurchase> purchases = new HashMap<String, BillingPurchase>();

    void addPurchase(BillingPurchase purchase) {
        // A second purchase with the same SKU replaces the first, so the map keeps only the one
        // added last.
        purchases.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    /**
     * Null when the SKU is not owned.
     */
    public BillingPurchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
