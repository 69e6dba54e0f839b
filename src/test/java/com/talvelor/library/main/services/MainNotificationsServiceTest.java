/*
 * Robolectric tests of the notification path. MainNotificationsService receives
 * StatusBarNotifications, keeps those of allowed apps, broadcasts them and fills the lock
 * overlay's RecyclerView. setUp installs a fake chat package with a label and an icon, allows it,
 * grants overlay permission and creates the listener; OTHER is never allowed. startLock must run
 * before rows(), because it is what stores the RecyclerView. The tests cover order and replacement
 * by key, which broadcasts are sent, active notifications at lock start, delete and open actions,
 * and quick reply through a wearable remote input.
 */
package com.talvelor.library.main.services;

import android.app.Application;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elio.lock.screen.R;
import com.talvelor.library.domain.notification.Notification;
import com.talvelor.library.util.IntentFactory;
import com.talvelor.library.util.LockPreferences;
import com.zalvabex.userinterface.services.LockScreenViewService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notifications as Android hands them to the listener, up to the overlay LockScreenViewService shows. */
@RunWith(RobolectricTestRunner.class)
public class MainNotificationsServiceTest {
    /**
     * A package that ReplyUtils recognises, which the quick-reply test needs in order to find a
     * reply action.
     */
    private static final String CHAT = "com.whatsapp";
    private static final String OTHER = "com.other.app";

