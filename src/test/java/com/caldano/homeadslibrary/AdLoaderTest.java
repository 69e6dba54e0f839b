/*
 * Robolectric tests of the house-ad banner in MainSettingsActivity, fed by the local server that
 * PromoServerRule starts before each test. The first test waits for the banner to appear and
 * checks its texts and Picasso-loaded images. It then advances the main looper so the image
 * flipper turns, clicks the install button and a flipper item, which both open the same store
 * link, and closes the banner. The second test feeds an ad without a title, then the normal ad
 * with premium set, and expects the banner to stay hidden both times.
 */
package com.caldano.homeadslibrary;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldano.homeadslibrary.view.HomeAdsBanner;
import com.caldano.server.PromoServerRule;
import com.elio.lock.screen.R;
import com.zalvabex.settings.MainSettingsActivity;
import com.zalvabex.util.PreferenceKeys;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.caldano.server.PromoServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    @Rule
    public final PromoServerRule promoServer = new PromoServerRule();

    private static String text(View banner, int id) {
        return ((TextView) banner.findViewById(id)).getText().toString();
    }

    /** Whether Picasso has put an image into the view. */
    private static boolean loaded(ImageView view) throws InterruptedException {
        // await gives up after about 5 seconds without failing, so the drawable is read again here
        // and the caller's assertTrue fails instead of the test hanging.
        await(() -> view.getDrawable() instanceof BitmapDrawable);
        return view.getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void settingsBannerShowsTheAdFlipsItsImagesOpensTheStoreAndCloses() throws Exception {
        Activity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        HomeAdsBanner banner = settings.findViewById(R.id.home_ad_banner);
        // The ad is fetched over HTTP off the main thread, so the banner is only visible after the
        // looper has run what the fetch posted back.
        await(() -> banner.getVisibility() == View.VISIBLE);

        assertTrue(banner.isShown());
        assertEquals("Ad title", text(banner, R.id.home_ad_container_body_title));
        assertEquals("Ad subtitle", text(banner, R.id.home_ad_container_subtitle));
        assertEquals("Ad footer", text(banner, R.id.home_ad_container_footer));
        assertEquals("Install", text(banner, R.id.home_ad_container_download));
        assertTrue(loaded(banner.findViewById(R.id.icon_image_view)));
        AdapterViewFlipper flipper = banner.findViewById(R.id.home_ad_container_viewfliper);
        // The ad in homeads.json carries two flipper images; the checks below expect child 0 first
        // and child 1 after one flip.
        assertEquals(2, flipper.getAdapter().getCount());
        assertTrue(loaded((ImageView) ((ViewGroup) flipper.getCurrentView()).getChildAt(0)));

        // Robolectric never reports the window visible; tell the banner what ViewRootImpl would.
        banner.dispatchWindowVisibilityChanged(View.VISIBLE);
        // The flipper only runs once the window counts as visible. 3.5 seconds of looper time must
        // then move it from child 0 to child 1.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals(1, flipper.getDisplayedChild());
        assertTrue(loaded((ImageView) ((ViewGroup) flipper.getCurrentView()).getChildAt(0)));

        banner.findViewById(R.id.home_ad_container_download).performClick();
        // getNextStartedActivity consumes the recorded intent, so the second check sees only the
        // intent started by the flipper item click.
        assertEquals("market://details?id=com.example.ad", shadowOf(settings).getNextStartedActivity().getDataString());
        flipper.performItemClick(flipper.getCurrentView(), 1, 1);
        assertEquals("market://details?id=com.example.ad", shadowOf(settings).getNextStartedActivity().getDataString());
        banner.findViewById(R.id.home_ad_container_close).performClick();
        // Closing sets GONE rather than INVISIBLE, so the banner takes no space in the settings
        // layout.
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void bannerStaysHiddenForAnAdWithoutTitleAndForPremium() throws Exception {
        // Only the ad feed changes; the promo list stays at promo.json.
        promoServer.point("promo.json", "homeads-untitled.json");
        View untitled = Robolectric.buildActivity(MainSettingsActivity.class).setup().get().findViewById(R.id.home_ad_banner);
        // Waiting for the subtitle to be bound proves the ad was loaded. The GONE check below is
        // then about the missing title, not an ad that has not arrived yet.
        await(() -> text(untitled, R.id.home_ad_container_subtitle).equals("Ad subtitle"));
        assertEquals(View.GONE, untitled.getVisibility());

        promoServer.point("promo.json", "homeads.json");
        // Premium is set before the activity is built, so the banner already sees premium when its
        // ad arrives.
        PreferenceKeys.setPremium(RuntimeEnvironment.getApplication(), true);
        Activity premium = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        await(() -> text(premium.findViewById(R.id.home_ad_banner), R.id.home_ad_container_body_title).equals("Ad title"));
        // An extra second of looper time lets any delayed show step run before visibility is
        // checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Both the surrounding layout and the banner itself must be GONE for a premium user, even
        // though the ad's texts were bound.
        assertEquals(View.GONE, premium.findViewById(R.id.home_ad_banner_layout).getVisibility());
        assertTrue(!premium.findViewById(R.id.home_ad_banner).isShown());
        assertEquals(View.GONE, premium.findViewById(R.id.home_ad_banner).getVisibility()); // the ad came after setPremium(true)
    }
}
