// Stand-in for the RemoteMetadataProvider library's com.woodblockwithoutco.remotemetadataprovider.media.RemoteMetadataProvider
// (the pre-Lollipop remote control display API, API 14-17, that the platform no longer offers).
// The listeners are stored, but no client reports metadata, artwork or playback state through
// this stand-in. While the remote controls are acquired, a client counts as active when the
// device plays music, and media commands go out as media key presses (down, then up) through
// AudioManager.
package com.woodblockwithoutco.remotemetadataprovider.media;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;

import com.woodblockwithoutco.remotemetadataprovider.media.enums.MediaCommand;
import com.woodblockwithoutco.remotemetadataprovider.media.listeners.OnArtworkChangeListener;
import com.woodblockwithoutco.remotemetadataprovider.media.listeners.OnMetadataChangeListener;
import com.woodblockwithoutco.remotemetadataprovider.media.listeners.OnPlaybackStateChangeListener;

public class RemoteMetadataProvider {

    private static final String TAG = "RemoteMetadataProvider";

    private static RemoteMetadataProvider instance;

    private final AudioManager audioManager;
    private OnArtworkChangeListener artworkChangeListener;
    private OnMetadataChangeListener metadataChangeListener;
    private OnPlaybackStateChangeListener playbackStateChangeListener;
    private boolean acquired = false;

    private RemoteMetadataProvider(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized RemoteMetadataProvider getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteMetadataProvider(context.getApplicationContext());
        }
        return instance;
    }

    public void setOnArtworkChangeListener(OnArtworkChangeListener listener) {
        artworkChangeListener = listener;
    }

    public void setOnMetadataChangeListener(OnMetadataChangeListener listener) {
        metadataChangeListener = listener;
    }

    public void setOnPlaybackStateChangeListener(OnPlaybackStateChangeListener listener) {
        playbackStateChangeListener = listener;
    }

    public void acquireRemoteControls() {
        acquired = true;
        Log.d(TAG, "remote controls acquired");
    }

    /**
     * With destroyRemoteControls the listeners are dropped as well.
     */
    public void dropRemoteControls(boolean destroyRemoteControls) {
        acquired = false;
        if (destroyRemoteControls) {
            artworkChangeListener = null;
            metadataChangeListener = null;
            playbackStateChangeListener = null;
        }
    }

    public boolean isClientActive() {
        return acquired && audioManager.isMusicActive();
    }

    /**
     * False when the remote controls are not acquired.
     */
    public boolean sendMediaCommand(int keyCode) {
        if (!acquired) {
            return false;
        }
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return true;
    }

    public boolean sendMediaCommand(MediaCommand command) {
        return sendMediaCommand(command.getKeyCode());
    }
}
