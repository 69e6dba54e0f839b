/*
 * Tests the intruder-selfie settings and the gallery of intruder photos. The first test goes from
 * the main settings to the intruder settings, checks the remaining-count text, turns the selfie
 * setting on and off by switch and by button, going through the permission request, and opens the
 * gallery. The gallery tests make files in the directory the gallery reads, set their modification
 * times, and check order, date text, deletion and the empty state. Every test here runs with the
 * MeasuringPaint shadow.
 */
package com.zalvabex.settings;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.elio.lock.screen.R;
import com.talvelor.library.domain.security.LockSettings;
import com.talvelor.library.domain.security.PinStyle;
import com.talvelor.library.util.LockPreferences;
import com.zalvabex.userinterface.customviews.IntruderLimits;
import com.zalvabex.util.PreferenceKeys;

import com.zalvabex.util.MeasuringPaint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MeasuringPaint.class)
public class IntrudersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearFeed() {
        // Clears the feed address after each test so later tests do not inherit it.
        System.clearProperty("homeads.url");
    }

    @Test
    public void settingsStoreTheSelfieSettingAndOpenTheGallery() {
        // Sets a local feed address for the settings screen built below; clearFeed removes it
        // again.
        System.setProperty("homeads.url", "http://127.0.0.1:9/feed.json");
        LockPreferences.setFirstTime(app, false);
        // The settings screen is built with a PIN lock saved and three intruders already counted.
        LockPreferences.saveLockSettings(app, LockSettings.createForPin("1234", PinStyle.IOS_STYLE));
        PreferenceKeys.setIntruderCounter(app, 3);
        MainSettingsActivity main = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        main.findViewById(R.id.preference_intruders_gallery).performClick();
        IntrudersGallerySettings screen = Robolectric.buildActivity(IntrudersGallerySettings.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // With the counter at 3 the text must end with the remaining label followed by
        // maxIntruders minus 3.
        assertTrue(((TextView) screen.findViewById(R.id.intruder_settings_enble_description)).getText().toString()
                .endsWith(app.getString(R.string.intruders_remaining) + (IntruderLimits.maxIntruders - 3)));
        Switch enable = screen.findViewById(R.id.intruder_settings_enable_switch);
        // A click on the switch turns the selfie setting on.
        enable.performClick();
        assertTrue(LockPreferences.isIntruderSelfie(app));

        View button = screen.findViewById(R.id.intruder_settings_enable_button);
        // Without the camera and storage permissions the button only asks for them and leaves the
        // setting as it was; the camera is the second permission in that request.
        button.performClick();
        assertTrue(LockPreferences.isIntruderSelfie(app));
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[1]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Once both permissions are granted, the same button turns the setting off, and the switch
        // follows it.
        button.performClick();
        assertFalse(LockPreferences.isIntruderSelfie(app));
        assertFalse(enable.isChecked());

        screen.findViewById(R.id.intruder_settings_see_intruders_button).performClick();
        assertEquals(IntrudersGalleryActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static File photo(String name, long modified) throws Exception {
        // Files go into the directory the gallery reads, which mkdirs creates if needed;
        // setLastModified fixes their order whatever the creation order.
        File file = new File(IntrudersGalleryActivity.getIntrudersDirectory(), name);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile() && file.setLastModified(modified));
        return file;
    }

    /** The date under the photo the pager shows. */
    private static String shownDate(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page on screen is the one whose left edge equals the pager's scroll offset; the
            // method returns null when none lines up.
            if (page.getLeft() == pager.getScrollX()) {
                return ((TextView) page.findViewById(R.id.selfie_decription_text_view)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void galleryListsNewestFirstAndDeletesTheShownPhoto() throws Exception {
        File older = photo("Intruder_20240102_080910.jpg", 1_000_000L);
        File newer = photo("Intruder_20240305_211500_1.jpg", 2_000_000L);
        // A file that is not a photo, and the newest of all, must not be listed: the count stays
        // 2.
        photo("notes.txt", 3_000_000L);
        IntrudersGalleryActivity gallery = Robolectric.buildActivity(IntrudersGalleryActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = gallery.findViewById(R.id.intruders_view_pager);
        View empty = gallery.findViewById(R.id.no_intruders);
        View delete = gallery.findViewById(R.id.delete_intruder_photo);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.GONE, empty.getVisibility());
        // The newest file is shown first, its date text built from the date and time in its name
        // as hour:minute day.month.year, with the trailing _1 left out.
        assertEquals("21:15 05.03.2024", shownDate(pager));

        // Deleting removes the file of the photo shown, and the pager moves to the one left.
        delete.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals("08:09 02.01.2024", shownDate(pager));
        // Deleting the last photo brings up the empty view at once, with no idle in between.
        delete.performClick();
        assertFalse(older.exists());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void emptyFolderShowsTheNoIntrudersText() {
        // With no photos in the directory the gallery shows the empty view right after setup.
        assertEquals(View.VISIBLE, Robolectric.buildActivity(IntrudersGalleryActivity.class).setup().get()
                .findViewById(R.id.no_intruders).getVisibility());
    }
}
