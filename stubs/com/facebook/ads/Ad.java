// Stand-in for Facebook Audience Network's Ad type (the ad service is not rebuilt). The
// interstitial is one; the listener is told which ad an event is about.
package com.facebook.ads;

public interface Ad {
}
