/*
 * Tells subscribers whether a player client is active (VISIBLE) or not (GONE).
 */
package com.zalvabex.musicservice.model;

public enum VisibilityState {
	VISIBLE, GONE
}
