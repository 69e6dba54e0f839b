// Stand-in for Facebook Audience Network's InterstitialAdListener (the ad service is not rebuilt),
// with the callbacks that the SDK's AdListener adds to it: onAdLoaded, onError (load failed),
// onInterstitialDisplayed, onLoggingImpression, onInterstitialDismissed, onAdClicked.
package com.facebook.ads;

public interface InterstitialAdListener {

    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onInterstitialDismissed(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onLoggingImpression(Ad ad);

    void onAdClicked(Ad ad);
}
