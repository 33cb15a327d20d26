/*
 * Adds file details, tags, a volume and codec flags to IOParameters, and decides whether an output
 * can be made by copying streams. isCopyable combines fastSeeking with isCustomEncoding, which
 * here depends on volume alone. isSameFormat compares the input and output extensions. The
 * superclass fields go into the parcel first, then these in declaration order. The Parcel
 * constructor must read them in exactly the order writeToParcel writes them, or every later field
 * is misread.
 */
package com.meldevex.mp3cutter.ringtonemaker.model;

import android.os.Parcel;
import android.text.TextUtils;

import java.io.File;

import unnamed.FileNameUtils;
import unnamed.TimeFormatter;

/**
 * An audio file with its tags and the encoding options chosen for its output. Bitrate and sample
 * rate are kept with their units, e.g. "128kbps" and "44100Hz".
 */
public class AudioParameters extends IOParameters {
    private String name;
    private String extension;
    private long size;
    private long lastModified;
    /**
     * Two channels, volume 1 and fastSeeking true hold until setFileInfo or a setter changes them;
     * volume 1 means the level is left unchanged.
     */
    private int channels = 2;
    private float volume = 1f;
    private String title;
    private String artist;
    private String album;
    private String genre;
    private String formatInfo;
    private String encoder;
    private String coverPath;
    private boolean aac;
    private boolean fastSeeking = true;

    public AudioParameters() {
    }

    protected AudioParameters(Parcel in) {
        // super(in) must come first because writeToParcel writes the IOParameters fields before
        // these.
        super(in);
        name = in.readString();
        extension = in.readString();
        size = in.readLong();
        lastModified = in.readLong();
        channels = in.readInt();
        volume = in.readFloat();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        genre = in.readString();
        formatInfo = in.readString();
        encoder = in.readString();
        coverPath = in.readString();
        // Booleans travel as ints, 1 or 0, and any non-zero value reads back as true.
        aac = in.readInt() != 0;
        fastSeeking = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(extension);
        dest.writeLong(size);
        dest.writeLong(lastModified);
        dest.writeInt(channels);
        dest.writeFloat(volume);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(genre);
        dest.writeString(formatInfo);
        dest.writeString(encoder);
        dest.writeString(coverPath);
        dest.writeInt(aac ? 1 : 0);
        dest.writeInt(fastSeeking ? 1 : 0);
    }

    public static final Creator<AudioParameters> CREATOR = new Creator<AudioParameters>() {
        @Override
        public AudioParameters createFromParcel(Parcel in) {
            return new AudioParameters(in);
        }

        @Override
        public AudioParameters[] newArray(int size) {
            return new AudioParameters[size];
        }
    };

    /**
     * Sets only what is read from the file itself. Tags, volume, channels, cover path, encoder and
     * lastModified keep their current values.
     */
    public void setFileInfo(String path, String name, String extension, String bitrate, String sampleRate,
                            long durationMs, long size, boolean hasAudio, boolean fastSeeking) {
        setPath(path);
        this.name = name;
        this.extension = extension;
        setBitrate(bitrate);
        setSampleRate(sampleRate);
        setDurationMs(durationMs);
        this.size = size;
        setHasAudio(hasAudio);
        this.fastSeeking = fastSeeking;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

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

    /**
     * A label such as "mp3 (mp3)": the extension and the codec.
     */
    public String getFormatInfo() {
        return formatInfo;
    }

    public void setFormatInfo(String formatInfo) {
        this.formatInfo = formatInfo;
    }

    public void setEncoder(String encoder) {
        this.encoder = encoder;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public boolean isAac() {
        return aac;
    }

    public void setAac(boolean aac) {
        this.aac = aac;
    }

    public String getDurationText() {
        // Formats the whole file's length, not the trimmed selection.
        return TimeFormatter.formatDuration(getDurationMs());
    }

    /**
     * The output keeps the input's extension.
     */
    public boolean isSameFormat() {
        // Extensions are compared ignoring case, so in.MP3 written as out.mp3 counts as the same
        // format.
        String input = FileNameUtils.getExtension(getPath(), "");
        String output = FileNameUtils.getExtension(getOutputPath(), "");
        return input.equalsIgnoreCase(output);
    }

    /**
     * The volume is the only encoding option the cutter lets the user change; the channels, rate
     * and bitrate are the file's own.
     */
    public boolean isCustomEncoding() {
        // Exact float comparison: a volume of exactly 1f is no custom encoding, while 1.01f or
        // 0.5f is.
        return volume != 1f;
    }

    /**
     * Streams can be copied when nothing has to be re-encoded and the format seeks to any time.
     */
    public boolean isCopyable() {
        // With fastSeeking true and volume 1 the streams are copyable. A volume of 0.8 makes it
        // false, and fastSeeking false always does.
        return fastSeeking && !isCustomEncoding();
    }

    public boolean hasMetadata() {
        // Any one non-empty tag is enough; TextUtils.isEmpty treats null and an empty string
        // alike.
        return !TextUtils.isEmpty(title) || !TextUtils.isEmpty(artist)
                || !TextUtils.isEmpty(album) || !TextUtils.isEmpty(genre);
    }

    public boolean hasCover() {
        // Needs a non-empty path and a file that exists at the time of the call, so a deleted
        // cover counts as none.
        return !TextUtils.isEmpty(coverPath) && new File(coverPath).exists();
    }
}
