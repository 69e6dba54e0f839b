/*
 * Tests that an ad manager set up as on the settings screen shows an interstitial only when a load
 * asks for auto-show and a network has fill, and that with retry on error a Facebook no-fill falls
 * through to AdMob. Both ad classes keep their test-fill flag in static state, so every test
 * starts from no fill and tearDown puts it back there. Results are read from the show messages the
 * ad classes log under their own tags.
 */
package com.zalvabex;

import com.google.android.gms.ads.InterstitialAd;
import com.talvelor.library.util.LockPreferences;
import com.zalvabex.settings.MainSettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @After
    public void tearDown() {
        // The flags are static and would otherwise carry into later tests in the same process,
        // giving them fill they did not ask for.
        InterstitialAd.setTestFill(false);
        com.facebook.ads.InterstitialAd.setTestFill(false);
    }

    /** An AdManager set up as MainSettingsActivity sets up its own, on the settings screen. */
    private static AdManager adManager() {
        LockPreferences.setFirstTime(RuntimeEnvironment.getApplication(), false);
        AdManager adManager = new AdManager(Robolectric.buildActivity(MainSettingsActivity.class).setup().get());
        adManager.initFacebookAds("YOUR_FACEBOOK_PLACEMENT_ID");
        adManager.initMobileAds("YOUR_ADMOB_AD_UNIT_ID");
        return adManager;
    }

    private static String shown(String tag) {
        // Idling first runs the load callbacks queued on the main looper; read before that, the
        // log would not yet hold a show line. The result is the first message starting with "show
        // ", or null when none was logged.
        ShadowLooper.idleMainLooper();
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.startsWith("show "))
                .map(log -> log.msg).findFirst().orElse(null);
    }

    @Test
    public void withoutFillNothingShowsAndAFacebookErrorRetriesWithAdMob() {
        AdManager adManager = adManager();
        adManager.loadFacebookAd(true);
        adManager.loadInterstitialAd(true);
        assertNull(shown("AudienceNetwork"));
        assertNull(shown("InterstitialAd"));

        InterstitialAd.setTestFill(true); // Facebook has no fill, AdMob has
        // Only with retry set does the Facebook no-fill lead on to AdMob; the first half shows
        // that without it the same no-fill shows nothing.
        adManager.setRetryOnError(true);
        adManager.loadFacebookAd(true);
        assertEquals("show YOUR_ADMOB_AD_UNIT_ID", shown("InterstitialAd"));
    }

    @Test
    public void aFilledAdShowsOnlyWhenAutoShowIsAsked() {
        com.facebook.ads.InterstitialAd.setTestFill(true);
        InterstitialAd.setTestFill(true);
        AdManager adManager = adManager();
        // With autoShow false both networks load a filled ad but neither shows it.
        adManager.loadFacebookAd(false);
        adManager.loadInterstitialAd(false);
        assertNull(shown("AudienceNetwork"));
        assertNull(shown("InterstitialAd"));

        // Only the Facebook load is asked for here, so only its placement logs a show and the
        // AdMob tag stays empty.
        adManager.loadFacebookAd(true);
        assertEquals("show YOUR_FACEBOOK_PLACEMENT_ID", shown("AudienceNetwork"));
        assertNull(shown("InterstitialAd"));
    }
}
