/*
 * Carries what the remote-control helpers know about the current track: text, artwork, duration
 * and player package. Only playerPackage starts as an empty string. Title, artist, album and
 * artwork start null until set. Duration is settable only through the five-argument constructor,
 * so objects built empty report 0. The artwork Bitmap is held by reference.
 */
package com.zalvabex.musicservice.model;

import android.graphics.Bitmap;

public class TrackMetadata {
	/**
	 * In this declaration the initializer belongs to playerPackage alone; the other three strings
	 * default to null.
	 */
	private String title, artist, album, playerPackage = "";
	private Bitmap artwork;
	private long duration;

	public TrackMetadata() {
	}

	public TrackMetadata(String title, String artist, String album, Bitmap artwork, long duration) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.artwork = artwork;
		this.duration = duration;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setArtwork(Bitmap artwork) {
		this.artwork = artwork;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public Bitmap getArtwork() {
		return artwork;
	}

	public long getDuration() {
		return duration;
	}

	public void setPlayerPackage(String playerPackage) {
		this.playerPackage = playerPackage;
	}

	public String getPlayerPackage() {
		return playerPackage;
	}
}
