// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener: the callbacks of an
// interstitial; as in the SDK each does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
