/*
 * Notification listener that attaches to a media session that is playing or paused, and relays
 * that session's state, track details and position over the default EventBus. onStartCommand swaps
 * in the controller, registers controllerCallback on it and posts a snapshot. After that, the
 * callback posts changes, and positionUpdater posts the position once a second while playback
 * counts as playing. MediaAction events from the bus go the other way, to the session's transport
 * controls. playbackState, playingOrPaused and currentMetadata are shared by these paths;
 * toPlaybackState and onEvent write playbackState.
 */
package com.zalvabex.musicservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;

import com.zalvabex.musicservice.model.MediaAction;
import com.zalvabex.musicservice.model.PlaybackPosition;
import com.zalvabex.musicservice.model.MusicPlaybackState;
import com.zalvabex.musicservice.model.TrackMetadata;

import de.greenrobot.event.EventBus;

import java.util.List;

public class LockMusicService extends NotificationListenerService {

    private String tag = "MusicService";

    private MediaSessionManager sessionManager;
    private MediaController activeController;
    private MediaController.TransportControls transportControls;
    /**
     * onStartCommand posts whatever this holds, so when no session is found it posts STOPPED or
     * the last state seen.
     */
    private MusicPlaybackState playbackState = MusicPlaybackState.STOPPED;
    private TrackMetadata currentMetadata;
    private boolean playingOrPaused;
    /**
     * Created with no explicit looper, so it uses the looper of the thread that loads the class.
     * positionUpdater runs here, and controller callbacks are delivered here.
     */
    private static Handler handler = new Handler();

