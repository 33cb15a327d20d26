/*
 * Holds one contact's id, name, ringtone and photo for an indexed contact list. getName fulfils
 * Indexable, and getHint returns the ringtone name for display.
 */
package com.meldevex.mp3cutter.ringtonemaker.model;

import android.graphics.Bitmap;

import me.yokeyword.indexablerv.Indexable;

/**
 * A contact with its custom ringtone (null when it rings with the default) and its photo.
 */
public class ContactModel implements Indexable {
    private long id;
    private String name;
    private String ringtoneUri;
    private String ringtoneName;
    private long photoId;
    private Bitmap photo;

    public ContactModel(long id, String name, String ringtoneUri, String ringtoneName, long photoId,
                        Bitmap photo) {
        this.id = id;
        this.name = name;
        this.ringtoneUri = ringtoneUri;
        this.ringtoneName = ringtoneName;
        this.photoId = photoId;
        this.photo = photo;
    }

    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getRingtoneUri() {
        return ringtoneUri;
    }

    /**
     * The uri and name are set separately, so a caller that changes the ringtone has to set both
     * to keep them matching.
     */
    public void setRingtoneUri(String ringtoneUri) {
        this.ringtoneUri = ringtoneUri;
    }

    public void setRingtoneName(String ringtoneName) {
        this.ringtoneName = ringtoneName;
    }

    /**
     * The ringtone's name, shown under the contact's name.
     */
    public String getHint() {
        return ringtoneName;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    /**
     * The photo can be set after construction, so a contact may be built first and its image
     * filled in later.
     */
    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }
}
