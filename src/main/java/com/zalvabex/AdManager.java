package com.zalvabex;

import android.content.Context;

import com.facebook.ads.a_2;
import com.facebook.ads.c_2;
import com.facebook.ads.g;
import com.facebook.ads.j;
import com.facebook.ads.m;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * The init methods must run before the matching load method, since the loaders read the ids they
 * store.
 */
public class AdManager {

    private Context context;
    private InterstitialAd interstitialAd;
    private String interstitialUnitId;
    private String bannerPlacementId;

    public void setRetryOnError(boolean retryOnError) {
        this.retryOnError = retryOnError;
    }

    private boolean retryOnError = false;

    private j bannerAd;

    public AdManager(Context context) {
        this.context = context;
    }

    /**
     * Only stores adUnitId; loadInterstitialAd reads it for every new interstitial.
     */
    public void initMobileAds(final String adUnitId) {
        MobileAds.initialize(context, "YOUR_ADMOB_APP_ID");
        this.interstitialUnitId = adUnitId;
    }

    public void initFacebookAds(final String placementId) {
        g.a(context);
        this.bannerPlacementId = placementId;
    }

    public void loadBannerAd(final boolean autoShow) {
        // Each call replaces bannerAd with a new instance built from bannerPlacementId.
        bannerAd = new j(context, bannerPlacementId);
        bannerAd.a(new m() {
            @Override
            public void c(a_2 ad) {

            }

            @Override
            public void a(a_2 ad, c_2 error) {
                com.debug.log.Logger.log("onError" + error);
                if (retryOnError) {
                    loadInterstitialAd(autoShow);
                }
            }

            @Override
            public void b(a_2 ad) {

            }

            @Override
            public void e(a_2 ad) {

            }

            @Override
            public void a(a_2 ad) {
                // Reads the field rather than the captured instance, so after a later loadBannerAd
                // this checks the newer banner.
                if (autoShow && bannerAd.c() && !bannerAd.b()) {
                    com.debug.log.Logger.log("onAdLoaded");
                    bannerAd.d();
                }
            }

            @Override
            public void d(a_2 ad) {

            }
        });
        bannerAd.a();
    }

    public void loadInterstitialAd(final boolean autoShow) {
        // Each call creates a fresh InterstitialAd; the listener reads the field, so it shows
        // whichever instance is current when loading finishes.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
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
