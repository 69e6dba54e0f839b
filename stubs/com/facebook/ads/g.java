// Stand-in for Facebook Audience Network's initialiser (AudienceNetworkAds), which the code
// reaches under the obfuscated name com.facebook.ads.g (the ad service is not rebuilt): a(context)
// only records that the network was initialised.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class g {

    private static boolean initialized = false;

    public static void a(Context context) {
        if (!initialized) {
            initialized = true;
            Log.d("AudienceNetwork", "initialized");
        }
    }
}
