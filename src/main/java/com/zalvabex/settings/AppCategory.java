/*
 * Declares two app categories, STANDARD and PREMIUM, with no behavior.
 */
package com.zalvabex.settings;

public enum AppCategory {
    STANDARD,
    PREMIUM
}
