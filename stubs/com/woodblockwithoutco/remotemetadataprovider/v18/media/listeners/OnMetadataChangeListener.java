// Stand-in for the RemoteMetadataProvider library's com.woodblockwithoutco.remotemetadataprovider.v18.media.listeners.OnMetadataChangeListener.
package com.woodblockwithoutco.remotemetadataprovider.v18.media.listeners;

public interface OnMetadataChangeListener {

    void onMetadataChanged(String artist, String title, String album, String genres, long duration);
}
