/*
 * Lets a caller ask a row for a size in pixels without knowing the row's class.
 */
package com.zalvabex.userinterface.customviews.measure;

/**
 * Implemented by list rows that can report a measured extent, in pixels, of one of their parts
 * (the notification row reports the width of its action panel, 0 before layout).
 */
public interface FractionProvider {
    float getFraction();
}
