/*
 * Bridges a media player's remote-control client and this app's EventBus through the API-18
 * RemoteMetadataProvider. The constructor wires listeners, acquires controls with a requested size
 * and enables position sync. It then posts the initial VisibilityState. Playback callbacks are
 * reduced to MusicPlaybackState posts, metadata and artwork update one shared TrackMetadata, and
 * MediaAction events are turned into player commands. release() undoes both the EventBus
 * registration and the control acquisition.
 */
package com.zalvabex.musicservice.controller;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.KeyEvent;

import com.zalvabex.musicservice.model.MediaAction;
import com.zalvabex.musicservice.model.MusicPlaybackState;
import com.zalvabex.musicservice.model.TrackMetadata;
import com.zalvabex.musicservice.model.VisibilityState;
import com.woodblockwithoutco.remotemetadataprovider.v18.media.RemoteMetadataProvider;
import com.woodblockwithoutco.remotemetadataprovider.v18.media.enums.MediaCommand;
import com.woodblockwithoutco.remotemetadataprovider.v18.media.enums.PlayState;
import com.woodblockwithoutco.remotemetadataprovider.v18.media.listeners.OnArtworkChangeListener;
import com.woodblockwithoutco.remotemetadataprovider.v18.media.listeners.OnMetadataChangeListener;
import com.woodblockwithoutco.remotemetadataprovider.v18.media.listeners.OnPlaybackStateChangeListener;

import de.greenrobot.event.EventBus;

/**
 * Marks the class for API 18 so lint accepts the JELLY_BEAN_MR2-only provider calls; callers must
 * choose this class only on such devices.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class RemoteControlHelperV18 implements OnArtworkChangeListener, OnMetadataChangeListener, OnPlaybackStateChangeListener {

    private final RemoteMetadataProvider provider;
    private final TrackMetadata metadata = new TrackMetadata();
    private boolean playing = false;
    /**
     * Initial STOPPED means a first STOPPED report is treated as no change and posts nothing.
     */
    private PlayState playState = PlayState.STOPPED;

    public RemoteControlHelperV18(Context context, int width, int height) {
        provider = RemoteMetadataProvider.getInstance(context);

        provider.setOnPlaybackStateChangeListener(this);
        provider.setOnArtworkChangeListener(this);
        provider.setOnMetadataChangeListener(this);
        // The width and height given to the constructor are passed straight to the provider when
        // controls are acquired.
        provider.acquireRemoteControls(width, height);
        // Sync is switched on, yet onPlaybackStateChanged reads only the state argument.
        provider.setPlaybackPositionSyncEnabled(true);

        EventBus.getDefault().register(this);
        // Visibility is posted once here; later client changes do not repost it from this class.
        if (provider.isClientActive()) {
            EventBus.getDefault().post(VisibilityState.VISIBLE);
        } else {
            EventBus.getDefault().post(VisibilityState.GONE);
        }
    }

    /**
     * Maps six moving states to PLAYING, PAUSED to PAUSED and everything else to STOPPED. The
     * toggle flag is updated before each post.
     */
    private void updatePlaybackState(PlayState state) {
        if (state == playState)
            return;
        // A PLAYING-to-REWINDING change passes the duplicate check and posts PLAYING again,
        // because the check uses the raw state.
        switch (state) {
            case PLAYING:
            case BUFFERING:
            case FAST_FORWARDING:
            case REWINDING:
            case SKIPPING_FORWARDS:
            case SKIPPING_BACKWARDS:
                playing = true;
                EventBus.getDefault().post(MusicPlaybackState.PLAYING);
                break;
            case PAUSED:
                playing = false;
                EventBus.getDefault().post(MusicPlaybackState.PAUSED);
                break;
            case ERROR:
            case STOPPED:
            default:
                playing = false;
                EventBus.getDefault().post(MusicPlaybackState.STOPPED);
                break;
        }
        playState = state;
    }

    /**
     * Position and speed arrive with every state report but are dropped; only the state goes
     * through the mapping.
     */
    @Override
    public void onPlaybackStateChanged(PlayState state, long position, float speed) {
        updatePlaybackState(state);
    }

    @Override
    public void onArtworkChanged(Bitmap artwork) {

        // The same TrackMetadata object is mutated and reposted, so subscribers holding it see
        // later changes too.
        metadata.setArtwork(artwork);
        EventBus.getDefault().post(metadata);
    }

    @Override
    public void onMetadataChanged(String artist, String title, String album, String genres, long duration) {
        // Duration and genres are not copied, leaving getDuration at 0 on this shared object.
        metadata.setArtist(artist);
        metadata.setAlbum(album);
        metadata.setTitle(title);
        EventBus.getDefault().post(metadata);
    }

    // Each command is tried as a key event first, then as a media command.
    private boolean sendNext() {
        // The media command is tried only when the key-event send returns false.
        return provider.sendMediaCommand(KeyEvent.KEYCODE_MEDIA_NEXT) || provider.sendMediaCommand(MediaCommand.NEXT);
    }

    private boolean sendPrevious() {
        return provider.sendMediaCommand(KeyEvent.KEYCODE_MEDIA_PREVIOUS) || provider.sendMediaCommand(MediaCommand.PREVIOUS);
    }

    private boolean sendPlay() {
        return provider.sendMediaCommand(KeyEvent.KEYCODE_MEDIA_PLAY) || provider.sendMediaCommand(MediaCommand.PLAY);
    }

    private boolean sendPause() {
        return provider.sendMediaCommand(KeyEvent.KEYCODE_MEDIA_PAUSE) || provider.sendMediaCommand(MediaCommand.PAUSE);
    }

    private void handleAction(MediaAction action) {
        switch (action) {
            case PREVIOUS:
                sendPrevious();
                break;
            case NEXT:
                sendNext();
                break;
            case PLAY_PAUSE:
                // Toggles from the last mapped state, so a press sends play when the player last
                // reported paused, stopped or error.
                if (playing)
                    sendPause();
                else
                    sendPlay();
                break;
        }
    }

    /**
     * Reached through EventBus for every posted MediaAction while this object is registered.
     */
    public void onEvent(MediaAction action) {
        handleAction(action);
    }

    /**
     * After this call the object receives no events and holds no remote controls; it is not
     * reusable.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        provider.dropRemoteControls(false);
    }
}
