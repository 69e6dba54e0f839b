package com.zalvabex.music;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.talvelor.library.util.AndroidVersions;
import com.zalvabex.musicservice.LockMusicService;
import com.zalvabex.musicservice.ServiceLauncher;
import com.zalvabex.musicservice.controller.RemoteControlHelperV14;
import com.zalvabex.musicservice.controller.RemoteControlHelperV18;
import com.zalvabex.musicservice.model.PlaybackPosition;
import com.zalvabex.musicservice.model.MusicPlaybackState;
import com.zalvabex.musicservice.model.TrackMetadata;

import de.greenrobot.event.EventBus;

/**
 * Picks a music backend by platform level and passes its EventBus events on to a single
 * MusicCallback.
 */
public class MusicManager {

	private Context context;
	private String tag = "MusicManager";

	// ================= MUSIC SERVICE ======================
	// === ANDROID 5++
	// For versions 5++ we use newer MediaController Class.
	// Needs the NotificationListenerService enabled in the Settings menu so app
	// can access the MediaController object to get the current song and perform
	// media actions

	// === ANDROID 4.4
	// For 4.4 we need to use the RemoteControlController as the MediaController
	// is not available
	private RemoteControlHelperV14 remoteControlHelperV14;
	private RemoteControlHelperV18 remoteControlHelperV18;
	
	private AudioManager audioManager;

	/**
	 * Listener For Music Events. Will catch current music data, and music
	 * metadata changes and return appropriate calls
	 */
	public interface MusicCallback {
		void onPositionChanged(long position);

		void onMetadataChanged(TrackMetadata metadata);

		void onPlay();

		void onPause();
	}

	public MusicManager(Context context) {
		this.context = context;
		init();
	}

	private void init() {
		// Registration comes before setupController so that events posted by the backend it starts
		// reach this object.
		EventBus.getDefault().register(this);
		setupController();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void startRemoteControllerService() {
		Log.d(tag, "startRemoteControllerService");
		// 100, 100 is the album cover width and height, sent to the service as intent extras.
		ServiceLauncher.startRemoteController(context, 100, 100);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void stopRemoteControllerService() {
		
		ServiceLauncher.stopRemoteController(context);
	}

	/**
	 * On Lollipop and above nothing starts until the user enables the notification listener. 4.4
	 * uses the separate remote-controller service. API 18 and below use an in-process helper.
	 */
	private void setupController() {

		if (AndroidVersions.isLollipopOrAbove()) { // Android L or above
			if (LockMusicService.isNotificationListenerEnabled(context)) {
				startMusicService();
			}

		} else {
			// We're on <= 4.4
			if (AndroidVersions.isKitKat()) {
				// We're 4.4 no mediacontroller available
				startRemoteControllerService();
			} else {
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
					remoteControlHelperV18 = new RemoteControlHelperV18(context, 100,
							100);
				} else {
					remoteControlHelperV14 = new RemoteControlHelperV14(context);
				}
			}
		}
	}

	private void startMusicService() {

		ServiceLauncher.startMusicService(context);
	}

	/**
	 * total destruction of song control
	 */
	public void release() {
		teardown();

	}

	/**
	 * Must follow the same version split as setupController. On Lollipop and above both helpers
	 * are null, so only the bus registration is undone.
	 */
	private void teardown() {

		if (AndroidVersions.isKitKat()) {
			stopRemoteControllerService();
		} else {
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {

				if (remoteControlHelperV18 != null) {
					remoteControlHelperV18.release();
					remoteControlHelperV18 = null;

				}
			} else {

				if (remoteControlHelperV14 != null) {
					remoteControlHelperV14.release();
					remoteControlHelperV14 = null;
				}
			}
		}
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus delivers these on the main thread. setCallback must have been called before the
	 * first event arrives.
	 */
	public void onEventMainThread(TrackMetadata metadata) {
		Log.e(tag, "SimpleMusicMetadata");
		callback.onMetadataChanged(metadata);
	}

	public void onEventMainThread(MusicPlaybackState event) {
		Log.e(tag, "MusicPlaybackState" + event.name());

		// Only PLAYING and PAUSED reach the callback, so STOPPED is not passed on.
		switch (event) {
		case PLAYING:
			callback.onPlay();
			break;
		case PAUSED:
			callback.onPause();
			break;
		}
	}

	public void onEventMainThread(PlaybackPosition event) {
		callback.onPositionChanged(event.getPosition());
	}

	
	/**
	 * Sets volume to a percentage of max.
	 */
	public void setVolume(int percentage) {

		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Truncates rather than rounds: with max 15 and 50, 7.5 becomes 7. Input is not clamped,
		// so values outside 0..100 go to setStreamVolume as computed.
		int index = (int) ((percentage / 100.0f) * max);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

	}

	private MusicCallback callback;

	public void setCallback(MusicCallback callback) {
		this.callback = callback;
	}

}
