/*
 * Robolectric tests that drive NotificationAdapter in a RecyclerView hosted by a bare Activity and
 * read back the rows it lays out. setUp gives each test a fresh activity and list, showAdapter
 * attaches a new adapter, and rows are read only after idle() has run the main looper. One test
 * picks a style in the real settings dialog and compares the row's background with a freshly
 * inflated condensed dark row. The other sends posted and cancelled broadcasts through
 * NotificationReceiver after a Parcel round trip.
 */
package com.zalvabex.userinterface.notification;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elio.lock.screen.R;
import com.talvelor.library.domain.notification.BaseNotification;
import com.talvelor.library.domain.notification.Notification;
import com.talvelor.library.main.events.NotificationReceiver;
import com.talvelor.library.util.IntentFactory;
import com.zalvabex.settings.MainSettingsActivity;
import com.zalvabex.util.FixLinearLayoutManager;
import com.zalvabex.util.MeasuringPaint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NotificationAdapterTest {
    private Activity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it is live before the
        // list becomes its content.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new FixLinearLayoutManager(activity));
        // Setting the list as content view attaches it to the window, which lets the RecyclerView
        // measure and lay out children; a detached list would leave getChildAt with nothing to
        // return.
        activity.setContentView(list);
    }

    private NotificationAdapter showAdapter() {
        NotificationAdapter adapter = new NotificationAdapter(activity, null, null);
        list.setAdapter(adapter);
        return adapter;
    }

    private Notification notification(String key, String title) {
        // One immutable PendingIntent with request code 1 and the action "open" is reused for two
        // of the constructor's arguments; only key and title differ between the notifications
        // built here.
        PendingIntent open = PendingIntent.getActivity(activity, 1, new Intent("open"), PendingIntent.FLAG_IMMUTABLE);
        return new Notification(System.currentTimeMillis(), "null".getBytes(), title, "text", "com.whatsapp",
                open, false, 1, null, key, "WhatsApp", "voice_reply", open);
    }

    private static void idle() {
        // Runs what was posted to the main looper within one second of its clock, so the adapter's
        // updates and the layout they trigger are done before any view is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private String title(int row) {
        // Reads a laid-out child view, not an adapter position, so only rows already laid out can
        // be seen.
        return ((TextView) list.getChildAt(row).findViewById(R.id.notification_title_text_view)).getText().toString();
    }

    private static int background(View row) {
        // Throws ClassCastException unless the row's background is a plain ColorDrawable.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    @Config(shadows = MeasuringPaint.class) // the settings screen measures clock text on its first open
    public void theStyleChosenInTheSettingsRowShowsInTheLockRows() {
        System.setProperty("homeads.url", "http://127.0.0.1:9/feed.json"); // a closed port: no banner
        // The settings screen is set up while the property is in place; it is cleared right after
        // because system properties outlive a test in the same JVM.
        Robolectric.buildActivity(MainSettingsActivity.class).setup().get()
                .findViewById(R.id.preference_notifications_style).performClick();
        System.clearProperty("homeads.url");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 5, 5);
        // The adapter is created only after the choice was made.
        showAdapter().onPosted(notification("k", "Ann"));
        idle();
        assertEquals("Ann", title(0));
        // Inflated with the list as parent but not attached, only to read the colour the condensed
        // dark layout declares.
        View compactDark = LayoutInflater.from(activity).inflate(R.layout.notification_condensed_dark, list, false);
        assertEquals(background(compactDark), background(list.getChildAt(0)));
    }

    @Test
    public void receiverTakesParcelledBroadcastsDropsOneWithoutNotificationAndRowsFollow() {
        NotificationAdapter adapter = showAdapter();
        NotificationReceiver receiver = new NotificationReceiver(adapter);
        // A posted broadcast with no notification extra; the rows asserted below show it added
        // none.
        receiver.onReceive(activity, new Intent(IntentFactory.notificationPostedAction));
        receiver.onReceive(activity, parcelled(IntentFactory.notificationPostedAction, IntentFactory.postedBundleExtra,
                notification("k1", "Ann")));
        idle();
        // Each row reads as its title, then the text of its notification_open view.
        assertEquals("[Ann Reply]", rows());

        // a newer one without reply action takes the row that read "Reply"
        adapter.onPosted(new Notification(System.currentTimeMillis() + 1000, "null".getBytes(), "Bob", "text",
                "com.other", null, false, 2, null, "k2", "Other", "", null));
        // Cancelling k1 through the receiver removes Ann's row, leaving Bob's, whose open view
        // reads Open.
        receiver.onReceive(activity, parcelled(IntentFactory.notificationCancelledAction, IntentFactory.cancelledBundleExtra,
                notification("k1", "Ann")));
        idle();
        assertEquals("[Bob Open]", rows());
    }

    private String rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(title(i) + " " + ((TextView) list.getChildAt(i).findViewById(R.id.notification_open)).getText());
        }
        return rows.toString();
    }

    /** The broadcast as Android delivers it: written to a parcel and read back. */
    private static Intent parcelled(String action, String extra, Notification notification) {
        Intent intent = new Intent(action).putExtra(extra, notification);
        Parcel parcel = Parcel.obtain();
        // Flags 0 write the intent plainly; setDataPosition(0) then rewinds, since reading from
        // the end of the written data would find nothing.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The copy's extras stay parcelled until first read; this class loader lets them find the
        // Notification class then.
        copy.setExtrasClassLoader(BaseNotification.class.getClassLoader());
        // Returns the parcel to the pool; the copy no longer needs it.
        parcel.recycle();
        return copy;
    }
}
