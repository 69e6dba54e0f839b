/*
 * Selects which LockSettings credential getPassword returns; UNDEFINED yields an empty string.
 */
package com.talvelor.library.domain.security;

public enum SecurityType {
    UNDEFINED,
    PIN,
    PATTERN;
}
