/*
 * Relays the playing media client's state and track details through the platform RemoteController.
 * The platform calls the RemoteUpdateListener methods, and these become MusicPlaybackState,
 * TrackMetadata and VisibilityState events on the default EventBus. onStartCommand either reposts
 * the cached track while music plays, or registers the controller with AudioManager and subscribes
 * to the bus. MediaAction events from the bus go back to the player as media key presses.
 * isMusicPlaying is static, so it outlives a single service instance within the process.
 */
package com.zalvabex.musicservice;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import com.talvelor.library.main.services.MainNotificationsService;
import com.zalvabex.musicservice.model.MediaAction;
import com.zalvabex.musicservice.model.MusicPlaybackState;
import com.zalvabex.musicservice.model.TrackMetadata;
import com.zalvabex.musicservice.model.VisibilityState;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class OldMusicControler extends MainNotificationsService implements RemoteUpdateListener {

    /**
     * Written only by updatePlaybackState. It decides whether onStartCommand reposts or registers,
     * and which key PLAY_PAUSE sends.
     */
    public static boolean isMusicPlaying;
    private RemoteController remoteController;
    /**
     * Set to -1 at registration to mean that no state update has arrived yet.
     */
    private int lastPlaybackState;
    private TrackMetadata lastMetadata;

    /**
     * Null until the first state update, so onStartCommand posts no state before then.
     */
    MusicPlaybackState playbackState;

    /**
     * Fields the client leaves unset come back as "unknown".
     */
    private static String getMetadataString(RemoteController.MetadataEditor metadata,
                                            int field) {
        return metadata.getString(field, "unknown");
    }


    public static boolean isNotificationListenerEnabled(Context context) {
        ComponentName cn = new ComponentName(context, OldMusicControler.class);
        String flat = Settings.Secure
                .getString(context.getContentResolver(), "enabled_notification_listeners");
        return flat != null && flat.contains(cn.flattenToString());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One controller per service instance, with this service as its update listener.
        // Registering it with AudioManager happens later, in registerCommandReceiver.
        remoteController = new RemoteController(this, this);
    }

    @Override
    public void onDestroy() {
        // Drops the bus subscription and the AudioManager registration before the base class is
        // destroyed.
        unregisterCommandReceiver();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.e("NRemoteContollerService", "onStartCommand");

        // Sticky restarts can deliver a null intent; the 1920 defaults cover that case and any
        // missing extra. Through ServiceLauncher, MusicManager asks for 100 by 100.
        int width = 1920;
        int height = 1920;

        if (intent != null) {
            width = intent.getIntExtra("extra:album_cover_width", 1920);
            height = intent.getIntExtra("extra:album_cover_height", 1920);
        }

        Log.e("NRemoteContollerService", "isMusicPlaying " + Boolean.toString(isMusicPlaying));

        if (lastMetadata == null) {
            Log.e("NRemoteContollerService", "simpleMusic is Null!!");
        }

        // While music plays and a track is known, the cached track is reposted and registration is
        // skipped. Otherwise the artwork size is set first and then the controller is registered.
        if (isMusicPlaying && lastMetadata != null) {
            Log.e("NRemoteContollerService", "onStartCommand: eventbus.get " + lastMetadata.getTitle());
            EventBus.getDefault().post(lastMetadata);
        } else {
            remoteController.setArtworkConfiguration(width, height);
            registerCommandReceiver();
        }

        // Reposts the last known state so a new subscriber does not wait for the next change.
        if (playbackState != null) {
            Log.e("NRemoteContollerService", "PLAY_STATE" + playbackState.name());
            EventBus.getDefault().post(playbackState);
        }

        return START_STICKY;
    }

    /**
     * Each metadata update replaces lastMetadata and posts it. Missing text becomes "unknown", a
     * missing duration 0 and missing artwork null.
     */
    private void updateMetadata(RemoteController.MetadataEditor metadata) {

        String title = getMetadataString(metadata, MediaMetadataRetriever.METADATA_KEY_TITLE);
        String artist = getMetadataString(metadata, MediaMetadataRetriever.METADATA_KEY_ARTIST);
        String album = getMetadataString(metadata, MediaMetadataRetriever.METADATA_KEY_ALBUM);
        long duration = metadata.getLong(MediaMetadataRetriever.METADATA_KEY_DURATION, 0L);


        Bitmap coverBitmap = metadata.getBitmap(
                RemoteController.MetadataEditor.BITMAP_KEY_ARTWORK, null);

        lastMetadata = new TrackMetadata(title, artist, album, coverBitmap, duration);

        EventBus.getDefault().post(lastMetadata);
    }

    private void registerCommandReceiver() {

        // Guarded because onStartCommand can register again while this subscriber is still on the
        // bus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (remoteController != null) {
            try {
                AudioManager audioManager = (AudioManager) getApplicationContext()
                        .getSystemService(Context.AUDIO_SERVICE);
                boolean success = audioManager
                        .registerRemoteController(remoteController);

                // A failed registration is only logged. The bus subscription stays and
                // setSynchronizationMode still runs.
                if (!success) {
                    Log.e("NRemoteContollerService", "Failed to register remoteController.");
                }

            } catch (Exception e) {
                Log.e("NRemoteContollerService", "enableRemoteController EXCEPTION");
                Log.e("NRemoteContollerService", e.getLocalizedMessage());
                Log.e("NRemoteContollerService", e.getMessage());
            }
        }
        setSynchronizationMode(0);
        // -1 matches none of the state codes, marking that no update has arrived since this
        // registration.
        lastPlaybackState = -1;

    }

    /**
     * Uses reflection on hidden platform members to request playback position sync for this
     * controller's display. It looks up the IRemoteControlDisplay interface, a hidden AudioManager
     * method and RemoteController's mRcd field, then invokes the method with true. Only 0 and 1
     * pass the check on sync. Any missing member or failed call becomes a RuntimeException, which
     * propagates out through registerCommandReceiver and onStartCommand.
     */
    private void setSynchronizationMode(int sync) {
        if ((sync != 0) && (sync != 1))
            throw new IllegalArgumentException("Unknown synchronization mode " + sync);
        Class remoteControlDisplayClass;
        try {
            remoteControlDisplayClass = Class.forName("android.media.IRemoteControlDisplay");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Class IRemoteControlDisplay doesn't exist, can't access it with reflection");
        }
        final Method remoteControlDisplayWantsPlaybackPositionSync;
        try {
            remoteControlDisplayWantsPlaybackPositionSync = AudioManager.class
                    .getDeclaredMethod(
                            "remoteControlDisplayWantsPlaybackPositionSync", remoteControlDisplayClass, boolean.class);
            // The method is not public, so access must be opened before invoke.
            remoteControlDisplayWantsPlaybackPositionSync.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() doesn't exist, can't access it with reflection");
        }
        final Object remoteControlDisplay;
        try {
            Field mRcd = RemoteController.class.getDeclaredField("mRcd");
            // mRcd is private, so it must be made accessible before it can be read from this
            // controller instance.
            mRcd.setAccessible(true);
            remoteControlDisplay = mRcd.get(remoteController);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException("Field mRcd doesn't exist, can't access it with reflection");
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Field mRcd can't be accessed - access denied");
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Field mRcd can't be accessed - invalid argument");
        }

        // Looked up on the service context, unlike registerCommandReceiver, which uses the
        // application context.
        final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        try {
            // The cast checks that the display object implements the interface; a
            // ClassCastException here is not among the caught types.
            remoteControlDisplayWantsPlaybackPositionSync.invoke(audioManager, remoteControlDisplayClass.cast(remoteControlDisplay), true);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() invocation failure - access denied");
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() invocation failure - invalid arguments");
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() invocation failure - invalid invocation target");
        }
    }

    private void unregisterCommandReceiver() {
        // Leaves the bus first, then releases the controller from AudioManager, undoing both
        // halves of registerCommandReceiver.
        EventBus.getDefault().unregister(this);
        if (remoteController != null) {
            AudioManager audioManager = (AudioManager) getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            audioManager
                    .unregisterRemoteController(remoteController);
        }
    }

    /**
     * Sends a full key press, down then up, through the controller. The up event is sent even if
     * the down is rejected, and the result is true only when both are accepted. A null controller
     * appears as the caught NullPointerException and gives false.
     */
    private boolean sendMediaKey(int keyCode) {

        try {
            KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
            boolean downAccepted = remoteController.sendMediaKeyEvent(keyEventDown);
            boolean upAccepted = remoteController.sendMediaKeyEvent(keyEventUp);
            return downAccepted && upAccepted;

        } catch (NullPointerException ex) {
            Log.e("NRemoteContollerService", "remoteController == null");
            return false;
        }
    }


    private boolean sendNext() {

        return sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    private boolean sendPrevious() {
        return sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }


    private boolean sendPlay() {
        return sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
    }

    private boolean sendPause() {
        return sendMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
    }

    public void onEvent(MediaAction event) {

        switch (event) {
            case PREVIOUS:
                sendPrevious();
                break;
            case NEXT:
                sendNext();
                break;
            case PLAY_PAUSE:

                // Uses the static isMusicPlaying: PAUSE when playing, PLAY when paused or stopped.
                // The send results are ignored.
                if (isMusicPlaying)
                    sendPause();
                else
                    sendPlay();

                break;
        }
    }

    private void updatePlaybackState(int state) {

        // Example: PLAYSTATE_BUFFERING gives PLAYING with isMusicPlaying true, and
        // PLAYSTATE_PAUSED gives PAUSED with isMusicPlaying false. Any other code gives STOPPED.
        switch (state) {

            case RemoteControlClient.PLAYSTATE_PLAYING:
            case RemoteControlClient.PLAYSTATE_BUFFERING:
            case RemoteControlClient.PLAYSTATE_FAST_FORWARDING:
            case RemoteControlClient.PLAYSTATE_REWINDING:
            case RemoteControlClient.PLAYSTATE_SKIPPING_FORWARDS:
            case RemoteControlClient.PLAYSTATE_SKIPPING_BACKWARDS:

                isMusicPlaying = true;
                playbackState = MusicPlaybackState.PLAYING;
                break;
            case RemoteControlClient.PLAYSTATE_PAUSED:
                isMusicPlaying = false;
                playbackState = MusicPlaybackState.PAUSED;
                break;
            default:
                isMusicPlaying = false;
                playbackState = MusicPlaybackState.STOPPED;
                break;
        }

        Log.e("NRemoteContollerService", "playing state: " + playbackState.name());
        // Every update posts a state, even when it equals the previous one.
        EventBus.getDefault().post(playbackState);
        lastPlaybackState = state;
    }

    @Override
    public void onClientChange(boolean clearing) {
        Log.e("NRemoteContollerService", "onClientChange: " + Boolean.toString(clearing) + ", " + Boolean.toString(isMusicPlaying));
        // VISIBLE only when a client is attached and music is playing. A paused or cleared client
        // posts GONE.
        if (!clearing && isMusicPlaying)
            EventBus.getDefault().post(VisibilityState.VISIBLE);
        else
            EventBus.getDefault().post(VisibilityState.GONE);

    }

    @Override
    public void onClientPlaybackStateUpdate(int state) {
        Log.e("NRemoteContollerService", "onClientPlaybackStateUpdate: " + state);
        updatePlaybackState(state);
    }

    @Override
    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs,
                                            long currentPosMs, float speed) {
        Log.e("NRemoteContollerService", "onClientPlaybackStateUpdate: " + state);
        updatePlaybackState(state);
    }

    @Override
    public void onClientTransportControlUpdate(int transportControlFlags) {

    }

    @Override
    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
        // Every metadata update from the client is converted and posted through updateMetadata.
        updateMetadata(metadataEditor);

    }
}
