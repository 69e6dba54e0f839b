package com.caldano.homeadslibrary;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldano.homeadslibrary.view.HomeAdsBanner;
import com.caldano.server.LocalPromoServer;
import com.elio.lock.screen.R;
import com.talvelor.library.util.LockPreferences;
import com.zalvabex.settings.MainSettingsActivity;
import com.zalvabex.util.PreferenceKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    private final LocalPromoServer server = new LocalPromoServer();

    @Before
    public void setUp() throws Exception {
        LockPreferences.setFirstTime(RuntimeEnvironment.getApplication(), false);
        server.start();
        server.pointAppHere();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private static String text(View banner, int id) {
        return ((TextView) banner.findViewById(id)).getText().toString();
    }

    /** Whether Picasso has put an image into the view. */
    private static boolean loaded(ImageView view) throws InterruptedException {
        await(() -> view.getDrawable() instanceof BitmapDrawable);
        return view.getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void settingsBannerShowsTheAdFlipsItsImagesOpensTheStoreAndCloses() throws Exception {
        server.setHomeAd("Ad title", "Ad subtitle", "Ad footer", "Install", "com.example.ad", 2);
        Activity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        HomeAdsBanner banner = settings.findViewById(R.id.home_ad_banner);
        await(() -> banner.getVisibility() == View.VISIBLE);

        assertTrue(banner.isShown());
        assertEquals("Ad title", text(banner, R.id.home_ad_container_body_title));
        assertEquals("Ad subtitle", text(banner, R.id.home_ad_container_subtitle));
        assertEquals("Ad footer", text(banner, R.id.home_ad_container_footer));
        assertEquals("Install", text(banner, R.id.home_ad_container_download));
        assertTrue(loaded(banner.findViewById(R.id.icon_image_view)));
        AdapterViewFlipper flipper = banner.findViewById(R.id.home_ad_container_viewfliper);
        assertEquals(2, flipper.getAdapter().getCount());
        assertTrue(loaded((ImageView) ((ViewGroup) flipper.getCurrentView()).getChildAt(0)));

        // Robolectric never reports the window visible; tell the banner what ViewRootImpl would.
        banner.dispatchWindowVisibilityChanged(View.VISIBLE);
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals(1, flipper.getDisplayedChild());
        assertTrue(loaded((ImageView) ((ViewGroup) flipper.getCurrentView()).getChildAt(0)));
        assertTrue(server.getRequestedPaths().contains("/img/ad1.png"));

        banner.findViewById(R.id.home_ad_container_download).performClick();
        assertEquals("market://details?id=com.example.ad", shadowOf(settings).getNextStartedActivity().getDataString());
        flipper.performItemClick(flipper.getCurrentView(), 1, 1);
        assertEquals("market://details?id=com.example.ad", shadowOf(settings).getNextStartedActivity().getDataString());
        banner.findViewById(R.id.home_ad_container_close).performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void bannerStaysHiddenForAnAdWithoutTitleAndForPremium() throws Exception {
        server.setHomeAd("", "Ad subtitle", "Ad footer", "Install", "com.example.ad", 1);
        Activity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        await(() -> server.getRequestedPaths().contains("/img/icon.png"));
        assertEquals("Ad subtitle", text(settings.findViewById(R.id.home_ad_banner), R.id.home_ad_container_subtitle));
        assertEquals(View.GONE, settings.findViewById(R.id.home_ad_banner).getVisibility());

        server.setHomeAd("Ad title", "Ad subtitle", "Ad footer", "Install", "com.example.ad", 1);
        PreferenceKeys.setPremium(RuntimeEnvironment.getApplication(), true);
        Activity premium = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        await(() -> server.getRequestedPaths().stream().filter("/homeads"::equals).count() == 2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, premium.findViewById(R.id.home_ad_banner_layout).getVisibility());
        assertTrue(!premium.findViewById(R.id.home_ad_banner).isShown());
    }
}
