/*
 * Visual styles for PIN entry, kept in LockSettings as pinStyleType.
 */
package com.talvelor.library.domain.security;

public enum PinStyle {
    IOS_STYLE,
    LOLLIPOP_STYLE;
}
