/*
 * JUnit rule that serves the promo-server test resource folder with a LocalPromoServer for each
 * test and stops it afterwards. It points the app at the served files through the otherapps.url
 * and homeads.url system properties. Tests can call point mid-test to swap files before the next
 * activity loads. The static await is the shared helper for pumping the Robolectric main looper
 * until a condition holds.
 */
package com.caldano.server;

import com.talvelor.library.util.LockPreferences;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * For each test: serves the test data folder promo-server/ with a LocalPromoServer and points the
 * app's promo list and house-ad feed at its promo.json and homeads.json.
 */
public class PromoServerRule extends ExternalResource {
    public final LocalPromoServer server;

    public PromoServerRule() {
        try {
            // The folder is found on the test classpath. A missing resource or bad URI becomes an
            // unchecked IllegalStateException, because a field initialiser of the rule cannot
            // throw a checked exception.
            server = new LocalPromoServer(new File(getClass().getResource("/promo-server").toURI()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void before() throws Throwable {
        LockPreferences.setFirstTime(RuntimeEnvironment.getApplication(), false);
        server.start();
        // The defaults are set on every start, so a point call made in one test does not leak into
        // the next.
        point("promo.json", "homeads.json");
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Points OtherAppsActivity and AdLoader at these files of the folder. */
    public void point(String promoList, String adFeed) {
        // The URLs are set as JVM-wide system properties, so they apply to every activity or
        // loader built after this call.
        System.setProperty("otherapps.url", server.url(promoList));
        System.setProperty("homeads.url", server.url(adFeed));
    }

    /** Runs the main looper until done holds, for about 5 seconds at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 100 rounds. Each round sleeps 50 ms of real time so background threads such
        // as the HTTP fetch can progress, then runs 100 ms of main-looper time so their posted
        // results are handled. It returns silently at the limit, so callers must assert
        // afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
