// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds (the ad service is not
// rebuilt): initialize only records the app id it was given.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    private static String applicationId;

    public static void initialize(Context context, String applicationCode) {
        applicationId = applicationCode;
        Log.d("MobileAds", "initialized with app id " + applicationId);
    }
}
