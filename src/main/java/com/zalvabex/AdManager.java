/*
 * Loads interstitial ads from AdMob or Facebook Audience Network and can show each one as soon as
 * it loads. Each init method must run before its matching load method, since it stores the unit or
 * placement id that the loader reads. When retryOnError is set, a Facebook load error falls back
 * to loading an AdMob interstitial with the same autoShow choice.
 */
package com.zalvabex;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class AdManager {

    private Context context;
    private InterstitialAd interstitialAd;
    private String interstitialUnitId;
    private String facebookPlacementId;

    /**
     * Read inside the Facebook error listener when the error happens, so a change made after a
     * load has started still takes effect.
     */
    public void setRetryOnError(boolean retryOnError) {
        this.retryOnError = retryOnError;
    }

    private boolean retryOnError = false;

    private com.facebook.ads.InterstitialAd facebookInterstitial;

    public AdManager(Context context) {
        this.context = context;
    }

    /**
     * Initializes the Mobile Ads SDK and stores the unit id for later loadInterstitialAd calls.
     */
    public void initMobileAds(final String adUnitId) {
        MobileAds.initialize(context, "YOUR_ADMOB_APP_ID");
        this.interstitialUnitId = adUnitId;
    }

    public void initFacebookAds(final String placementId) {
        AudienceNetworkAds.initialize(context);
        this.facebookPlacementId = placementId;
    }

    public void loadFacebookAd(final boolean autoShow) {
        // Each call replaces facebookInterstitial with a new instance built from
        // facebookPlacementId.
        facebookInterstitial = new com.facebook.ads.InterstitialAd(context, facebookPlacementId);
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {
                com.debug.log.Logger.log("onError" + error);
                // The fallback goes to AdMob, not Facebook, and relies on initMobileAds having
                // stored a unit id.
                if (retryOnError) {
                    loadInterstitialAd(autoShow);
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Reads the field rather than the captured instance, so after a later
                // loadFacebookAd this checks the newer interstitial.
                if (autoShow && facebookInterstitial.isAdLoaded() && !facebookInterstitial.isAdInvalidated()) {
                    com.debug.log.Logger.log("onAdLoaded");
                    facebookInterstitial.show();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        facebookInterstitial.loadAd();
    }

    public void loadInterstitialAd(final boolean autoShow) {
        // Each call replaces interstitialAd with a new instance and sends a default AdRequest.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // autoShow is captured per call, so the ad shows on load only when that call asked
                // for it; failures are only passed to the superclass.
                if (interstitialAd != null && autoShow) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
    }
}
