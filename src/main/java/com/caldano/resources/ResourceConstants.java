/*
 * Exposes the app's notification icon id under a lowercase nested drawable class, so library code
 * reads ResourceConstants.drawable.ic_transparent.
 */
package com.caldano.resources;

import com.elio.lock.screen.R;

/**
 * Resource ids the lock library uses, pointing at the app's own resources.
 */
public class ResourceConstants {

    public static class drawable {
        /**
         * Blank small icon of the lock service's foreground notification.
         */
        public static final int ic_transparent = R.drawable.ic_transparent;
    }
}
