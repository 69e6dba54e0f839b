/*
 * The constructor links the adapter's row and seek callbacks back to this page, and the reply
 * panel's buttons to sendReply and closeReply. Broadcast listening and the music manager are
 * started by onStart and torn down by onStop, which window attach and detach call; both use a null
 * field to mark "not running", so repeated calls do nothing. Reply state lives in replyTarget
 * alone: openReply and closeReply set and clear it together with the panel, the keyboard and
 * LockCallback.setReplyOpen, and isBlurred and isReplyClosed read it.
 */
package com.zalvabex.userinterface.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elio.lock.screen.R;
import com.talvelor.library.callback.LockCallback;
import com.talvelor.library.domain.notification.BaseNotification;
import com.talvelor.library.domain.notification.Notification;
import com.talvelor.library.domain.notification.ReplyMessageNotification;
import com.talvelor.library.main.events.NotificationReceiver;
import com.talvelor.library.reply.ReplyUtils;
import com.talvelor.library.ui.view.NotificationRecyclerView;
import com.talvelor.library.util.IntentFactory;
import com.talvelor.library.util.LockPreferences;
import com.zalvabex.music.MusicManager;
import com.zalvabex.musicservice.model.TrackMetadata;
import com.zalvabex.userinterface.notification.NotificationAdapter;
import com.zalvabex.util.FixLinearLayoutManager;
import com.zalvabex.util.PreferenceKeys;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Home page of the lock overlay: clock, date and the notification list (with the music card while
 * a player plays). Notifications arrive as broadcasts through a NotificationReceiver; opening one
 * hands its intent to the lock, which runs it after unlocking. With quick reply on, notifications
 * that can be answered open a reply panel over a blurred backdrop instead.
 */
