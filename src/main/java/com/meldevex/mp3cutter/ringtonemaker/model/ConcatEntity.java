/*
 * Carries one merge task between activities and SaveService as a Parcelable: the ordered inputs,
 * the output path, a queue id and the joining method. The inputs are written with writeList and
 * read back with readArrayList using the IOParameters class loader. The Parcel constructor must
 * read the fields in the same order writeToParcel writes them.
 */
package com.meldevex.mp3cutter.ringtonemaker.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A merge task: its inputs in order and the file they are joined into.
 */
public class ConcatEntity implements Parcelable {
    /**
     * Starts as an empty list rather than null, so getItems on a new entity returns a list.
     */
    private ArrayList<IOParameters> items = new ArrayList<>();
    private String outputPath;
    private String queueId;
    private boolean useConcatList;

    public ConcatEntity() {
    }

    @SuppressWarnings("unchecked")
    protected ConcatEntity(Parcel in) {
        // writeList records each element's class, so inputs parcelled as AudioParameters come back
        // as AudioParameters and not as plain IOParameters.
        items = in.readArrayList(IOParameters.class.getClassLoader());
        outputPath = in.readString();
        queueId = in.readString();
        useConcatList = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(items);
        dest.writeString(outputPath);
        dest.writeString(queueId);
        dest.writeInt(useConcatList ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConcatEntity> CREATOR = new Creator<ConcatEntity>() {
        @Override
        public ConcatEntity createFromParcel(Parcel in) {
            return new ConcatEntity(in);
        }

        @Override
        public ConcatEntity[] newArray(int size) {
            return new ConcatEntity[size];
        }
    };

    public ArrayList<IOParameters> getItems() {
        return items;
    }

    public void setItems(ArrayList<IOParameters> items) {
        // The list is kept as passed, not copied, so later changes to it show through the entity.
        this.items = items;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getQueueId() {
        return queueId;
    }

    public void setQueueId(String queueId) {
        this.queueId = queueId;
    }

    /**
     * True when all inputs share one format, so they are joined by stream copy through a list
     * file; false when they are re-encoded through a concat filter.
     */
    public boolean useConcatList() {
        return useConcatList;
    }

    public void setUseConcatList(boolean useConcatList) {
        this.useConcatList = useConcatList;
    }
}
