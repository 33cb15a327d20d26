/*
 * Describes turning one input into one output: the two paths, format strings, and a time range
 * within the file. AudioParameters extends it, and ConcatEntity holds a list of it. startMs to
 * endMs selects part of durationMs, and both getTrimmedDuration and isTrimmed read that range.
 * Fields are parcelled in declaration order, and subclasses append theirs after, so the Parcel
 * constructor must read in that same order.
 */
package com.meldevex.mp3cutter.ringtonemaker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One input file and the output made from it. Times are in milliseconds.
 */
public class IOParameters implements Parcelable {
    private String path;
    private String outputPath;
    private String queueId;
    private String formatName;
    private String bitrate;
    private String sampleRate;
    private long durationMs;
    private long startMs;
    /**
     * An endMs of 0 is read by isTrimmed as no end set, not as an empty selection.
     */
    private long endMs;
    private boolean hasAudio;

    public IOParameters() {
    }

    /**
     * Protected so a subclass's Parcel constructor can read these fields first, then its own.
     */
    protected IOParameters(Parcel in) {
        path = in.readString();
        outputPath = in.readString();
        queueId = in.readString();
        formatName = in.readString();
        bitrate = in.readString();
        sampleRate = in.readString();
        durationMs = in.readLong();
        startMs = in.readLong();
        endMs = in.readLong();
        hasAudio = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(outputPath);
        dest.writeString(queueId);
        dest.writeString(formatName);
        dest.writeString(bitrate);
        dest.writeString(sampleRate);
        dest.writeLong(durationMs);
        dest.writeLong(startMs);
        dest.writeLong(endMs);
        dest.writeInt(hasAudio ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IOParameters> CREATOR = new Creator<IOParameters>() {
        @Override
        public IOParameters createFromParcel(Parcel in) {
            return new IOParameters(in);
        }

        @Override
        public IOParameters[] newArray(int size) {
            return new IOParameters[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * The output's file name, which tells queued tasks apart.
     */
    public String getQueueId() {
        return queueId;
    }

    public void setQueueId(String queueId) {
        this.queueId = queueId;
    }

    /**
     * The extension the output is written with, e.g. "mp3".
     */
    public String getFormatName() {
        return formatName;
    }

    public void setFormatName(String formatName) {
        this.formatName = formatName;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public String getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(String sampleRate) {
        this.sampleRate = sampleRate;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public long getStartMs() {
        return startMs;
    }

    public void setStartMs(long startMs) {
        this.startMs = startMs;
    }

    public long getEndMs() {
        return endMs;
    }

    public void setEndMs(long endMs) {
        this.endMs = endMs;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    /**
     * Length of the selection, end minus start.
     */
    public long getTrimmedDuration() {
        // Plain subtraction with no ordering check: start 5000 and end 12000 give 7000, and a
        // range never set gives 0.
        return endMs - startMs;
    }

    /**
     * True when the selection is narrower than the whole file.
     */
    public boolean isTrimmed() {
        // With durationMs 60000: start 0 and end 60000 give false, and start 0 and end 45000 give
        // true. Start 0 and end 0 give false, since 0 counts as an unset end. Start 1000 gives
        // true whatever the end.
        return startMs > 0 || (endMs > 0 && endMs < durationMs);
    }
}
