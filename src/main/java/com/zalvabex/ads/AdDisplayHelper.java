package com.zalvabex.ads;

import com.facebook.ads.j;
import com.google.android.gms.ads.InterstitialAd;

public class AdDisplayHelper {


    private j facebookInterstitial;
    private InterstitialAd adMobInterstitial;



    /**
     * Facebook is checked first; if it exists but c() is false, AdMob's loaded state decides.
     */
    public boolean isAdReady() {
        if(facebookInterstitial != null && facebookInterstitial.c()) {
            return true;
        } else if(adMobInterstitial != null) {
            return adMobInterstitial.isLoaded();
        }
        return false;
    }

    /**
     * Same order as isAdReady; when neither is ready, nothing happens.
     */
    public void showAd() {
        if (facebookInterstitial != null && facebookInterstitial.c()) {
            facebookInterstitial.d();
        } else if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
            adMobInterstitial.show();
        }
    }
}
