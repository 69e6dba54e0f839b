/*
 * Every instance answers from the two static fields, read and written under the class lock, so
 * state set by a test hook is seen by all connections until resetForTest.
 */
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Google Play's in-app billing service (the store's IInAppBillingService, API
 * version 3, which the Play Store app binds), a store that is not rebuilt here.
 * <p>
 * It answers as the store does for a user who has paid nothing: no item is owned, every asked
 * item has the price held here (default "$1.99"), and a purchase ends at once as cancelled by the
 * user (response 1), or as "item already owned" (7) for an owned item. Nothing in the app makes
 * an item owned: only a test's own call to setOwnedForTest does; resetForTest restores the
 * defaults.
 */
public class InAppBillingService {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private static final String DEFAULT_PRICE = "$1.99";

    private static String price = DEFAULT_PRICE;
    private static final Set<String> ownedSkus = new LinkedHashSet<String>();

    /** Test hook: the price text the store reports for every item. */
    public static synchronized void setPriceForTest(String newPrice) {
        price = newPrice;
    }

    /** Test hook: makes the item owned, as if the user had bought it. */
    public static synchronized void setOwnedForTest(String sku) {
        ownedSkus.add(sku);
    }

    /** Test hook: nothing owned, default price. */
    public static synchronized void resetForTest() {
        ownedSkus.clear();
        price = DEFAULT_PRICE;
    }

    /**
     * The store's connection for the app. The real one is bound per context; the stand-in serves
     * every context from the one state above.
     */
    public static InAppBillingService connect(Context context) {
        return new InAppBillingService();
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
        // The "subs" type is answered as unavailable, while the Play store answers OK on a device
        // that supports subscriptions.
        if (apiVersion < 3 || !"inapp".equals(type)) {
            return RESULT_BILLING_UNAVAILABLE;
        }
        return RESULT_OK;
    }

    /**
     * skusBundle holds the asked items under "ITEM_ID_LIST"; the answer holds one JSON text per
     * item under "DETAILS_LIST".
     */
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
        Bundle answer = new Bundle();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> details = new ArrayList<String>();
        try {
            for (String sku : skus) {
                JSONObject item = new JSONObject();
                item.put("productId", sku);
                item.put("price", currentPrice());
                details.add(item.toString());
            }
        } catch (JSONException e) {
            throw new RemoteException(e.getMessage());
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    /**
     * The owned items: their purchase data JSON under "INAPP_PURCHASE_DATA_LIST".
     */
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
        ArrayList<String> data = new ArrayList<String>();
        try {
            for (String sku : ownedCopy()) {
                JSONObject purchase = new JSONObject();
                purchase.put("productId", sku);
                data.add(purchase.toString());
            }
        } catch (JSONException e) {
            throw new RemoteException(e.getMessage());
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        // The Play store also returns INAPP_PURCHASE_ITEM_LIST and INAPP_DATA_SIGNATURE_LIST here;
        // this answer has neither.
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return answer;
    }

    /**
     * The purchase ends unpaid: the answer holds no buy intent, only the response code.
     */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", ownedCopy().contains(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_USER_CANCELED);
        return answer;
    }

    private static synchronized String currentPrice() {
        return price;
    }

    private static synchronized Set<String> ownedCopy() {
        return new LinkedHashSet<String>(ownedSkus);
    }
}
