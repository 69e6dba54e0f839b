/*
 * Holds the ids of the app's wallpaper drawables, copied from the R class of com.elio.lock.screen
 * and grouped in the nested IconResources class.
 */
package com.caldano.app;

import com.elio.lock.screen.R;

/**
 * Resource ids of the app's images that the lock library falls back to.
 */
public class ResourceConstants {

    public static class IconResources {
        /**
         * Lock wallpaper used until the user picks one.
         */
        public static final int default_wallpaper = R.drawable.default_wallpaper;
        /**
         * Blurred copy of default_wallpaper, shown behind the authentication page.
         */
        public static final int default_wallpaper_blurr = R.drawable.default_wallpaper_blurr;
    }
}