    /**
     * Reschedules itself: each run posts the current position and queues another run one second
     * later. The chain ends when the controller or its playback state is null, or when
     * removeCallbacks cancels it.
     */
    private Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {

            PlaybackPosition event = new PlaybackPosition();

            if (activeController != null) {

                if (activeController.getPlaybackState() != null) {

                    event.setPosition(activeController.getPlaybackState().getPosition());
                    EventBus.getDefault().post(event);
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Reads the secure setting that lists enabled notification listeners and looks for this
     * service's flattened component name inside it. A missing setting counts as disabled.
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        ComponentName cn = new ComponentName(context, LockMusicService.class);
        String flat = Settings.Secure
                .getString(context.getContentResolver(), "enabled_notification_listeners");
        return flat != null && flat.contains(cn.flattenToString());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The refresh runs only with listener access, because getActiveSessions below passes this
        // component as its proof of access.
        if (isNotificationListenerEnabled(this)) {

            // The old controller is detached before it is replaced, so a repeated start does not
            // leave a second callback posting events.
            if (activeController != null) {
                activeController.unregisterCallback(controllerCallback);
            }
            activeController = null;

            registerEvents();

            // This must come before findActiveController, which reads the sessionManager field
            // directly.
            sessionManager = getSessionManager();

            // This is null when no session is playing or paused, and the steps below each check
            // for null.
            activeController = findActiveController();

            registerController(activeController);

            // Called for its side effect: toPlaybackState sets playingOrPaused and playbackState,
            // which the checks below read.
            applyPlaybackState(activeController);

            if (activeController != null) {
                currentMetadata = buildMetadata(activeController.getMetadata());
            }

            // Paused tracks still get their metadata posted.
            if (playingOrPaused && currentMetadata != null) {
                EventBus.getDefault().post(currentMetadata);
            }

            if (playbackState != null) {
                EventBus.getDefault().post(playbackState);
            }

            // Starts the position chain only if the fresh state counts as playing.
            schedulePositionUpdate();
        }

        return START_STICKY;
    }

    private void schedulePositionUpdate() {
        // Re-reads the controller's state instead of trusting playbackState. The short-circuit
        // means the controller is touched only when playingOrPaused is true and a controller
        // exists.
        if (playingOrPaused && activeController != null && toPlaybackState(activeController.getPlaybackState().getState()) == MusicPlaybackState.PLAYING) {
            // A pending update is dropped first, so only one chain runs.
            handler.removeCallbacks(positionUpdater);
            handler.postDelayed(positionUpdater, 1000);
        }
    }

    private void registerController(MediaController controller) {
        if (controller != null) {
            // Callbacks arrive on the shared handler, the same thread positionUpdater uses.
            controller.registerCallback(controllerCallback, handler);
            // onEvent relies on this being set before it sends any command.
            transportControls = controller.getTransportControls();
        }
    }

    private void applyPlaybackState(MediaController controller) {
        if (controller != null) {
            toPlaybackState(controller.getPlaybackState().getState());
        }
    }

    private MediaSessionManager getSessionManager() {

        // Fetches the system service only when the field is unset. onStartCommand stores the
        // result, so later starts reuse the same manager.
        if (sessionManager == null) {
            return (MediaSessionManager) this.
                    getSystemService(Context.MEDIA_SESSION_SERVICE);
        }

        return sessionManager;

    }


    /**
     * Bus subscriber for the lockscreen buttons. Nothing is sent until registerController has set
     * transportControls.
     */
    public void onEvent(MediaAction event) {
        if (transportControls == null) {
            return;
        }
        switch (event) {
            case PREVIOUS:
                transportControls.skipToPrevious();
                break;
            case NEXT:
                transportControls.skipToNext();
                break;
            case PLAY_PAUSE:

                // Toggles on the local state instead of asking the controller, so both PLAYING and
                // STOPPED send pause. The local value changes at once, so a second quick press
                // toggles back before the session reports its new state.
                if (playbackState == MusicPlaybackState.PAUSED) {
                    transportControls.play();
                    playbackState = MusicPlaybackState.PLAYING;
                } else {
                    transportControls.pause();
                    playbackState = MusicPlaybackState.PAUSED;
                }
                break;
        }
    }


    /**
     * Passes this listener's component as the access token for the session list.
     */
    private List<MediaController> getActiveSessions() {
        return sessionManager.getActiveSessions(
                new ComponentName(this, LockMusicService.class));
    }

    private MediaController findActiveController() {
        List<MediaController> controllers = getActiveSessions();
        // The first controller in list order that is playing or paused wins. Sessions in any other
        // state, and sessions with no playback state, are skipped.
        if (controllers.size() > 0) {
            for (MediaController controller : controllers) {
                if (controller != null && (controller.getPlaybackState() != null) &&
                        ((controller.getPlaybackState().getState() == PlaybackState.STATE_PLAYING) ||
                                controller.getPlaybackState().getState() == PlaybackState.STATE_PAUSED)) {
                    return controller;
                }
            }
        }

        return null;
    }

    @Override
    public void onDestroy() {
        // cleanup runs first, so the bus subscription, controller callback and pending position
        // task are all gone before the base class tears down.
        cleanup();
        super.onDestroy();
    }

    /**
     * Prefers album art and falls back to general art. Text and duration come straight from the
     * metadata. Null metadata gives a placeholder track with zero duration. The result is also
     * stored in currentMetadata and tagged with the active controller's package, not with the
     * package of the session that sent the metadata.
     */
    private TrackMetadata buildMetadata(MediaMetadata metadata) {

        String field = "";
        Bitmap coverBitmap = null;

        if (metadata != null) {

            if (!MediaMetadata.METADATA_KEY_ALBUM_ART.equals(field)) {

                coverBitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
                if (coverBitmap == null
                        && !MediaMetadata.METADATA_KEY_ART.equals(field)) {
                    coverBitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
                }
            }

            long duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
            String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
            String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
            String album = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM);

            currentMetadata = new TrackMetadata(title, artist, album, coverBitmap, duration);

        } else {
            currentMetadata = new TrackMetadata("Music Player", "unknown artist", "", null, 0);
        }

        if (activeController != null)
            currentMetadata.setPlayerPackage(activeController.getPackageName());

        return currentMetadata;

    }

    private void cleanup() {
        // The bus subscription goes first, so MediaAction events stop before the controller is
        // detached.
        EventBus.getDefault().unregister(this);
        if (activeController != null) {
            activeController.unregisterCallback(controllerCallback);
        }
        handler.removeCallbacks(positionUpdater);
    }

    private void registerEvents() {

        // Guarded because onStartCommand can run many times and EventBus rejects a second
        // registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Only playback state and metadata changes produce events. The other overrides just defer to
     * the base class.
     */
    private MediaController.Callback controllerCallback = new MediaController.Callback() {
        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            // After the session ends, MediaAction events stop reaching this service until the next
            // onStartCommand registers it again.
            EventBus.getDefault().unregister(LockMusicService.this);
        }

        @Override
        public void onSessionEvent(String event, Bundle extras) {
            super.onSessionEvent(event, extras);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            super.onPlaybackStateChanged(state);

            // Playing restarts the one-second chain and any other state cancels it.
            // toPlaybackState runs twice with the same input, so the shared fields end the same
            // either way.
            if (toPlaybackState(state.getState()) == MusicPlaybackState.PLAYING) {
                schedulePositionUpdate();
            } else {
                handler.removeCallbacks(positionUpdater);
            }

            EventBus.getDefault()
                    .post(toPlaybackState(state.getState()));
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            super.onMetadataChanged(metadata);

            // Replaces the shared currentMetadata before posting, so a later onStartCommand starts
            // from this track.
            currentMetadata = buildMetadata(metadata);
            EventBus.getDefault().post(currentMetadata);
        }

        @Override
        public void onQueueChanged(List<MediaSession.QueueItem> queue) {
            super.onQueueChanged(queue);
        }

        @Override
        public void onQueueTitleChanged(CharSequence title) {
            super.onQueueTitleChanged(title);
        }

        @Override
        public void onExtrasChanged(Bundle extras) {
            super.onExtrasChanged(extras);
        }

        @Override
        public void onAudioInfoChanged(MediaController.PlaybackInfo info) {
            super.onAudioInfoChanged(info);
        }
    };

    /**
     * Maps platform states to three values, and also sets playingOrPaused and playbackState.
     * Buffering, seeking and skipping count as playing. Anything else stops.
     */
    public MusicPlaybackState toPlaybackState(int state) {

        switch (state) {

            case PlaybackState.STATE_PLAYING:
            case PlaybackState.STATE_BUFFERING:
            case PlaybackState.STATE_FAST_FORWARDING:
            case PlaybackState.STATE_REWINDING:
            case PlaybackState.STATE_SKIPPING_TO_NEXT:
            case PlaybackState.STATE_SKIPPING_TO_PREVIOUS:
                playingOrPaused = true;
                playbackState = MusicPlaybackState.PLAYING;
                break;

            case PlaybackState.STATE_PAUSED:
                playingOrPaused = true;
                playbackState = MusicPlaybackState.PAUSED;
                // Pausing cancels the position chain, so subscribers keep the last posted position
                // until play resumes.
                handler.removeCallbacks(positionUpdater);
                break;
            default:
                playingOrPaused = false;
                playbackState = MusicPlaybackState.STOPPED;
                handler.removeCallbacks(positionUpdater);
                break;
        }

        return playbackState;
    }


}
