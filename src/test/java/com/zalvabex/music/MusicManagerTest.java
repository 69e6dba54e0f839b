/*
 * Tests the lock-screen music card and the panel controls against a player whose session the test
 * fakes. playerThenLock makes a MediaController whose session binder is a proxy that records the
 * name of each call in commands, adds it as an active session, shows the lock and starts
 * LockMusicService from the intent the lock queued. The test object also subscribes itself to the
 * event bus to count PlaybackPosition events and to collect subscriber exceptions. Before each
 * test the bus is dropped and the service is given notification-listener access.
 */
package com.zalvabex.music;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elio.lock.screen.R;
import com.talvelor.library.domain.notification.Notification;
import com.talvelor.library.util.IntentFactory;
import com.zalvabex.musicservice.LockMusicService;
import com.zalvabex.musicservice.model.PlaybackPosition;
import com.zalvabex.musicservice.model.MusicPlaybackState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import static com.zalvabex.userinterface.customviews.LockRootLayoutTest.imageRes;
import static com.zalvabex.userinterface.customviews.LockRootLayoutTest.showLock;
import static com.zalvabex.userinterface.customviews.LockRootLayoutTest.text;
import static com.zalvabex.userinterface.customviews.RightPanelLayoutTest.slide;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** What the player's session gets through its transport controls. */
    private final List<String> commands = new ArrayList<>();
    private MediaController player;
    private ServiceController<LockMusicService> service;
    /**
     * Number of PlaybackPosition events received while this object is registered.
     */
    private int positions;
    /**
     * Exceptions the bus caught in its subscribers; an empty list means no handler failed.
     */
    private final List<Throwable> failures = new ArrayList<>();

    /**
     * The bus finds handlers by the name onEvent and the parameter type, so both methods must stay
     * public and keep that name.
     */
    public void onEvent(PlaybackPosition position) {
        positions++;
    }

    public void onEvent(SubscriberExceptionEvent failure) {
        failures.add(failure.throwable);
    }

    @Before
    public void freshBusAndNotificationAccess() {
        // the bus is process-wide: drop the subscribers of earlier tests
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Lists the service as an enabled notification listener, the access Android asks of a
        // component that reads active media sessions.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, LockMusicService.class).flattenToString());
    }

    private static PlaybackState state(int state) {
        // Position 0 and speed 1 for every state; only the state changes between calls.
        return new PlaybackState.Builder().setState(state, 0, 1f).build();
    }

    /** A player's active media session; then the lock, whose MusicManager starts LockMusicService. */
    private View playerThenLock(int playbackState) throws Exception {
        // The MediaSession serves only for its token; the controller is what the service sees as
        // the player.
        player = new MediaController(app, new MediaSession(app, "player").getSessionToken());
        shadowOf(player).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Singer").putLong(MediaMetadata.METADATA_KEY_DURATION, 225000).build());
        shadowOf(player).setPlaybackState(state(playbackState));
        // ISessionController is a hidden interface, so it is loaded by name; with the controller's
        // binder replaced by this proxy, each transport control call lands in invoke, which
        // records the method name and returns null.
        Class<?> session = Class.forName("android.media.session.ISessionController");
        ReflectionHelpers.setField(player, "mSessionBinder", Proxy.newProxyInstance(session.getClassLoader(),
                new Class<?>[]{session}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        commands.add(method.getName());
                        return null;
                    }
                }));
        // Registering the controller with the session manager makes it an active session the
        // service can find.
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(player);
        View root = showLock();
        shadowOf(app).getNextStartedService(); // the ad load the lock asks for
        // The music start is queued after the ad load; read one start too few and this would pick
        // up the ad service.
        Intent music = shadowOf(app).getNextStartedService();
        assertEquals(LockMusicService.class.getName(), music.getComponent().getClassName());
        // The service is created and started with the intent the lock sent, as Android would
        // deliver it.
        service = Robolectric.buildService(LockMusicService.class, music).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return root;
    }

    private static RecyclerView list(View root) {
        return (RecyclerView) root.findViewById(R.id.v_center_notification_recycler);
    }

    private static View card(View root) {
        return list(root).findViewHolderForAdapterPosition(0).itemView;
    }

    private static void click(View view, int id) {
        view.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void post(String title, String packageName, String key) {
        // Sent as the posted-notification broadcast; rows are told apart by the key argument,
        // which is why a second post with "k1" updates the row instead of adding one.
        app.sendBroadcast(new Intent(IntentFactory.notificationPostedAction).putExtra(IntentFactory.postedBundleExtra,
                new Notification(System.currentTimeMillis(), null, title, "there", packageName, null,
                        false, 1, null, key, "App", null, null)));
        // One second of idle lets the list apply the change.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void playingSessionShowsCardFirstAndControlsReachThePlayer() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // a zone half an hour off
        View root = playerThenLock(PlaybackState.STATE_PLAYING);
        post("Hi", "com.example.chat", "k1");
        // an update of the same notification replaces its row under the card
        post("Hi again", "com.example.chat", "k1");
        // Two items, the card at position 0 and one notification row: the update replaced the row
        // instead of adding a second.
        assertEquals(2, list(root).getAdapter().getItemCount());
        assertEquals("Hi again", text(list(root).findViewHolderForAdapterPosition(1).itemView, R.id.notification_title_text_view));
        View card = card(root);
        assertEquals("Song", text(card, R.id.vh_music_title));
        assertEquals("Singer", text(card, R.id.vh_music_artist));
        // The duration is checked while the default zone is half an hour off, so a duration
        // formatted as a clock time would not show "03:45"; the zone is restored right after.
        assertEquals("03:45", text(card, R.id.vh_music_durationTime));
        TimeZone.setDefault(zone);
        // While the player plays, the card's button shows the pause icon.
        assertEquals(R.drawable.ic_toolbar_pause_black, imageRes(card, R.id.vh_music_play_pause));
        assertEquals("Song", text(root, R.id.control_song_name));

        commands.clear();
        // The card's three buttons come first, then the panel's three, and the expected list below
        // follows that order, one recorded call per click.
        for (int id : new int[]{R.id.vh_music_play_pause, R.id.vh_music_next_song, R.id.vh_music_previous_song,
                R.id.control_play_pause, R.id.control_next_song, R.id.control_previous_song}) {
            click(root, id);
        }
        assertEquals(Arrays.asList("pause", "next", "previous", "play", "next", "previous"), commands);

        // the player reports its pause: both controls offer play
        shadowOf(player).executeOnPlaybackStateChanged(state(PlaybackState.STATE_PAUSED));
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.ic_toolbar_play_black, imageRes(card(root), R.id.vh_music_play_pause));
        assertEquals(R.drawable.ic_toolbar_play, imageRes(root, R.id.control_play_pause));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The volume starts at 0 so that the check below can only pass if the slider raised it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // Sliding the card's seekbar to its far end sets the music stream to its maximum volume.
        slide(card(root).findViewById(R.id.vh_music_seekbar), 1f);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void stoppedSessionShowsNoCard() throws Exception {
        View root = playerThenLock(PlaybackState.STATE_STOPPED);
        // A stopped session gives no card, and no notification was posted, so the list is empty.
        assertEquals(0, list(root).getAdapter().getItemCount());
        // the panel's play button finds no player to send to, and nothing fails
        EventBus.getDefault().register(this);
        click(root, R.id.control_play_pause);
        // An empty list means that no subscriber threw while the click found no player.
        assertEquals(Arrays.asList(), failures);
    }

    @Test
    public void positionComesOnceASecondWhilePlayingAndNotAfterTheServiceEnds() throws Exception {
        playerThenLock(PlaybackState.STATE_PLAYING);
        // Registered only after the start, so only positions sent from here on are counted.
        EventBus.getDefault().register(this);
        // the player buffers, then plays on: still one position a second
        shadowOf(player).executeOnPlaybackStateChanged(state(PlaybackState.STATE_BUFFERING));
        shadowOf(player).executeOnPlaybackStateChanged(state(PlaybackState.STATE_PLAYING));
        ShadowLooper.idleMainLooper();
        // The first idle delivers the state changes, then one second of fake time gives exactly
        // one position; a count of 2 would mean buffering and playing again each started their own
        // timer.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, positions);
        // Android ends the service: the player's later changes no longer reach it
        service.destroy();
        shadowOf(player).executeOnPlaybackStateChanged(state(PlaybackState.STATE_PLAYING));
        ShadowLooper.idleMainLooper();
        // Three more seconds would have added three positions had the service kept reporting after
        // destroy.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, positions);
    }

    @Test
    public void pausedPlayersOwnNotificationTakesNoRow() throws Exception {
        View root = playerThenLock(PlaybackState.STATE_PAUSED);
        post("Hi", "com.example.chat", "k1");
        // Posted from the player's own package with another key while it is paused: no row is
        // added, so only "Hi" remains.
        post("Now playing", player.getPackageName(), "k2");
        assertEquals(1, list(root).getAdapter().getItemCount());
        assertEquals("Hi", text(list(root).findViewHolderForAdapterPosition(0).itemView, R.id.notification_title_text_view));
    }

    @Test
    public void playerStatesMapToPlayingPausedOrStopped() {
        // Built directly, with no lifecycle, since toPlaybackState only maps state numbers.
        LockMusicService service = new LockMusicService();
        for (int state : new int[]{PlaybackState.STATE_PLAYING, PlaybackState.STATE_BUFFERING,
                PlaybackState.STATE_FAST_FORWARDING, PlaybackState.STATE_REWINDING, PlaybackState.STATE_SKIPPING_TO_NEXT}) {
            assertEquals(MusicPlaybackState.PLAYING, service.toPlaybackState(state));
        }
        assertEquals(MusicPlaybackState.PAUSED, service.toPlaybackState(PlaybackState.STATE_PAUSED));
        for (int state : new int[]{PlaybackState.STATE_STOPPED, PlaybackState.STATE_NONE, PlaybackState.STATE_ERROR}) {
            assertEquals(MusicPlaybackState.STOPPED, service.toPlaybackState(state));
        }
    }
}
