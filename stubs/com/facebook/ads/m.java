// Stand-in for Facebook Audience Network's interstitial listener, which the code reaches under the
// obfuscated name com.facebook.ads.m (the ad service is not rebuilt). The stand-in interstitial j
// calls: a(ad) loaded, a(ad, error) load failed, c(ad) displayed, d(ad) impression logged,
// b(ad) dismissed, e(ad) clicked.
package com.facebook.ads;

public interface m {

    void a(a_2 ad);

    void a(a_2 ad, c_2 error);

    void b(a_2 ad);

    void c(a_2 ad);

    void d(a_2 ad);

    void e(a_2 ad);
}
