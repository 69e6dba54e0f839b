// Stand-in for the RemoteMetadataProvider library's com.woodblockwithoutco.remotemetadataprovider.v18.media.enums.MediaCommand
// (the transport commands the provider sends to the remote control client), each with the media
// key it is sent as.
package com.woodblockwithoutco.remotemetadataprovider.v18.media.enums;

import android.view.KeyEvent;

public enum MediaCommand {
    PLAY(KeyEvent.KEYCODE_MEDIA_PLAY),
    PAUSE(KeyEvent.KEYCODE_MEDIA_PAUSE),
    NEXT(KeyEvent.KEYCODE_MEDIA_NEXT),
    PREVIOUS(KeyEvent.KEYCODE_MEDIA_PREVIOUS);

    private final int keyCode;

    MediaCommand(int keyCode) {
        this.keyCode = keyCode;
    }

    public int getKeyCode() {
        return keyCode;
    }
}
