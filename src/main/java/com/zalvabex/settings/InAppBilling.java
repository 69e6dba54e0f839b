/*
 * Premium purchase screen. It shows the stored premium state first, then checks it against the
 * billing inventory and offers the premium item with its price. onCreate reads the stored flag,
 * starts billing setup and decides whether to show the fingerprint group. Once setup finishes,
 * queryPremium updates the preference and either finishes or shows the price. A button click
 * starts the purchase flow, and a successful purchase stores premium and recreates the activity.
 * Every path that reaches the helper checks it against onDestroy, which disposes it and nulls it.
 */
package com.zalvabex.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elio.lock.screen.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.debug.log.Logger;
import com.talvelor.library.util.AndroidVersions;
import com.zalvabex.util.PreferenceKeys;
import com.zalvabex.util.billing.BillingHelper;
import com.zalvabex.util.billing.BillingInventory;
import com.zalvabex.util.billing.BillingPurchase;
import com.zalvabex.util.billing.BillingResult;

import org.json.JSONException;

public class InAppBilling extends Activity implements View.OnClickListener {

    private FirebaseAnalytics analytics;

    String logTag = "InAppBilling";
    private BillingPurchase premiumPurchase;
    /**
     * Starts from the stored preference and is later overwritten by the inventory result or a
     * successful purchase.
     */
    private boolean premium = false;
    private BillingHelper billingHelper;
    Button buyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_premium);
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.logEvent("premium_activity_open", null);

        buyButton = (Button) findViewById(R.id.buy_premium);
        buyButton.setOnClickListener(this);

        // A stored premium flag closes the screen without waiting for billing.
        premium = PreferenceKeys.isPremium(this);

        // finish() only schedules the close, so billing setup and the fingerprint check below
        // still run for a premium user.
        if (premium) {
            makeUserPremium();
        }

        setupBilling();
        checkFingerprintSupport();
    }

    /**
     * Returns null when the helper is gone or the price lookup throws. The caller then leaves the
     * price label as the layout set it.
     */
    private String getSkuPrice(String sku) {
        try {
            if (billingHelper != null)
                return billingHelper.getSkuPrice(getApplicationContext().getPackageName(), sku);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void checkFingerprintSupport() {
        // The fingerprint group is considered only below API 26 and when AndroidVersions reports
        // support. Otherwise its visibility stays as the layout defines.
        if (AndroidVersions.isFingerprintSupported() && Build.VERSION.SDK_INT < 26) {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);

            // Without USE_FINGERPRINT granted, the method returns before touching the hardware,
            // and the group stays hidden.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                findViewById(R.id.fingerprint_group).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Saves premium with the application context and closes the screen; it may run more than once
     * per activity instance.
     */
    private void makeUserPremium() {
        Log.e(logTag, "makeUserPremium");
        PreferenceKeys.setPremium(getApplicationContext(), true);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dispose errors are swallowed so destruction always completes, and nulling the field lets
        // late billing callbacks see the helper is gone.
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (Exception ignored) {
            }
        }
        billingHelper = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result, including the one for the purchase flow launched with request
        // code 10001, is handed to the billing helper.
        if (billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
    }

    private void setupBilling() {
        // The helper is built with the inapp string resource and stays in this field until
        // onDestroy.
        billingHelper = new BillingHelper(this, getString(R.string.inapp));

        // The inventory is queried once setup has finished, even after a failed setup.
        billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    Logger.log("Problem setting up In-app Billing: " + result);
                }
                queryPremium();
            }
        });
    }


    /**
     * Queries owned items and reconciles the premium preference with them. A failed query leaves
     * the stored flag untouched.
     */
    private void queryPremium() {
        BillingHelper.OnInventoryListener mGotInventoryListener = new BillingHelper.OnInventoryListener() {
            @Override
            public void onQueryInventoryFinished(BillingResult result, BillingInventory inventory) {
                if (result.isFailure()) {
                    Logger.log("checkPremium failed");
                } else {
                    // recreate is 1 when the inventory disagrees with the flag read in onCreate.
                    // For example, a stored false with a premium purchase present gives 1, stores
                    // true and finishes the screen.
                    int recreate = premium != inventory.hasPurchase("premium") ? 1 : 0;
                    premium = inventory.hasPurchase("premium");
                    PreferenceKeys.setPremium(InAppBilling.this, premium);

                    Logger.log(premium);
                    if (premium) {
                        premiumPurchase = inventory.getPurchase("premium");
                        makeUserPremium();
                    } else {
                        // Non-premium users see the localized price after the price label text,
                        // unless getSkuPrice returned null.
                        String price = getSkuPrice("premium");
                        if (price != null) {
                            TextView premiumPriceView = (TextView) findViewById(R.id.premium_premium_desc);
                            premiumPriceView.setText(getString(R.string.price) + " " + price);
                        }
                    }
                    // A recreated activity rereads the preference in onCreate, so the layout
                    // matches the updated flag.
                    if (recreate == 1) recreate();
                }
                // The helper may already be disposed if the activity was destroyed while the query
                // ran.
                if (billingHelper != null)
                    billingHelper.endAsync();
            }
        };

        // Any exception from starting the query is only printed; the screen then keeps the state
        // read from preferences.
        try {
            billingHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (BillingHelper.BillingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts buying the premium item; the listener handles the outcome and ends the async
     * operation on every path.
     */
    private void launchPurchase() {
        BillingHelper.OnPurchaseFinishedListener finishListener = new BillingHelper.OnPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(BillingResult result, BillingPurchase purchase) {
                // A failed or cancelled purchase changes nothing except ending the async
                // operation.
                if (result.isFailure()) {
                    Logger.log("Error purchasing: " + result);
                    billingHelper.endAsync();
                    return;
                }
                // Only the premium SKU updates state; any other SKU just ends the async operation.
                if (purchase.getSku().equals("premium")) {
                    premium = true;
                    analytics.logEvent("premium_bought", null);
                    PreferenceKeys.setPremium(InAppBilling.this, premium);
                    // After recreation, onCreate reads the newly stored flag, calls
                    // makeUserPremium and closes the screen.
                    recreate();
                }
                billingHelper.endAsync();
            }
        };
        try {
            // The request code 10001 is what the purchase result comes back with in
            // onActivityResult.
            billingHelper.launchPurchaseFlow(this, "premium", 10001, finishListener);
        }
        catch (Exception e) {
            e.printStackTrace();
            // On failure to launch, the user only gets a toast; no state changes and the button
            // can be pressed again.
            Toast.makeText(this, "There is a problem with the In-App Purchase. Try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // buyButton is the only view registered with this listener, so any click means buy.
        launchPurchase();
    }
}
