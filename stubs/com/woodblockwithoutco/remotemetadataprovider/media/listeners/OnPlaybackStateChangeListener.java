// Stand-in for the RemoteMetadataProvider library's com.woodblockwithoutco.remotemetadataprovider.media.listeners.OnPlaybackStateChangeListener.
package com.woodblockwithoutco.remotemetadataprovider.media.listeners;

import com.woodblockwithoutco.remotemetadataprovider.media.enums.PlayState;

public interface OnPlaybackStateChangeListener {

    void onPlaybackStateChanged(PlayState state);
}
