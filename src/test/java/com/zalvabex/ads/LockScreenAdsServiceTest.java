/*
 * Drives the lock-screen ad service through the very intents the lock sends: showing the lock asks
 * for a "load.ad" start, and swiping to the PIN asks for "show.ad". Both go to one service
 * controller in that order, as start ids 1 and 2. Each test then checks whether the service
 * stopped itself, which network logged a show, and the stored ads count, which goes to 0 only when
 * an ad was shown. Fill flags are static, so tearDown resets them.
 */
package com.zalvabex.ads;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;
import com.talvelor.library.util.LockPreferences;
import com.zalvabex.util.PreferenceKeys;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static com.zalvabex.userinterface.customviews.IntruderLimitsTest.swipeToPin;
import static com.zalvabex.userinterface.customviews.LockRootLayoutTest.overlays;
import static com.zalvabex.userinterface.customviews.LockRootLayoutTest.showLock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenAdsServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        InterstitialAd.setTestFill(false);
        com.facebook.ads.InterstitialAd.setTestFill(false);
    }

    /** The next start of this service that the app asked for. */
    private Intent nextAdsStart() {
        Intent next;
        // Starts of other services by the lock are skipped; once the queue is empty
        // getNextStartedService returns null, and the loop then fails with a NullPointerException.
        do next = shadowOf(app).getNextStartedService();
        while (!next.getComponent().getClassName().equals(LockScreenAdsService.class.getName()));
        return next;
    }

    /** The lock shows and asks for a load; the user unlocks and the lock asks for a show. */
    private ServiceController<LockScreenAdsService> loadAndShow() {
        View root = showLock();
        Intent load = nextAdsStart();
        assertEquals("load.ad", load.getAction());
        ServiceController<LockScreenAdsService> service =
                Robolectric.buildService(LockScreenAdsService.class, load).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        // After the load the service must stay alive to wait for the show request.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        swipeToPin(root);
        // No overlay is left, so the swipe unlocked the screen, which is what makes the lock ask
        // for the show.
        assertTrue(overlays().isEmpty());
        Intent show = nextAdsStart();
        assertEquals("show.ad", show.getAction());
        service.withIntent(show).startCommand(0, 2);
        ShadowLooper.idleMainLooper();
        return service;
    }

    private static boolean shown(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith("show "));
    }

    @Test
    public void withoutFillNothingShowsAndShowStopsTheService() {
        // A count of 3 that is still 3 afterwards shows that a show with no fill leaves the count
        // alone.
        LockPreferences.setAdsCount(app, 3);
        ServiceController<LockScreenAdsService> service = loadAndShow();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(shown("AudienceNetwork") || shown("InterstitialAd"));
        assertEquals(3, LockPreferences.getAdsCount(app));
    }

    @Test
    public void aFilledAdShowsFacebookFirstResetsTheCountAndStopsWhenDone() {
        com.facebook.ads.InterstitialAd.setTestFill(true);
        InterstitialAd.setTestFill(true);
        LockPreferences.setAdsCount(app, 3);
        // With both networks filled Facebook is tried first, and only its tag logs a show.
        assertTrue(shadowOf(loadAndShow().get()).isStoppedBySelf());
        assertTrue(shown("AudienceNetwork"));
        assertFalse(shown("InterstitialAd"));
        assertEquals(0, LockPreferences.getAdsCount(app));

        // Clears the log so that shown() in the second round sees only that round's messages.
        ShadowLog.clear();
        com.facebook.ads.InterstitialAd.setTestFill(false); // only AdMob fills
        LockPreferences.setAdsCount(app, 3);
        assertTrue(shadowOf(loadAndShow().get()).isStoppedBySelf());
        assertTrue(shown("InterstitialAd"));
        assertEquals(0, LockPreferences.getAdsCount(app));
    }

    @Test
    public void premiumNeverStartsTheService() {
        // With premium set, neither request helper starts anything, so the started-service queue
        // stays empty.
        PreferenceKeys.setPremium(app, true);
        LockScreenAdsService.requestLoad(app);
        LockScreenAdsService.requestShow(app);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
