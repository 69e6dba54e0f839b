// Stand-in for the RemoteMetadataProvider library's com.woodblockwithoutco.remotemetadataprovider.media.enums.PlayState
// (pre-Jelly Bean MR2 (API 14-17) remote control client states).
package com.woodblockwithoutco.remotemetadataprovider.media.enums;

public enum PlayState {
    STOPPED, PAUSED, PLAYING, FAST_FORWARDING, REWINDING, SKIPPING_FORWARDS, SKIPPING_BACKWARDS,
    BUFFERING, ERROR
}
