package com.zalvabex.musicservice.model;

public enum PlaybackState2 {
		PLAYING, PAUSED, STOPPED;
	}
