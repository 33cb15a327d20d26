/*
 * Holds the values that one analysis of a media file produced, as a plain mutable bean with a
 * getter and setter per value. Nothing is checked or converted on the way in, so a value reads
 * back exactly as it was set. Fields never set keep Java defaults: 0 for the numbers, null for the
 * texts and false for hasAudio.
 */
package com.meldevex.mp3cutter.ringtonemaker.model;

/**
 * What ffmpeg reports about one media file (see unnamed.AnalyzeCallback). Numbers stay 0 and
 * texts null where ffmpeg printed nothing.
 */
public class MediaInfo {
    private String title;
    private String artist;
    private String album;
    private String genre;
    /**
     * Length in milliseconds; 0 also means no length was reported, so a caller dividing by it must
     * test for 0 first.
     */
    private long durationMs;
    // kb/s
    private int bitrate;
    // Hz
    private int sampleRate;
    /**
     * Count of audio channels, for example 1 or 2; 0 when none was reported.
     */
    private int channels;
    private String codec;
    /**
     * Defaults to false, so a file whose analysis never set it reads as having no audio.
     */
    private boolean hasAudio;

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

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    /**
     * Named hasAudio rather than isHasAudio; it pairs with setHasAudio.
     */
    public boolean hasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }
}