    private Application app;
    private MainNotificationsService listener;
    private RecyclerView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = CHAT;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CHAT;
        // This label shows upper-cased as the row's app name and unchanged as the broadcast
        // Notification's appName.
        info.applicationInfo.nonLocalizedLabel = "WhatsApp";
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(CHAT, new ColorDrawable(0xff00ff00));
        // Only CHAT is allowed, so OTHER's notifications must never reach the list or the
        // broadcasts.
        LockPreferences.addAllowedApplication(app, CHAT);
        ShadowSettings.setCanDrawOverlays(true);
        listener = Robolectric.buildService(MainNotificationsService.class).create().get();
    }

    private static void idle() {
        // Two seconds of looper time let posted work and the RecyclerView layout finish before
        // rows are read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private android.app.Notification.Builder builder(int id, String title, String text, long when) {
        // Each content intent has the action "open.<id>" and the id as request code, so the
        // PendingIntents stay distinct and an opened one can be identified.
        return new android.app.Notification.Builder(app, "c")
                .setSmallIcon(R.drawable.ic_message).setContentTitle(title).setContentText(text).setWhen(when)
                .setContentIntent(PendingIntent.getActivity(app, id, new Intent("open." + id), PendingIntent.FLAG_IMMUTABLE));
    }

    private static StatusBarNotification sbn(String pkg, int id, android.app.Notification n, long when) {
        // The arguments are package, op package, id, no tag, uid 10123, pid 0, the notification,
        // this user, no group override, and post time. Equal package and id therefore give an
        // equal key, which is how a later post replaces an earlier one.
        return new StatusBarNotification(pkg, pkg, id, null, 10123, 0, n, Process.myUserHandle(), null, when);
    }

    private StatusBarNotification sbn(String pkg, int id, String title, String text, long when) {
        return sbn(pkg, id, builder(id, title, text, when).build(), when);
    }

    private View startLock() {
        // The service adds the lock as a window; the first window view is the lock root that holds
        // the list.
        Robolectric.buildService(LockScreenViewService.class).create().startCommand(0, 1);
        idle();
        View lock = windowViews().get(0);
        list = (RecyclerView) lock.findViewById(R.id.v_center_notification_recycler);
        return lock;
    }

    private List<View> windowViews() {
        // Robolectric's window manager records added and removed views, so an empty list means the
        // lock window was removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Each row as "APP|time|title|text|open button". */
    private String rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : new int[]{R.id.notification_app_name_text_view, R.id.notification_time_text_view,
                    R.id.notification_title_text_view, R.id.notification_text_text_view, R.id.notification_open}) {
                // Fields are joined with "|" as displayed, e.g. the app name upper-cased and the
                // time relative to now.
                row.append(row.length() > 0 ? "|" : "").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
            }
            rows.add(row.toString());
        }
        return rows.toString();
    }

    private List<Intent> broadcasts(String action) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
    }

    @Test
    public void postedNotificationsShowOnLockReplacedByKeyRemovedAndNewestFirst() {
        startLock();
        long now = System.currentTimeMillis();
        listener.onNotificationPosted(sbn(CHAT, 3, "Carl", "Older", now - 10 * 60000));
        // Posted by a package that is not allowed, so it must not appear.
        listener.onNotificationPosted(sbn(OTHER, 2, "Bob", "Not allowed", now));
        android.app.Notification withPhoto = builder(1, "Ann", "Hello", now)
                .setLargeIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)).build();
        listener.onNotificationPosted(sbn(CHAT, 1, withPhoto, now));
        idle();
        // Newest first: Ann (now) above Carl (ten minutes ago), with Bob absent.
        assertEquals("[WHATSAPP|just now|Ann|Hello|Open, WHATSAPP|10 minutes ago|Carl|Older|Open]", rows());
        // sender photo in the round view, else the app's icon
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.notification_icon_image_view_circle).getVisibility());
        // Ann has a large icon, so the round view shows it; Carl has none, so the plain view shows
        // the app's icon.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.notification_icon_image_view).getVisibility());

        // Same package and id as Ann's post, so the row is updated in place rather than added.
        listener.onNotificationPosted(sbn(CHAT, 1, "Ann", "Hello again", now));
        // A newly built but equal-keyed notification removes Carl's row, so removal matches on
        // key, not on the same object.
        listener.onNotificationRemoved(sbn(CHAT, 3, "Carl", "Older", now - 10 * 60000));
        idle();
        assertEquals("[WHATSAPP|just now|Ann|Hello again|Open]", rows());
    }

    @Test
    public void onlyAllowedAppsAreBroadcastAsNotifications() {
        StatusBarNotification posted = sbn(CHAT, 1, "Ann", "Hello", 1000L);
        listener.onNotificationPosted(posted);
        listener.onNotificationPosted(sbn(OTHER, 2, "Bob", "Hi", 1000L));
        // The app's own notification, even from its own package, must not be broadcast either.
        listener.onNotificationPosted(sbn(app.getPackageName(), 111, "Lock", "Lock Screen is enabled", 1000L));
        listener.onNotificationRemoved(sbn(OTHER, 2, "Bob", "Hi", 1000L));
        listener.onNotificationRemoved(posted);

        List<Intent> sent = broadcasts(IntentFactory.notificationPostedAction);
        // Of three posts, only CHAT's is broadcast.
        assertEquals(1, sent.size());
        Notification n = sent.get(0).getParcelableExtra(IntentFactory.postedBundleExtra);
        // Id, label and text come from the post; without a large icon the image bytes decode to
        // the text "null".
        assertEquals(posted.getKey() + " 1 WhatsApp Hello null",
                n.key + " " + n.id + " " + n.appName + " " + n.text + " " + new String(n.imageByteArray));
        assertEquals(posted.getNotification().contentIntent, n.pendingIntent);
        List<Intent> cancelled = broadcasts(IntentFactory.notificationCancelledAction);
        // Removing OTHER's notification sends nothing; removing the allowed one sends one cancel
        // carrying its key.
        assertEquals(1, cancelled.size());
        assertEquals(posted.getKey(), ((Notification) cancelled.get(0).getParcelableExtra(IntentFactory.cancelledBundleExtra)).key);
    }

    @Test
    public void lockStartShowsActiveNotificationsOfAllowedApps() {
        // Added as already active before the lock starts, so the list must be filled from the
        // active set, again filtered to allowed apps.
        shadowOf(listener).addActiveNotification(sbn(CHAT, 1, "Ann", "Hello", System.currentTimeMillis()));
        shadowOf(listener).addActiveNotification(sbn(OTHER, 2, "Bob", "Hi", System.currentTimeMillis()));
        startLock();
        assertEquals("[WHATSAPP|just now|Ann|Hello|Open]", rows());
    }

    @Test
    public void deleteDismissesAndOpenRunsContentIntentOnUnlock() {
        startLock();
        long now = System.currentTimeMillis();
        StatusBarNotification ann = sbn(CHAT, 1, "Ann", "Hello", now);
        // One second older than Ann, so Bob is row 1.
        StatusBarNotification bob = sbn(CHAT, 2, "Bob", "Hi", now - 1000);
        for (StatusBarNotification s : new StatusBarNotification[]{ann, bob}) {
            // Registered as active so that the delete below, which cancels through the listener,
            // shows in getActiveNotifications.
            shadowOf(listener).addActiveNotification(s);
            listener.onNotificationPosted(s);
        }
        idle();
        // Deletes Bob's row; both the list and the active set must shrink to Ann.
        list.getChildAt(1).findViewById(R.id.notification_delete).performClick();
        idle();
        assertEquals(1, list.getChildCount());
        assertEquals(1, listener.getActiveNotifications().length);
        assertEquals(ann.getKey(), listener.getActiveNotifications()[0].getKey());

        // Row 0 is Ann, whose content intent carries the action open.1.
        list.getChildAt(0).findViewById(R.id.notification_open).performClick();
        idle();
        // no PIN set: the lock closes at once and runs the notification's intent
        assertTrue(windowViews().isEmpty());
        assertEquals("open.1", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void quickReplySendsTypedTextThroughTheReplyAction() {
        // Quick reply on makes the row's button read Reply for notifications that carry a reply
        // action.
        LockPreferences.setQuickReply(app, true);
        View lock = startLock();
        // Mutable, because the reply text is filled into this intent as a RemoteInput result when
        // it is sent.
        PendingIntent reply = PendingIntent.getBroadcast(app, 7, new Intent("reply.whatsapp"), PendingIntent.FLAG_MUTABLE);
        android.app.Notification.Action action = new android.app.Notification.Action.Builder(
                Icon.createWithResource(app, R.drawable.ic_message), "Reply", reply)
                .addRemoteInput(new RemoteInput.Builder("android.intent.extra.voice_reply").setLabel("Reply").build()).build();
        long now = System.currentTimeMillis();
        listener.onNotificationPosted(sbn(CHAT, 1, builder(1, "Ann", "Hello", now)
                .extend(new android.app.Notification.WearableExtender().addAction(action)).build(), now));
        idle();
        assertEquals("[WHATSAPP|just now|Ann|Hello|Reply]", rows());

        list.getChildAt(0).findViewById(R.id.notification_open).performClick();
        // Tapping Reply opens the reply input behind the blur view instead of unlocking.
        assertEquals(View.VISIBLE, lock.findViewById(R.id.blurView).getVisibility());
        ((TextView) lock.findViewById(R.id.center_reply_edit)).setText("On my way");
        lock.findViewById(R.id.center_reply_send).performClick();
        idle();
        List<Intent> replies = broadcasts("reply.whatsapp");
        assertEquals(1, replies.size());
        // The sent broadcast must carry the typed text under the same result key.
        assertEquals("On my way", RemoteInput.getResultsFromIntent(replies.get(0))
                .getCharSequence("android.intent.extra.voice_reply").toString());
        // After sending, the reply input closes again.
        assertEquals(View.GONE, lock.findViewById(R.id.blurView).getVisibility());
        // replying leaves the lock up
        assertEquals(1, windowViews().size());
    }
}
