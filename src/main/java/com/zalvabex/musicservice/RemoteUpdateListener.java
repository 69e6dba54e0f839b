/*
 * Groups the platform's RemoteController update callbacks under one type and adds no methods.
 */
package com.zalvabex.musicservice;

import android.media.RemoteController;

public interface RemoteUpdateListener extends RemoteController.OnClientUpdateListener {

}
