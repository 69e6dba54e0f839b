/*
 * Tests the promo pager reached from the settings "change lock screen" row, against the local
 * promo server that PromoServerRule provides. The pager first fills two pages, then loads one more
 * page each time it settles on the last page loaded, and its select button opens the store page of
 * the app shown. When the feed cannot fill the first pair or the server cannot be reached, the
 * screen shows a toast and finishes. Loads finish off the main thread, so the tests poll with
 * await and then idle the looper.
 */
package com.zalvabex.ads;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.caldano.server.PromoServerRule;
import com.elio.lock.screen.R;
import com.zalvabex.settings.MainSettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.caldano.server.PromoServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherAppsActivityTest {

    /**
     * A fresh rule for each test; the second test points it at other files and later stops its
     * server.
     */
    @Rule
    public final PromoServerRule promoServer = new PromoServerRule();

    /** The "change lock screen" row of the settings opens the promo pager. */
    private Activity openFromSettings() {
        Activity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        settings.findViewById(R.id.preference_change_lock_screen).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(OtherAppsActivity.class.getName(), open.getComponent().getClassName());
        // Built from the captured intent, so the pager gets whatever the settings screen put into
        // it.
        return Robolectric.buildActivity(OtherAppsActivity.class, open).setup().get();
    }

    /** A swipe: the pager settles on the page; the frames that draw the scroll end it. */
    private static void swipeTo(ViewPager pager, int page) {
        // A smooth scroll: setCurrentItem only starts it; one second of idle lets the scroll time
        // pass, and the two computeScroll calls do what the drawing frames would, letting the
        // pager reach the page and settle.
        pager.setCurrentItem(page, true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pager.computeScroll();
        pager.computeScroll();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loadsTwoImagesThenTheNextOnTheLastLoadedPageAndSelectOpensTheShownApp() throws Exception {
        Activity screen = openFromSettings();
        ViewPager pager = screen.findViewById(R.id.dialog_android_pager);
        await(() -> pager.getAdapter() != null);
        // A pause and an idle give a further load time to arrive, so a count of 2 shows that no
        // third page came before any swipe.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getAdapter().getCount());

        swipeTo(pager, 1); // settles on the last loaded page
        // Page 1 was the last of two loaded pages, so settling there loads the third.
        await(() -> pager.getAdapter().getCount() == 3);
        screen.findViewById(R.id.dialog_android_btn_select).performClick();
        assertEquals("market://details?id=com.example.second",
                shadowOf(screen).getNextStartedActivity().getDataString());

        swipeTo(pager, 0); // not the last loaded page: nothing loads
        // The same pause as at the start: a count still at 3 shows that settling on page 0 loaded
        // nothing.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(3, pager.getAdapter().getCount());
        // Page 2 is now the last loaded page, so settling there brings a fourth.
        swipeTo(pager, 2);
        await(() -> pager.getAdapter().getCount() == 4);
        screen.findViewById(R.id.dialog_android_btn_select).performClick();
        assertEquals("market://details?id=com.example.third",
                shadowOf(screen).getNextStartedActivity().getDataString());
        // Opening the store page leaves the pager screen open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void serverDownOrTooShortAListShowsProblemAndCloses() throws Exception {
        promoServer.point("promo-one.json", "homeads.json"); // one image: the first page pair cannot be filled
        Activity shortList = openFromSettings();
        await(shortList::isFinishing);
        assertTrue(shortList.isFinishing());
        assertEquals("Problem with Internet connection", ShadowToast.getTextOfLatestToast());

        // With the server stopped, the next feed request cannot connect.
        promoServer.server.stop();
        // Reset so the toast read below can only come from the second activity.
        ShadowToast.reset();
        // Built with no intent at all; the failure path and the toast are the same.
        Activity down = Robolectric.buildActivity(OtherAppsActivity.class).setup().get();
        await(down::isFinishing);
        assertTrue(down.isFinishing());
        assertEquals("Problem with Internet connection", ShadowToast.getTextOfLatestToast());
    }
}
