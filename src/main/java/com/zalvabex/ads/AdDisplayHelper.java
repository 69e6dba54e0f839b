/*
 * Reports and shows whichever interstitial is ready, preferring the Facebook ad over the AdMob
 * one.
 */
package com.zalvabex.ads;

import com.google.android.gms.ads.InterstitialAd;

public class AdDisplayHelper {


    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private InterstitialAd adMobInterstitial;



    /**
     * Facebook is checked first; if it exists but is not loaded, AdMob's loaded state decides.
     */
    public boolean isAdReady() {
        if(facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
            return true;
        } else if(adMobInterstitial != null) {
            return adMobInterstitial.isLoaded();
        }
        return false;
    }

    public void showAd() {
        // Shows at most one ad, using the same priority as isAdReady; when neither is loaded,
        // nothing happens.
        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
            facebookInterstitial.show();
        } else if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
            adMobInterstitial.show();
        }
    }
}
