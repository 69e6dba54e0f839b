// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (the ad service is not
// rebuilt): a request carries nothing; ERROR_CODE_NO_FILL is the code a failed load reports.
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