@SuppressLint("ViewConstructor")
public class CenterLayout extends RelativeLayout implements NotificationAdapter.NotificationActionListener,
        NotificationAdapter.SeekListener, MusicManager.MusicCallback {
    private static final String logTag = "CenterLayout";

    private final LockCallback callback;
    private final TextView clockView;
    private final TextView dateView;
    private final NotificationRecyclerView notificationRecycler;
    private final NotificationAdapter notificationAdapter;
    private final View replyPanel;
    private final TextView replyTitle;
    private final EditText replyEdit;
    private final View replySendButton;
    private final View replyCancelButton;

    /**
     * Null while not registered; onStart and onStop test it so each registration is undone exactly
     * once.
     */
    private NotificationReceiver notificationReceiver;
    private MusicManager musicManager;
    /**
     * Set by onPlay; lets onPause act only after a card has been shown.
     */
    private boolean musicShown;
    /**
     * The notification the open reply panel answers; non-null exactly while the panel is open.
     */
    private BaseNotification replyTarget;

    public CenterLayout(Context context, LockCallback callback) {
        super(context);
        this.callback = callback;
        // The layout is inflated into this view, so the lookups below search its children.
        inflate(context, R.layout.layout_center, this);

        clockView = findViewById(R.id.center_clock);
        dateView = findViewById(R.id.center_date);
        notificationRecycler = findViewById(R.id.v_center_notification_recycler);
        replyPanel = findViewById(R.id.blurView);
        replyTitle = findViewById(R.id.center_reply_title);
        replyEdit = findViewById(R.id.center_reply_edit);
        replySendButton = findViewById(R.id.center_reply_send);
        replyCancelButton = findViewById(R.id.center_reply_cancel);

        // This page serves as both the row action listener and the seek listener.
        notificationAdapter = new NotificationAdapter(context, this, this);
        notificationRecycler.setLayoutManager(new FixLinearLayoutManager(context));
        notificationRecycler.setAdapter(notificationAdapter);

        replySendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply();
            }
        });
        replyCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeReply();
            }
        });

        // Sizes are applied before the first text is set; the clock and date then show the current
        // time right away.
        applyTextSizes();
        updateClock();
        updateDate();
        // Listening starts here, before the page is attached, so the notifications the lock asks
        // for when it is set up are not missed.
        onStart();
    }

    /**
     * Clock and date sizes as ScreenUtils measured and stored them on first run (pixels); nothing
     * stored keeps the layout's sizes.
     */
    private void applyTextSizes() {
        float timeSize = PreferenceKeys.getTimeTextSize(getContext());
        float dateSize = PreferenceKeys.getDateTextSize(getContext());
        if (timeSize > 0) {
            clockView.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize);
        }
        if (dateSize > 0) {
            dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateSize);
        }
    }

    /**
     * Current time, 24-hour or 12-hour as chosen in the settings.
     */
    public void updateClock() {
        // The 12-hour pattern has no AM/PM marker and no leading zero: 13:05 shows as 1:05.
        String pattern = LockPreferences.is24HourFormat(getContext()) ? "HH:mm" : "h:mm";
        // A new formatter on every call, so a changed 24-hour setting or locale shows on the next
        // update.
        clockView.setText(new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date()));
    }

    public void updateDate() {
        // Full weekday and month names in the default locale, and the day without a leading zero.
        dateView.setText(new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(new Date()));
    }

    /**
     * Starts receiving notification broadcasts and music events; does nothing while already
     * started.
     */
    public void onStart() {
        // The constructor and onAttachedToWindow both call this; the null check keeps the receiver
        // from being registered twice.
        if (notificationReceiver == null) {
            notificationReceiver = new NotificationReceiver(notificationAdapter);
            IntentFilter filter = new IntentFilter();
            filter.addAction(IntentFactory.notificationPostedAction);
            filter.addAction(IntentFactory.notificationCancelledAction);
            getContext().registerReceiver(notificationReceiver, filter);
        }
        if (musicManager == null) {
            musicManager = new MusicManager(getContext());
            musicManager.setCallback(this);
        }
    }

    public void onStop() {
        if (notificationReceiver != null) {
            // Unregistering a receiver twice throws, hence the null check and the reset; the reset
            // also lets a re-attach register again.
            getContext().unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        }
        if (musicManager != null) {
            // Released and dropped, so onSeek ignores the seek bar until onStart creates a new
            // manager.
            musicManager.release();
            musicManager = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onStart();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Listening stops before the view leaves the window.
        onStop();
        super.onDetachedFromWindow();
    }

    /**
     * The screen came on: the time may have moved on while it was off, and the list starts again
     * from its newest entry.
     */
    public void onScreenOn() {
        updateClock();
        updateDate();
        notificationRecycler.scrollToPosition(0);
    }

    /**
     * The lock is about to unlock or ask for the PIN: an open reply panel is closed.
     */
    public void hide() {
        closeReply();
    }

    /**
     * True while the reply panel is open, the state in which the lock blurs its wallpaper.
     */
    public boolean isBlurred() {
        return replyTarget != null;
    }

    /**
     * True while the page is in its plain locked state, no reply panel open.
     */
    public boolean isReplyClosed() {
        // Always the negation of isBlurred.
        return replyTarget == null;
    }

    /**
     * True while the list shows anything (notifications or the music card).
     */
    public boolean isListShown() {
        return !notificationAdapter.isEmpty();
    }

    // notification rows

    @Override
    public void onOpen(BaseNotification notification) {
        // Quick reply must be on and the notification must be replyable; anything else goes the
        // pending-intent way.
        if (LockPreferences.isQuickReply(getContext()) && canReply(notification)) {
            openReply(notification);
        } else {
            // The lock keeps the intent and sends it once unlocked (at once when no PIN is set).
            callback.onPendingIntent(notification.pendingIntent);
        }
    }

    @Override
    public void onDelete(BaseNotification notification) {
        // The notification service dismisses it in the system; the row goes at once.
        getContext().sendBroadcast(IntentFactory.dismissNotificationIntent(notification));
        notificationAdapter.onRemoved(notification);
    }

    private boolean canReply(BaseNotification notification) {
        // A Notification qualifies only with a remote-input action, a ReplyMessageNotification
        // always does, and every other type goes to onOpen's else branch.
        if (notification instanceof Notification) {
            return ((Notification) notification).remoteActionPendingIntent != null;
        }
        return notification instanceof ReplyMessageNotification;
    }

    private void openReply(BaseNotification notification) {
        // replyTarget is set first, so isBlurred already returns true when setReplyOpen(true) runs
        // last.
        replyTarget = notification;
        replyTitle.setText(notification.getTitle());
        // Text left from an earlier reply is cleared.
        replyEdit.setText("");
        replyPanel.setVisibility(VISIBLE);
        // Focus comes before showSoftInput, which needs the field it types into to have focus.
        replyEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(replyEdit, InputMethodManager.SHOW_IMPLICIT);
        callback.setReplyOpen(true);
    }

    private void sendReply() {
        String text = replyEdit.getText().toString();
        // Blank or whitespace-only text sends nothing; the panel closes either way.
        if (replyTarget != null && !text.trim().isEmpty()) {
            Log.d(logTag, "reply to " + replyTarget.packageName);
            ReplyUtils.sendReply(replyTarget, getContext(), text);
        }
        closeReply();
    }

    private void closeReply() {
        // Returning when nothing is open makes hide and repeated cancels harmless, and keeps
        // setReplyOpen(false) from being sent twice.
        if (replyTarget == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the field's window token before the panel goes.
        imm.hideSoftInputFromWindow(replyEdit.getWindowToken(), 0);
        replyEdit.setText("");
        replyPanel.setVisibility(GONE);
        // Cleared before the callback, so isBlurred already returns false when the lock hears of
        // it.
        replyTarget = null;
        callback.setReplyOpen(false);
    }

    // music card

    @Override
    public void onSeek(int percent) {
        // The seek percent becomes the volume; after onStop there is no manager and the seek is
        // dropped.
        if (musicManager != null) {
            musicManager.setVolume(percent);
        }
    }

    @Override
    public void onMetadataChanged(TrackMetadata metadata) {
        notificationAdapter.updateMusicInfo(metadata);
    }

    @Override
    public void onPlay() {
        musicShown = true;
        notificationAdapter.onMusicStartPlaying();
        // Scrolls to the first position, as onScreenOn does, when playback starts.
        notificationRecycler.scrollToPosition(0);
    }

    @Override
    public void onPause() {
        // Only a card that was shown can show the paused state.
        if (musicShown) {
            notificationAdapter.onMusicStopPlaying();
        }
    }

    @Override
    public void onPositionChanged(long position) {
        // The music card shows the duration only; NotificationAdapter takes no playback position.
        Log.d(logTag, "music position " + position);
    }
}
