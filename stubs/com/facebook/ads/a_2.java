// Stand-in for Facebook Audience Network's Ad type, which the code reaches under the obfuscated
// name com.facebook.ads.a_2 (the ad service is not rebuilt). The interstitial j is one; the
// listener m is told which ad an event is about.
package com.facebook.ads;

public interface a_2 {
}
