// Stand-in for Facebook Audience Network's interstitial ad, which the code reaches under the
// obfuscated name com.facebook.ads.j (the ad service is not rebuilt):
// j(context, placementId), a(listener) sets the listener, a() loads, c() is loaded,
// b() is invalidated (already shown), d() shows.
// As in the SDK the outcome of a load reaches the listener later, on the main thread. There is no
// ad server: a load reports the error c_2 "No fill" through m.a(ad, error), unless a test has
// called j.setTestFill(true), in which case it reports m.a(ad) and c() becomes true. There is no
// ad screen either: d() of a loaded ad logs "show <placement id>" (tag AudienceNetwork), reports
// displayed, impression and dismissed, and the ad is used up (c() false, b() true).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class j implements a_2 {

    private static boolean testFill = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private m listener;
    private boolean loaded = false;
    private boolean invalidated = false;

    public j(Context context, String placementId) {
        this.placementId = placementId;
    }

    /**
     * For tests only: whether loads started from now on get an ad (true) or no fill (false, the
     * default).
     */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public void a(m listener) {
        this.listener = listener;
    }

    public void a() {
        final boolean fill = testFill;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    loaded = true;
                    invalidated = false;
                    if (listener != null) {
                        listener.a(j.this);
                    }
                } else {
                    Log.d("AudienceNetwork", "no fill for " + placementId);
                    if (listener != null) {
                        listener.a(j.this, c_2.NO_FILL);
                    }
                }
            }
        });
    }

    public boolean b() {
        return invalidated;
    }

    public boolean c() {
        return loaded;
    }

    public boolean d() {
        if (!loaded || invalidated) {
            Log.w("AudienceNetwork", "The interstitial is not ready to show.");
            return false;
        }
        loaded = false;
        invalidated = true;
        Log.d("AudienceNetwork", "show " + placementId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.c(j.this);
                    listener.d(j.this);
                    listener.b(j.this);
                }
            }
        });
        return true;
    }
}
