/*
 * Carries a batch of work between components as a Parcelable. The lists start null and are filled
 * through the setters; append is fixed at construction.
 */
package com.meldevex.mp3cutter.ringtonemaker.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Work handed to SaveService: with append the lists are queued, without it they are dropped from
 * the queue.
 */
public class ServiceEvent implements Parcelable {
    private final boolean append;
    private ArrayList<AudioParameters> audioList;
    private ArrayList<ConcatEntity> concatList;

    public ServiceEvent(boolean append) {
        this.append = append;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: append as an int, then the
     * audio list, then the concat list. Changing one side without the other corrupts every later
     * read.
     */
    protected ServiceEvent(Parcel in) {
        append = in.readInt() != 0;
        audioList = in.createTypedArrayList(AudioParameters.CREATOR);
        concatList = in.createTypedArrayList(ConcatEntity.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(append ? 1 : 0);
        // A null list is written as a null marker and comes back null from createTypedArrayList,
        // so an unset list stays unset after the trip.
        dest.writeTypedList(audioList);
        dest.writeTypedList(concatList);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<ServiceEvent> CREATOR = new Creator<ServiceEvent>() {
        @Override
        public ServiceEvent createFromParcel(Parcel in) {
            return new ServiceEvent(in);
        }

        @Override
        public ServiceEvent[] newArray(int size) {
            return new ServiceEvent[size];
        }
    };

    public boolean isAppend() {
        return append;
    }

    public ArrayList<AudioParameters> getAudioList() {
        return audioList;
    }

    public void setAudioList(ArrayList<AudioParameters> audioList) {
        this.audioList = audioList;
    }

    public ArrayList<ConcatEntity> getConcatList() {
        return concatList;
    }

    public void setConcatList(ArrayList<ConcatEntity> concatList) {
        this.concatList = concatList;
    }
}
