/*
 * The three user commands sent to the remote-control helpers.
 */
package com.zalvabex.musicservice.model;

public enum MediaAction {
	PREVIOUS, NEXT, PLAY_PAUSE;
}
