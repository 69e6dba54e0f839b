/*
 * Mutable bean for the music row, filled through setters with the current track, its artwork and
 * the play state. Its compareTo places it ahead of every other NotificationBase item when a list
 * is sorted.
 */
package com.talvelor.library.domain.notification;

import android.graphics.Bitmap;

/**
 * The music player row of the notification list: the current track and whether it plays. It sorts
 * before every other item, so it stays at the top.
 */
public class MusicNotification extends NotificationBase {
    private String title;
    private String artist;
    /**
     * Track length in milliseconds.
     */
    private long duration;
    /**
     * Cover art of the track; null until a caller sets it.
     */
    private Bitmap artboard;
    private boolean playing;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Bitmap getArtboard() {
        return artboard;
    }

    public void setArtboard(Bitmap artboard) {
        this.artboard = artboard;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * First before any other item; equal to another music item.
     */
    @Override
    public int compareTo(NotificationBase o) {
        // Returning -1 for any non-music item sorts this row first; two music items compare as 0,
        // so a stable sort keeps their order.
        return o instanceof MusicNotification ? 0 : -1;
    }
}
