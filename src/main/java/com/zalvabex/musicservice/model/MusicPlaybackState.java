package com.zalvabex.musicservice.model;

public enum MusicPlaybackState {
		PLAYING, PAUSED, STOPPED;
	}
