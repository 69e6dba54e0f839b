// Stand-in for the RemoteMetadataProvider library's com.woodblockwithoutco.remotemetadataprovider.v18.media.listeners.OnArtworkChangeListener.
package com.woodblockwithoutco.remotemetadataprovider.v18.media.listeners;

import android.graphics.Bitmap;

public interface OnArtworkChangeListener {

    void onArtworkChanged(Bitmap artwork);
}
