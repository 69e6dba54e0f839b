/*
 * Static helpers that build explicit intents to start or stop the two music relay services.
 * OldMusicControler gets album cover size extras; LockMusicService gets none.
 */
package com.zalvabex.musicservice;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ServiceLauncher {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void startRemoteController(Context context, int albumCoverWidth,
                                             int albumCoverHeight) {

        Intent intent = new Intent(context, OldMusicControler.class);
        // These keys must match the ones OldMusicControler.onStartCommand reads; a mismatched key
        // falls back to 1920 there.
        intent.putExtra("extra:album_cover_height", albumCoverHeight);
        intent.putExtra("extra:album_cover_width", albumCoverWidth);
        context.startService(intent);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void startMusicService(Context context) {
        context.startService(new Intent(context, LockMusicService.class));
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void stopRemoteController(Context context) {
        Intent intent = new Intent(context, OldMusicControler.class);
        // An intent naming the same class is enough to stop a running instance; no extras are
        // needed.
        context.stopService(intent);
    }
}
