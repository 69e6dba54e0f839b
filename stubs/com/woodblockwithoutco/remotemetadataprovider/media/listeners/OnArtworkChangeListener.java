// Stand-in for the RemoteMetadataProvider library's com.woodblockwithoutco.remotemetadataprovider.media.listeners.OnArtworkChangeListener.
package com.woodblockwithoutco.remotemetadataprovider.media.listeners;

import android.graphics.Bitmap;

public interface OnArtworkChangeListener {

    void onArtworkChanged(Bitmap artwork);
}
