/*
 * Wraps an InAppBillingService connection whose calls run directly on the calling thread; each
 * answer bundle or intent is turned into a BillingResult. A few flags hold the state: setupDone
 * gates every operation, and asyncInProgress lets only one inventory query or purchase run at a
 * time. purchaseRequestCode and purchaseListener link launchPurchaseFlow to the later
 * handleActivityResult. Codes 0 and up come from the store, and codes -1000 and below are the
 * helper's own.
 */
package com.zalvabex.util.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service (API version 3) for one-time ("inapp") items:
 * setup, the items the user owns, the price of an item and the purchase flow.
 * <p>
 * The listeners of startSetup and queryInventoryAsync are called on the main thread, after the
 * call returns. queryInventoryAsync and launchPurchaseFlow mark an operation as running; the
 * caller ends it with endAsync (or dispose) before it starts the next one. Once disposed the
 * helper calls no more listeners and cannot be used again.
 */
public class BillingHelper {

    /**
     * The store's success code, also used for any response that carries no code at all.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;

    // The helper's own result codes.
    private static final int HELPER_ERROR_BASE = -1000;
    /**
     * Each helper code is HELPER_ERROR_BASE minus its position in HELPER_DESCRIPTIONS, so -1001 is
     * entry 1.
     */
    private static final int HELPER_REMOTE_EXCEPTION = -1001;
    private static final int HELPER_BAD_RESPONSE = -1002;
    private static final int HELPER_NOT_SET_UP = -1003;
    private static final int HELPER_SEND_INTENT_FAILED = -1004;
    private static final int HELPER_USER_CANCELLED = -1005;
    private static final int HELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int HELPER_ASYNC_IN_PROGRESS = -1007;

    /**
     * Indexed by store code, so entry n must describe code n; a new code goes at the end.
     */
    private static final String[] RESPONSE_DESCRIPTIONS = {
            "0:OK",
            "1:User Canceled",
            "2:Service Unavailable",
            "3:Billing Unavailable",
            "4:Item unavailable",
            "5:Developer Error",
            "6:Error",
            "7:Item Already Owned",
            "8:Item not owned"
    };

    /**
     * Indexed by -1000 minus the code, so -1000 is at 0 and -1007 at 7; keep this in step with the
     * constants above.
     */
    private static final String[] HELPER_DESCRIPTIONS = {
            "-1000:Billing Helper Error",
            "-1001:Remote exception during initialization",
            "-1002:Bad response received",
            "-1003:Billing helper is not set up",
            "-1004:Send intent failed",
            "-1005:User cancelled",
            "-1006:Unknown purchase response",
            "-1007:Another operation is in progress"
    };

    /**
     * Sent with every service call; setup fails unless the store supports this version for inapp
     * items.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    // Keys of the bundles and intents the store returns.
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    /**
     * Key of the getSkuDetails request bundle, not of a response.
     */
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    private static final String logTag = "BillingHelper";

    /**
     * The application context, so the helper never holds on to an activity.
     */
    private final Context context;
    /**
     * Bound to the main looper, so posted listener calls run on the UI thread whichever thread
     * made the request.
     */
    private final Handler mainHandler;

    /**
     * Set only when setup succeeds and cleared by dispose; getSkuPrice uses it as its only check
     * that the helper is connected.
     */
    private InAppBillingService service;
    private boolean setupDone = false;
    private boolean disposed = false;
    private boolean asyncInProgress = false;
    /**
     * Name of the running operation, used only in the message when a second start is refused.
     */
    private String asyncOperation = "";

