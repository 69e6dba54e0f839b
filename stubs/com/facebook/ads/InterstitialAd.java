// Stand-in for Facebook Audience Network's InterstitialAd (the ad service is not rebuilt).
// As in the SDK the outcome of loadAd() reaches the listener later, on the main thread. There is
// no ad server: a load reports the error "No fill" through onError, unless a test has called
// InterstitialAd.setTestFill(true), in which case it reports onAdLoaded and isAdLoaded() becomes
// true. There is no ad screen either: show() of a loaded ad logs "show <placement id>" (tag
// AudienceNetwork), reports displayed, impression and dismissed, and the ad is used up
// (isAdLoaded() false, isAdInvalidated() true).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {

    private static boolean testFill = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded = false;
    private boolean invalidated = false;

    /**
     * The context is ignored in this stub, unlike the Audience Network SDK, whose InterstitialAd
     * keeps it to load the ad and open its ad screen.
     */
    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /**
     * For tests only: whether loads started from now on get an ad (true) or no fill (false, the
     * default).
     */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean fill = testFill;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    loaded = true;
                    invalidated = false;
                    if (listener != null) {
                        listener.onAdLoaded(InterstitialAd.this);
                    }
                } else {
                    Log.d("AudienceNetwork", "no fill for " + placementId);
                    if (listener != null) {
                        listener.onError(InterstitialAd.this, AdError.NO_FILL);
                    }
                }
            }
        });
    }

    public boolean isAdInvalidated() {
        return invalidated;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded || invalidated) {
            Log.w("AudienceNetwork", "The interstitial is not ready to show.");
            return false;
        }
        loaded = false;
        invalidated = true;
        Log.d("AudienceNetwork", "show " + placementId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialDisplayed(InterstitialAd.this);
                    listener.onLoggingImpression(InterstitialAd.this);
                    listener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }
}
