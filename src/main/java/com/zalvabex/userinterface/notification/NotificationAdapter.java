/*
 * Feeds a RecyclerView with a list of notifications and an optional music-player row. Row type 0
 * renders a BaseNotification through a layout chosen by SettingsManager, and type 1 renders the
 * shared MusicNotification. Posted and removed notifications from NotificationCallback are wrapped
 * in tasks and queued on a Handler, so list changes run one after another on that handler's
 * thread. Those tasks match entries by key or by package name, and call scheduleRefresh, which
 * sorts the list and rebinds every row after 200 ms. The music row is inserted at index 0 by
 * onMusicStartPlaying and filled by updateMusicInfo. Holders send open and delete taps to
 * NotificationActionListener, media taps to EventBus, and user seek-bar moves to SeekListener.
 */
package com.zalvabex.userinterface.notification;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.debug.log.Logger;
import com.elio.lock.screen.R;
import com.talvelor.library.callback.NotificationCallback;
import com.talvelor.library.domain.notification.BaseNotification;
import com.talvelor.library.domain.notification.MusicNotification;
import com.talvelor.library.domain.notification.Notification;
import com.talvelor.library.domain.notification.NotificationBase;
import com.talvelor.library.domain.notification.ReplyMessageNotification;
import com.talvelor.library.util.AndroidVersions;
import com.talvelor.library.util.LockPreferences;
import com.zalvabex.musicservice.model.MediaAction;
import com.zalvabex.musicservice.model.TrackMetadata;
import com.zalvabex.settings.layout.SettingsManager;
import com.zalvabex.userinterface.customviews.BlurringRelaltiveLayout;
import com.zalvabex.userinterface.customviews.CircularImageView;
import com.zalvabex.userinterface.customviews.measure.FractionProvider;
import com.zalvabex.util.StatusIcons;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements NotificationCallback {
    private final Context context;


    /**
     * Mixed list of BaseNotification entries and at most the one shared musicNotification.
     * Position in this list is the adapter position.
     */
    private List<NotificationBase> items = new ArrayList<>();
    private NotificationActionListener listener;
    private boolean hideSensitiveNotifications;
    /**
     * Filled in onBindViewHolder and cleared at the start of every PostNotificationTask run.
     */
    private ArraySet<RecyclerView.ViewHolder> boundHolders = new ArraySet<>();


    /**
     * isEmpty reads items while holding this monitor.
     */
    private final Object lock = new Object();

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter. The
     * posted tasks and refreshRunnable all run on that thread, in posting order.
     */
    private final Handler handler = new Handler();
    /**
     * Sorts items by NotificationBase's natural ordering and rebinds every row. Each
     * scheduleRefresh call queues another run, and earlier queued runs are not cancelled.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            Collections.sort(items);
            notifyDataSetChanged();
        }
    };

    private View blurredBackground;
    private SeekListener seekListener;
    private MusicNotification musicNotification;
    /**
     * Points at the most recently created notification holder and is overwritten on each creation.
     */
    public NotificationViewHolder notificationHolder;
    private TrackMetadata currentSong;

    public NotificationAdapter(Context context, NotificationActionListener listener, SeekListener seekListener) {
        this.context = context;
        this.listener = listener;
        this.seekListener = seekListener;

        // Read once here, so later changes to the preference do not reach this adapter instance.
        hideSensitiveNotifications = LockPreferences.isHideSensitiveNotifications(context.getApplicationContext());
        // Counts RemoveNotificationTask runs. onRemoved logs the value before its own task
        // increments it.
        removedCount = 0;

    }

    public void setBlurredBackground(ImageView blurredBackground) {
        this.blurredBackground = blurredBackground;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType. Type 0 inflates whatever layout SettingsManager
        // names at that moment, type 1 inflates the music row, and any other type yields null.
        switch (viewType) {
            case 0:
                int notificationLayoutId = SettingsManager.getInstance().getNotificationLayoutId();
                View view = LayoutInflater.from(parent.getContext()).inflate(notificationLayoutId, parent, false);
                notificationHolder = new NotificationViewHolder(view);
                return notificationHolder;
            case 1:
                View musicView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_music_view, parent, false);
                return new MusicViewHolder(musicView);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof NotificationViewHolder) {

            try {
                final BaseNotification notification = (BaseNotification) items.get(position);
                ((NotificationViewHolder) holder).bind(notification);
                ((NotificationViewHolder) holder).deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("NotificationRecyclerA", "onClick: deleteButton");
                        listener.onDelete(notification);
                    }
                });
                ((NotificationViewHolder) holder).openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("NotificationRecyclerA", "onClick: openButton");
                        listener.onOpen(notification);
                    }
                });
                boundHolders.add(holder);
            } catch (Exception e) {
                Log.e("NotificationRecyclerA", " ic_message" + e.getMessage());
            }
        } else if (holder instanceof MusicViewHolder) {
            final MusicViewHolder viewHolder = (MusicViewHolder) holder;
            // Binds from the adapter's musicNotification field, not from items.get(position).
            viewHolder.bindMusic();
            Logger.log("HOLDER: notification view holder");
            boundHolders.add(viewHolder);

        } else {
            Log.e("NotificationRecyclerA", "HOLDER: null");
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * BaseNotification is tested first, so an item that is a BaseNotification always gets 0. A
     * MusicNotification gets 1 only when it is not also a BaseNotification, and anything else gets
     * -1.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof BaseNotification) {
            return 0;
        } else if (items.get(position) instanceof MusicNotification) {
            return 1;
        } else {
            return -1;
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void scheduleRefresh() {
        Log.e("NotificationRecyclerA", "update");
        // The 200 ms delay lets several list changes that arrive close together each queue a sort
        // and full rebind shortly after.
        handler.postDelayed(refreshRunnable, 200);
    }

    /**
     * The callback can arrive on any thread. Posting the task moves the list change onto the
     * handler's thread.
     */
    @Override
    public void onPosted(BaseNotification notification) {
        PostNotificationTask runnable = new PostNotificationTask(notification);
        handler.post(runnable);
    }

    private int removedCount;

    @Override
    public void onRemoved(BaseNotification notification) {
        Log.e("NotificationRecyclerA", "onNotificationRemoved: " + Integer.toString(removedCount));
        RemoveNotificationTask runnable = new RemoveNotificationTask(notification);
        handler.post(runnable);
    }

    public boolean isEmpty() {
        synchronized (lock) {
            return items.isEmpty();
        }
    }

    Handler updateHandler = new Handler();

    /**
     * Runs directly on the calling thread, not through handler. The shared musicNotification is
     * created once and reused. It is inserted at index 0 unless index 0 already holds a
     * MusicNotification. For example, [A, B] becomes [music, A, B], and a second call only
     * refreshes the playing flag of row 0.
     */
    public void onMusicStartPlaying() {
        Log.e("NotificationRecyclerA", "onMusicStartPlaying");
        if (items.size() > 0) {
            if (!(items.get(0) instanceof MusicNotification)) {

                Logger.logValue(1);

                if (musicNotification == null)
                    musicNotification = new MusicNotification();

                items.add(0, musicNotification);
                Log.e("NotificationRecyclerA", "music inserted");
                notifyItemInserted(0);
            }
        } else {
            Logger.logValue(2);

            if (musicNotification == null)
                musicNotification = new MusicNotification();

            items.add(0, musicNotification);
            notifyItemInserted(0);
            Log.e("NotificationRecyclerA", "music inserted");
        }
        musicNotification.setPlaying(true);
        notifyItemChanged(0);

    }

    /**
     * musicNotification must already exist, created by onMusicStartPlaying or updateMusicInfo.
     * Otherwise setPlaying throws a NullPointerException. Row 0 is redrawn on the assumption that
     * it is the music row.
     */
    public void onMusicStopPlaying() {
        Logger.logCall();

        musicNotification.setPlaying(false);
        notifyItemChanged(0);
    }


    public void updateMusicInfo(TrackMetadata song) {
        // PostNotificationTask compares this song's getPlayerPackage() with incoming package names.
        currentSong = song;
        // The MusicNotification is created here when missing but is not inserted into items. Only
        // onMusicStartPlaying adds it to the list.
        if (musicNotification == null) {
            musicNotification = new MusicNotification();
        }
        musicNotification.setArtist(song.getArtist());
        musicNotification.setTitle(song.getTitle());
        musicNotification.setDuration(song.getDuration());
        musicNotification.setArtboard(song.getArtwork());

        // Row 0 is redrawn whatever it currently holds.
        notifyItemChanged(0);
    }

    /**
     * onOpen is called from a row's open or reply button, and onDelete from its delete button.
     * Each receives the notification bound to that row.
     */
    public interface NotificationActionListener {
        void onOpen(BaseNotification notification);

        void onDelete(BaseNotification notification);
    }

    /**
     * Receives 0 to 100, since the seek bar's maximum is 100, and only for changes the user makes.
     */
    public interface SeekListener {
        void onSeek(int percent);
    }


    /**
     * Non-static inner holder that reads the adapter's context, seekListener, blurredBackground
     * and musicNotification fields.
     */
    public class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private final TextView artistView;
        private final ImageView playPauseButton;
        private final ImageView nextButton;
        private final ImageView previousButton;
        private final ImageView artboardView;
        private final BlurringRelaltiveLayout blurringLayout;
        private final SeekBar seekBar;
        private final ProgressBar progressBar;
        private final TextView currentTimeView;
        private final TextView durationView;
        private AudioManager audioManager;

        public MusicViewHolder(View itemView) {
            super(itemView);
            // The row itself takes no focus, either from keys or from touch mode.
            itemView.setFocusable(false);
            itemView.setFocusableInTouchMode(false);

            titleView = itemView.findViewById(R.id.vh_music_title);
            artistView = itemView.findViewById(R.id.vh_music_artist);
            playPauseButton = itemView.findViewById(R.id.vh_music_play_pause);
            nextButton = itemView.findViewById(R.id.vh_music_next_song);
            previousButton = itemView.findViewById(R.id.vh_music_previous_song);
            artboardView = itemView.findViewById(R.id.vh_music_artboard);
            blurringLayout = itemView.findViewById(R.id.blurring_view_noti);
            seekBar = itemView.findViewById(R.id.vh_music_seekbar);
            progressBar = itemView.findViewById(R.id.vh_music_progress_bar);
            currentTimeView = itemView.findViewById(R.id.vh_music_currentTime);
            durationView = itemView.findViewById(R.id.vh_music_durationTime);

            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);


            playPauseButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            previousButton.setOnClickListener(this);
            // A maximum of 100 makes the seek bar's progress a percentage.
            seekBar.setMax(100);


            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // setProgress in bindMusic reports fromUser as false, so rebinding never calls
                    // onSeek.
                    if (fromUser) {
                        if (seekListener != null) {
                            seekListener.onSeek(progress);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        /**
         * musicNotification must be non-null here. The seek bar is set to the current music-stream
         * volume, not to the playback position.
         */
        private void bindMusic() {
            blurringLayout.setBlurredView(blurredBackground);
            titleView.setText(musicNotification.getTitle());
            artistView.setText(musicNotification.getArtist());
            artboardView.setImageBitmap(musicNotification.getArtboard());
            // The duration is truncated to int to serve as the progress maximum.
            progressBar.setMax((int) musicNotification.getDuration());

            // Formats the duration as a time of day in UTC, so no zone offset shifts it. For
            // example, 225000 ms shows 03:45, and anything an hour or longer wraps the minutes.
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String duration = sdf.format(new Date(musicNotification.getDuration()));
            durationView.setText(duration);

            if(musicNotification.isPlaying()){
                playPauseButton.setImageResource(R.drawable.ic_toolbar_pause_black);
            }else {
                playPauseButton.setImageResource(R.drawable.ic_toolbar_play_black);
            }

            float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Float division avoids integer truncation to 0. For example, volume 7 of 15 gives
            // 46.67, which is cut to 46. A maximum of 0 gives NaN, and casting NaN to int yields
            // 0.
            int level = (int) (volume / maxVolume * 100f);
            Log.e("NotificationRecyclerA", "music level: " + level);

            seekBar.setProgress(level);
        }

        /**
         * Works like MusicView.onClick. It posts the MediaAction for whichever control was tapped
         * on the default bus.
         */
        @Override
        public void onClick(View v) {
            if (v == playPauseButton) {
                EventBus.getDefault().post(MediaAction.PLAY_PAUSE);
            }
            if (v == nextButton) {
                EventBus.getDefault().post(MediaAction.NEXT);
            }
            if (v == previousButton) {
                EventBus.getDefault().post(MediaAction.PREVIOUS);
            }
        }
    }


    /**
     * Binds one notification row. It remembers the bound entry for getNotification and reports the
     * width of the action area as its fraction.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder implements FractionProvider {
        private final BlurringRelaltiveLayout blurringLayout;
        private final CircularImageView circleIcon;
        private final ImageView appIcon;
        private final TextView titleView;
        private final TextView timeView;
        private final TextView textView;
        private final TextView appNameView;
        private BaseNotification notification;
        public final View mainContent;
        public final LinearLayout actionContent;
        public final AppCompatTextView openButton;
        public final AppCompatTextView deleteButton;


        public NotificationViewHolder(View itemView) {
            super(itemView);
            blurringLayout = itemView.findViewById(R.id.blurring_view_noti);
            circleIcon = itemView.findViewById(R.id.notification_icon_image_view_circle);
            appIcon = itemView.findViewById(R.id.notification_icon_image_view);

            titleView = itemView.findViewById(R.id.notification_title_text_view);
            timeView = itemView.findViewById(R.id.notification_time_text_view);
            textView = itemView.findViewById(R.id.notification_text_text_view);
            appNameView = itemView.findViewById(R.id.notification_app_name_text_view);

            mainContent = itemView.findViewById(R.id.main_notification_content);
            actionContent = itemView.findViewById(R.id.action_notification_content);
            openButton = itemView.findViewById(R.id.notification_open);
            deleteButton = itemView.findViewById(R.id.notification_delete);


        }


        /**
         * A Notification counts only when it carries a remote-action PendingIntent. A
         * ReplyMessageNotification always counts, and any other type never does.
         */
        private boolean hasReplyAction(BaseNotification notification) {
            if (notification instanceof Notification) {
                return ((Notification) notification).remoteActionPendingIntent != null;
            }
            if (notification instanceof ReplyMessageNotification)
                return true;
            return false;
        }

        /**
         * Each bind resets the button label, text and icons, so a recycled row shows nothing from
         * its previous entry.
         */
        private void bind(BaseNotification notification) {
            blurringLayout.setBlurredView(blurredBackground);

            this.notification = notification;
            if (hasReplyAction(this.notification)) {
                openButton.setText(context.getResources().getText(R.string.reply));
            } else {
                openButton.setText(context.getResources().getText(R.string.notification_open));
            }
            titleView.setText(notification.getTitle());
            if (notification.appName != null)
                appNameView.setText(notification.appName.toUpperCase());
            else
                appNameView.setText("");
            timeView.setText(formatTime(notification.date));
            textView.setText(notification.text);
            // The image bytes are first read as text in the platform charset. The marker
            // "ic_message" selects the built-in message icon, and the marker "null" or a null
            // array falls back to the app's icon looked up by package. Any other bytes are decoded
            // as a bitmap for the circular icon.
            if (notification.imageByteArray != null) {
                String gliphCode = new String(notification.imageByteArray);
                if (!gliphCode.equals("null")) {
                    if (gliphCode.equals("ic_message")) {
                        appIcon.setVisibility(View.VISIBLE);
                        appIcon.setImageResource(R.drawable.ic_message);
                        // INVISIBLE keeps the circle's space in the layout, while the fallback
                        // branches below remove it with GONE.
                        circleIcon.setVisibility(View.INVISIBLE);
                    } else {
                        circleIcon.setVisibility(View.VISIBLE);
                        // BitmapFactory returns null for bytes it cannot decode, which leaves the
                        // circle empty.
                        circleIcon.setImageBitmap(BitmapFactory.decodeByteArray(notification.imageByteArray, 0, notification.imageByteArray.length));
                        appIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    circleIcon.setVisibility(View.GONE);
                    appIcon.setVisibility(View.VISIBLE);
                    appIcon.setImageDrawable(StatusIcons.getAppIcon(notification.packageName, appIcon.getContext()));
                }
            } else {
                circleIcon.setVisibility(View.GONE);
                appIcon.setVisibility(View.VISIBLE);
                appIcon.setImageDrawable(StatusIcons.getAppIcon(notification.packageName, appIcon.getContext()));
            }

        }

        /**
         * Timestamps more than 60000 ms old get a relative phrase at minute granularity. For
         * example, 90 seconds ago becomes a minutes-ago string. Newer or future timestamps show
         * the just-now string.
         */
        private String formatTime(long timestamp) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - timestamp > 1000 * 60) {
                return (String) DateUtils.getRelativeTimeSpanString(timestamp, currentTime, DateUtils.MINUTE_IN_MILLIS);
            } else
                return itemView.getContext().getResources().getString(R.string.noti_time_just_now);
        }

        public BaseNotification getNotification() {
            return notification;
        }

        @Override
        public float getFraction() {
            // Returns the action area's width in pixels, which is 0 before layout.
            return actionContent.getWidth();
        }
    }

    /**
     * Adds an incoming notification or replaces its matching entry, on the handler's thread.
     */
    private class PostNotificationTask implements Runnable {
        private final NotificationBase notification;

        public PostNotificationTask(BaseNotification notification) {
            if (notification instanceof Notification) {
                Log.e("NotificationRecyclerA", "POSTED NOTIFICATION: " + ((Notification) notification).key +
                        " date:  text: " + notification.text
                        + " date: " + notification.date);
            }
            this.notification = notification;

        }

        @Override
        public void run() {
            // Each post clears the record of bound holders, and later binds fill it again.
            boundHolders.clear();
            boolean isNew = true;
            // pos is incremented after each item, and the loop breaks before the increment on a
            // match. So with items [music, A(k1), B(k2)] and an incoming key k2, pos ends at 2.
            int pos = 0;


            // With keys, an entry matches only another of the same class with an equal key. pos
            // is the list index of the match.
            if (AndroidVersions.supportsNotificationKeys()) {
                for (NotificationBase item : items) {
                    if (item instanceof BaseNotification) {
                        if (!items.isEmpty() && item instanceof Notification && notification instanceof Notification) {
                            if (((Notification) notification).key.equals(((Notification) item).key)) {
                                isNew = false;
                            }
                        } else if (!items.isEmpty() && item instanceof ReplyMessageNotification && notification instanceof ReplyMessageNotification &&
                                ((ReplyMessageNotification) notification).key.equals(((ReplyMessageNotification) item).key)) {
                            isNew = false;
                        }
                        if (!isNew) {
                            break;
                        }
                    }
                    pos++;
                }
                // without a key match the position falls back to the first item
                if (isNew) {
                    pos = 0;
                }
            } else {
                // Without keys the loop does not stop at a match. Every entry from the same
                // package is overwritten with the incoming notification, pos ends at the last one,
                // and each overwrite queues a refresh.
                for (int i = 0; i < items.size(); i++) {
                    if (notification instanceof BaseNotification && items.get(i) instanceof BaseNotification &&
                            ((BaseNotification) notification).packageName.equals(((BaseNotification) items.get(i)).packageName)) {
                        pos = i;
                        items.set(pos, notification);
                        scheduleRefresh();

                        isNew = false;
                    }
                }
            }

            if (AndroidVersions.supportsNotificationKeys()) {
                // A package equal to the current song's player package is treated as already present, so
                // without a match it is neither appended nor put in place of another entry.
                if (isNew && currentSong != null && ((BaseNotification) notification).packageName.equals(currentSong.getPlayerPackage())) {
                    return;
                }


                if (isNew) {
                    items.add(notification);
                    scheduleRefresh();
                } else {
                    // The matched entry is replaced; the music item is never overwritten.
                    if (items.size() > 0 && !(items.get(pos) instanceof MusicNotification)) {
                        items.set(pos, notification);
                        scheduleRefresh();
                    }
                }
            } else {
                // On the package-name path, replacement already happened inside the loop, so only
                // unmatched notifications are appended here.
                if (isNew) {
                    items.add(notification);
                    scheduleRefresh();
                }

            }


        }
    }

    /**
     * Deletes the entries that match a removed notification, on the handler's thread. A null
     * notification only increments removedCount.
     */
    private class RemoveNotificationTask implements Runnable {
        private final BaseNotification notification;

        public RemoveNotificationTask(BaseNotification notification) {
            this.notification = notification;
        }

        @Override
        public void run() {
            removedCount += 1;
            if (notification != null) {
                // Without keys, the first entry with the same package is removed. The key-based
                // passes below still run afterwards.
                if (!AndroidVersions.supportsNotificationKeys()) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) instanceof BaseNotification && ((BaseNotification) items.get(i)).packageName.equals(notification.packageName)) {
                            items.remove(i);
                            scheduleRefresh();
                            break;
                        }
                    }
                }

                // A removed Notification deletes the first entry of either class whose key and
                // package are both equal. A removed ReplyMessageNotification below only deletes
                // reply entries.
                if (notification instanceof Notification) {

                    String key = ((Notification) notification).key;
                    String pName = ((Notification) notification).packageName;

                    for (int i = 0; i < items.size(); i++) {

                        if (items.get(i) instanceof BaseNotification) {
                            BaseNotification boundNotification = (BaseNotification) items.get(i);
                            if (boundNotification instanceof ReplyMessageNotification) {
                                ReplyMessageNotification replyNotification = (ReplyMessageNotification) boundNotification;
                                String id = replyNotification.key;
                                String pName2 = replyNotification.packageName;
                                if (id.equals(key) && pName2.equals(pName)) {
                                    items.remove(i);
                                    notifyItemRemoved(i);
                                    break;
                                }
                            } else if (boundNotification instanceof Notification) {
                                Notification notification2 = (Notification) boundNotification;
                                String id = notification2.key;
                                String pName2 = notification2.packageName;

                                if (id.equals(key) && pName2.equals(pName)) {
                                    items.remove(i);
                                    notifyItemRemoved(i);
                                    break;
                                }
                            }
                        }
                    }
                } else if (notification instanceof ReplyMessageNotification) {
                    String key = ((ReplyMessageNotification) notification).key;
                    String pName = ((ReplyMessageNotification) notification).packageName;

                    for (int i = 0; i < items.size(); i++) {

                        if (items.get(i) instanceof BaseNotification) {
                            BaseNotification boundNotification = (BaseNotification) items.get(i);
                            if (boundNotification instanceof ReplyMessageNotification) {
                                ReplyMessageNotification replyNotification = (ReplyMessageNotification) boundNotification;
                                String id = replyNotification.key;
                                String pName2 = replyNotification.packageName;
                                if (id.equals(key) && pName2.equals(pName)) {
                                    items.remove(i);
                                    notifyItemRemoved(i);
                                    break;
                                }
                            }
                        }
                    }
                }

                // After any per-row removal notification, every row is rebound, so positions
                // captured by earlier binds are refreshed.
                notifyDataSetChanged();


            }
        }
    }
}
