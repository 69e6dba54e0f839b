// Stand-in for the RemoteMetadataProvider library's com.woodblockwithoutco.remotemetadataprovider.v18.media.enums.PlayState
// (Jelly Bean MR2 / KitKat (API 18-19) remote control client states).
package com.woodblockwithoutco.remotemetadataprovider.v18.media.enums;

public enum PlayState {
    STOPPED, PAUSED, PLAYING, FAST_FORWARDING, REWINDING, SKIPPING_FORWARDS, SKIPPING_BACKWARDS,
    BUFFERING, ERROR
}
