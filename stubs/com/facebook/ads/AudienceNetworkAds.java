// Stand-in for Facebook Audience Network's initialiser AudienceNetworkAds (the ad service is not
// rebuilt): initialize(context) only records that the network was initialised.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public final class AudienceNetworkAds {

    private static boolean initialized = false;

    public static void initialize(Context context) {
        if (!initialized) {
            initialized = true;
            Log.d("AudienceNetwork", "initialized");
        }
    }
}
