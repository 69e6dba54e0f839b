// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd (the ad service is
// not rebuilt). As in the SDK the outcome of loadAd reaches the listener later, on the main
// thread, so a listener set right after loadAd still hears it. There is no ad server: a load
// reports onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL), unless a test has called
// InterstitialAd.setTestFill(true), in which case it reports onAdLoaded and isLoaded() becomes
// true. There is no ad screen either: show() of a loaded ad logs "show <unit id>" (tag
// InterstitialAd), reports onAdOpened and then onAdClosed, and the ad is used up.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private static boolean testFill = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded = false;

    /**
     * The context is ignored in this stub, unlike Google Mobile Ads, whose InterstitialAd keeps it
     * to open the ad screen.
     */
    public InterstitialAd(Context context) {
    }

    /**
     * For tests only: whether loads started from now on get an ad (true) or no fill (false, the
     * default).
     */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request is ignored in this stub. An unset ad unit id is only logged as null here, unlike
     * the SDK, whose loadAd throws IllegalStateException when no ad unit id was set.
     */
    public void loadAd(AdRequest request) {
        final boolean fill = testFill;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    loaded = true;
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                } else {
                    Log.d("InterstitialAd", "no fill for " + adUnitId);
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            Log.w("InterstitialAd", "The interstitial has not loaded.");
            return;
        }
        loaded = false;
        Log.d("InterstitialAd", "show " + adUnitId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdOpened();
                    adListener.onAdClosed();
                }
            }
        });
    }
}
