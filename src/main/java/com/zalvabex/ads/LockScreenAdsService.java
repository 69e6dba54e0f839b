/*
 * Started service that loads and shows lock-screen interstitials from AdMob and Facebook, driven
 * by two intent actions. requestLoad and requestShow send them only for non-premium users. A load
 * request starts both networks; a show request displays the Facebook ad if it is ready, else the
 * AdMob ad, else stops the service. The service stops itself on Facebook dismissal or click and on
 * AdMob open, leave-application or close events, and each show resets the stored ads count to 0.
 */
package com.zalvabex.ads;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.talvelor.library.util.LockPreferences;

public class LockScreenAdsService extends Service {

    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private InterstitialAd adMobInterstitial;

    public static void requestLoad(Context context) {
        // Premium users never start the service.
        if(!LockPreferences.isPremium(context)) {
            Intent intent = new Intent(context, LockScreenAdsService.class);
            intent.setAction("load.ad");
            context.startService(intent);
        }
    }

    public static void requestShow(Context context) {
        if(!LockPreferences.isPremium(context)) {
            Intent intent = new Intent(context, LockScreenAdsService.class);
            intent.setAction("show.ad");
            context.startService(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system delivers a null intent when it restarts a sticky service; that case is only
        // logged as an analytics event. A missing or unknown action does nothing.
        if(intent != null) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("load.ad")) {
                    // Both loads run on every request, replacing any ad objects left from a
                    // previous load.
                    loadAdMobAd();
                    loadFacebookAd();
                } else if (intent.getAction().equals("show.ad")) {
                    showAd();
                }
            }
        } else {
            Answers.getInstance().logCustom(new CustomEvent("Intent NULL"));
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is how
        // the null-intent case arises.
        return START_STICKY;
    }

    /**
     * Each load replaces facebookInterstitial; only dismissal and a click stop the service.
     */
    public void loadFacebookAd() {
        facebookInterstitial = new com.facebook.ads.InterstitialAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
        // Set a listener to get notified on changes or when the user interact with the ad.
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                stopSelf();
            }

            @Override
            public void onAdClicked(Ad ad) {
                stopSelf();
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        facebookInterstitial.loadAd();
    }
    private void loadAdMobAd() {
        // The Mobile Ads SDK is initialized again on each load request, before the interstitial is
        // built.
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        adMobInterstitial = new InterstitialAd(this);
        adMobInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        adMobInterstitial.loadAd(new AdRequest.Builder().build());
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Opening, leaving the app or closing each stop the service; load failures leave
                // it running until a show request finds nothing loaded.
                stopSelf();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                stopSelf();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                stopSelf();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    private void showAd() {
        // The Facebook ad must be loaded and not invalidated to win; either successful show resets
        // the ads count to 0.
        if(facebookInterstitial != null && facebookInterstitial.isAdLoaded() && !facebookInterstitial.isAdInvalidated()) {
            facebookInterstitial.show();
            LockPreferences.setAdsCount(this, 0);
        } else if(adMobInterstitial != null && adMobInterstitial.isLoaded()) {
            adMobInterstitial.show();
            LockPreferences.setAdsCount(this, 0);
        } else {
            stopSelf();
        }
    }
}
