/*
 * Checks how ReplyUtils chooses a quick-reply PendingIntent and RemoteInput result key from a
 * notification's wearable actions, depending on the package. posted builds one wearable action per
 * key; action i fires a broadcast whose action is pkg + "." + i. replyAction then shows the chosen
 * key next to the index of the chosen action.
 */
package com.talvelor.library.reply;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.elio.lock.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReplyUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A messenger's notification with one wearable action per result key, as the messenger posts it. */
    private StatusBarNotification posted(String pkg, String... keys) {
        Notification.WearableExtender wearable = new Notification.WearableExtender();
        for (int i = 0; i < keys.length; i++) {
            // Request code i keeps each action's PendingIntent distinct, so each one resolves to
            // its own broadcast action.
            PendingIntent intent = PendingIntent.getBroadcast(app, i, new Intent(pkg + "." + i), PendingIntent.FLAG_MUTABLE);
            wearable.addAction(new Notification.Action.Builder(Icon.createWithResource(app, R.drawable.ic_message), "a" + i, intent)
                    .addRemoteInput(new RemoteInput.Builder(keys[i]).build()).build());
        }
        Notification n = new Notification.Builder(app, "c").setSmallIcon(R.drawable.ic_message).extend(wearable).build();
        return new StatusBarNotification(pkg, pkg, 1, null, 10123, 0, n, Process.myUserHandle(), null, 0L);
    }

    /** "result key@action of the reply intent". */
    private static String replyAction(StatusBarNotification sbn) {
        PendingIntent intent = ReplyUtils.findReplyIntent(sbn);
        // When no intent is found, "null" follows the @, as for apps without quick reply.
        return ReplyUtils.findReplyKey(sbn) + "@" + (intent == null ? null : shadowOf(intent).getSavedIntent().getAction());
    }

    @Test
    public void replyKeyAndActionArePickedPerMessenger() {
        // Messenger (Facebook): the second action, its key must name "voice"
        assertEquals("voice_reply@com.facebook.orca.1",
                replyAction(posted("com.facebook.orca", "voice_like", "voice_reply")));
        // WhatsApp and Telegram: the first action, "voice" in the key
        assertEquals("android.intent.extra.voice_reply@com.whatsapp.0",
                replyAction(posted("com.whatsapp", "android.intent.extra.voice_reply", "voice_other")));
        assertEquals("extra_voice_reply@org.telegram.messenger.0",
                replyAction(posted("org.telegram.messenger", "extra_voice_reply")));
        // Viber: the first action, "reply" in the key; a "voice" key is not its reply input
        assertEquals("remote_reply@com.viber.voip.0", replyAction(posted("com.viber.voip", "remote_reply")));
        assertEquals("@com.viber.voip.0", replyAction(posted("com.viber.voip", "voice_input")));
        // other apps have no quick reply
        assertEquals("@null", replyAction(posted("com.example.chat", "voice_reply")));
        // For this package the reply is the second action, so a notification with only one action
        // yields no intent.
        assertNull(ReplyUtils.findReplyIntent(posted("com.facebook.orca", "voice_reply")));
    }
}
