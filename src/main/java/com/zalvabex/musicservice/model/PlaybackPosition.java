/*
 * Holds a single playback position value with plain accessors.
 */
package com.zalvabex.musicservice.model;

public class PlaybackPosition {
	private long position;

	public long getPosition() {
		return position;
	}

	public void setPosition(long position) {
		this.position = position;
	}
}