    /**
     * Request code of the last launched purchase; handleActivityResult matches results against it.
     */
    private int purchaseRequestCode;
    /**
     * Non-null only while a launched purchase waits for its result, and cleared as soon as that
     * result is handled.
     */
    private OnPurchaseFinishedListener purchaseListener;

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnInventoryListener {
        void onQueryInventoryFinished(BillingResult result, BillingInventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        /**
         * The purchase is null unless the result is a success.
         */
        void onIabPurchaseFinished(BillingResult result, BillingPurchase purchase);
    }

    /**
     * Thrown when an operation is asked of a helper that is not set up, or while another
     * operation is still running.
     */
    public static class BillingException extends Exception {
        /**
         * Only the text BillingResult builds from the code and message is kept; the numeric code
         * is not stored in the exception.
         */
        public BillingException(int response, String message) {
            super(new BillingResult(response, message).getMessage());
        }
    }

    /**
     * publicKey is the app's licence key from the store's console. Purchases are taken as the
     * store connection reports them: no signature is checked against the key.
     */
    public BillingHelper(Context context, String publicKey) {
        this.context = context.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Connects to the store and checks that it supports in-app items. The listener gets the
     * result on the main thread, whether or not setup succeeded.
     */
    public void startSetup(final OnSetupFinishedListener listener) {
        // A disposed helper throws IllegalStateException here instead of reporting through the
        // listener.
        checkNotDisposed();
        if (setupDone) {
            throw new IllegalStateException("BillingHelper is already set up.");
        }
        BillingResult result;
        try {
            // connect and isBillingSupported run on the calling thread; only the listener call is
            // posted.
            InAppBillingService connected = InAppBillingService.connect(context);
            int response = connected.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                // The connection is kept only when in-app items are supported. Otherwise, for
                // example on response 3, service stays null and setupDone stays false, so
                // startSetup may be tried again.
                service = connected;
                setupDone = true;
                result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
            } else {
                result = new BillingResult(response, "Error checking for billing v" + API_VERSION + " support.");
            }
        } catch (RemoteException e) {
            result = new BillingResult(HELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
        }
        Log.d(logTag, "startSetup: " + result);

        final BillingResult setupResult = result;
        // Posting makes the listener run after startSetup returns, even though the result is
        // already known; disposed is checked when the post runs, so a dispose in between drops the
        // call.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed && listener != null) {
                    listener.onSetupFinished(setupResult);
                }
            }
        });
    }

    /**
     * Asks the store for the items the user owns. The listener gets the result and the inventory
     * on the main thread; on a failure the inventory is empty.
     */
    public void queryInventoryAsync(final OnInventoryListener listener) throws BillingException {
        // Setup is checked before the busy flag, so a helper that is not set up throws without
        // marking an operation as running.
        checkSetupDone("queryInventory");
        // The query stays marked as running after its listener runs, until endAsync or dispose.
        flagStartAsync("refresh inventory");

        // Filled by queryPurchases; on a JSON error it keeps the purchases parsed before the bad
        // entry.
        final BillingInventory inventory = new BillingInventory();
        BillingResult result;
        try {
            int response = queryPurchases(inventory);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            } else {
                result = new BillingResult(response, "Error refreshing inventory (querying owned items).");
            }
        } catch (RemoteException e) {
            // Both exceptions become results, so the listener is called in every case unless the
            // helper is disposed first.
            result = new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            result = new BillingResult(HELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }

        final BillingResult inventoryResult = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed && listener != null) {
                    listener.onQueryInventoryFinished(inventoryResult, inventory);
                }
            }
        });
    }

    /**
     * The store's price text of the item, or null when the helper is not connected, the store
     * returns an error or does not know the item.
     */
    public String getSkuPrice(String packageName, String sku) throws RemoteException, JSONException {
        // Only the connection is checked, not setupDone or the busy flag, so a price can be read
        // while a purchase is running.
        if (service == null) {
            return null;
        }
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(sku);
        Bundle query = new Bundle();
        // The store takes a list of ids; only one is sent, but the loop below still matches each
        // answer by productId.
        query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);

        // Runs on the calling thread; RemoteException and JSONException reach the caller
        // unchanged.
        Bundle details = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
        int response = getResponseCodeFromBundle(details);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            Log.d(logTag, "getSkuDetails failed: " + getResponseDesc(response));
            return null;
        }
        ArrayList<String> detailsList = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
        if (detailsList == null) {
            return null;
        }
        for (String json : detailsList) {
            JSONObject skuDetails = new JSONObject(json);
            // optString gives "" for a missing productId, so such an entry is skipped instead of
            // throwing.
            if (sku.equals(skuDetails.optString("productId"))) {
                // getString throws JSONException when the matched entry has no price.
                return skuDetails.getString("price");
            }
        }
        return null;
    }

    /**
     * Asks the store to buy the item. The store's screen answers through the activity's
     * onActivityResult, which must hand the result to handleActivityResult; a store that refuses
     * at once is reported to the listener right away.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener) throws BillingException {
        // Same order as queryInventoryAsync: the setup check first, then the busy flag.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");

        BillingResult result;
        try {
            // The trailing empty string is the developer payload sent with the purchase.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new BillingResult(response, "Unable to buy item");
            } else {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                // Stored before the store screen starts, so the result that arrives later is
                // matched to this call.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // Returns without calling the listener; the answer comes through
                // handleActivityResult, and the operation stays marked as running.
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            // Clears the listener stored just above, so a late result for this request code is
            // ignored.
            purchaseListener = null;
            result = new BillingResult(HELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        Log.d(logTag, "launchPurchaseFlow: " + result);
        // Here the listener runs on the calling thread before launchPurchaseFlow returns, unlike
        // the posted listeners of setup and inventory.
        if (listener != null) {
            listener.onIabPurchaseFinished(result, null);
        }
    }

    /**
     * Reads the store's answer to launchPurchaseFlow and reports it to its listener. Returns
     * false when the result is not the one of the pending purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for another request, or a second delivery after this one was handled, returns
        // false and calls nothing.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnPurchaseFinishedListener listener = purchaseListener;
        // Cleared before any callback runs, so each launched purchase is reported at most once.
        purchaseListener = null;

        if (data == null) {
            listener.onIabPurchaseFinished(new BillingResult(HELPER_BAD_RESPONSE, "Null data in purchase result"), null);
            return true;
        }

        // Missing extras or a missing code count as OK, so a RESULT_OK with purchase data is a
        // success.
        int response = getResponseCodeFromIntent(data);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);

        // Both codes must be OK. For example, RESULT_OK with store code 7 falls to the next branch
        // and reports 7 with no purchase.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null) {
                listener.onIabPurchaseFinished(new BillingResult(HELPER_UNKNOWN_PURCHASE_RESPONSE, "Purchase data is missing."), null);
                return true;
            }
            BillingPurchase purchase;
            try {
                purchase = new BillingPurchase(purchaseData);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new BillingResult(HELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            listener.onIabPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new BillingResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Cancel is reported as helper code -1005, whatever store code the data carries.
            listener.onIabPurchaseFinished(new BillingResult(HELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new BillingResult(HELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Ends the running operation, so another one can start.
     */
    public void endAsync() {
        // Leaves purchaseListener untouched, so a purchase launched earlier can still be reported;
        // only the one-at-a-time flag is freed.
        asyncInProgress = false;
        asyncOperation = "";
    }

    /**
     * Drops the store connection and every pending listener. The helper cannot be used again.
     */
    public void dispose() {
        // With disposed set, any later call throws from checkNotDisposed, and posted listener
        // calls are dropped.
        setupDone = false;
        disposed = true;
        service = null;
        purchaseListener = null;
        endAsync();
    }

    /**
     * Worked example: -1003 gives index 3 and "-1003:Billing helper is not set up", while -1010
     * gives index 10, past the table, and so the generic helper text. Codes from -999 to -1, and 9
     * and up, give the code plus ":Unknown"; 7 gives "7:Item Already Owned".
     */
    static String getResponseDesc(int code) {
        if (code <= HELPER_ERROR_BASE) {
            int index = HELPER_ERROR_BASE - code;
            if (index >= 0 && index < HELPER_DESCRIPTIONS.length) {
                return HELPER_DESCRIPTIONS[index];
            }
            return code + ":Unknown Billing Helper Error";
        }
        if (code < 0 || code >= RESPONSE_DESCRIPTIONS.length) {
            return code + ":Unknown";
        }
        return RESPONSE_DESCRIPTIONS[code];
    }

    private int queryPurchases(BillingInventory inventory) throws RemoteException, JSONException {
        // The null last argument is the continuation token, so the list starts from the first
        // page.
        Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = getResponseCodeFromBundle(owned);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return response;
        }
        ArrayList<String> purchaseDataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
        // An OK response without the list counts as a bad response, not as owning nothing.
        if (purchaseDataList == null) {
            return HELPER_BAD_RESPONSE;
        }
        for (String purchaseData : purchaseDataList) {
            // A malformed entry throws JSONException, which ends the loop; entries after it are
            // not read.
            inventory.addPurchase(new BillingPurchase(purchaseData));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * A bundle without a response code means OK.
     */
    private int getResponseCodeFromBundle(Bundle bundle) {
        // get is used instead of getInt because the code may arrive as either an Integer or a
        // Long.
        Object code = bundle.get(RESPONSE_CODE);
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (code instanceof Integer) {
            return (Integer) code;
        } else if (code instanceof Long) {
            // The Long is cast to int, which leaves small codes such as 7 unchanged.
            return (int) ((Long) code).longValue();
        }
        // Any other type, such as a String, counts as a bad response (-1002).
        return HELPER_BAD_RESPONSE;
    }

    private int getResponseCodeFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // An intent without extras counts as OK; handleActivityResult then decides by resultCode
        // and the purchase data.
        if (extras == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        return getResponseCodeFromBundle(extras);
    }

    /**
     * Unchecked, unlike the BillingException of the other checks, so callers need not declare it.
     */
    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("BillingHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) throws BillingException {
        checkNotDisposed();
        if (!setupDone) {
            throw new BillingException(HELPER_NOT_SET_UP, "Billing helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * A second start before endAsync throws; for example, a query while a purchase is pending
     * gives -1007 and names launchPurchaseFlow.
     */
    private void flagStartAsync(String operation) throws BillingException {
        if (asyncInProgress) {
            throw new BillingException(HELPER_ASYNC_IN_PROGRESS, "Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        // Set only after the check passes, so a refused call leaves the running operation's name
        // in place.
        asyncOperation = operation;
        asyncInProgress = true;
    }
}
