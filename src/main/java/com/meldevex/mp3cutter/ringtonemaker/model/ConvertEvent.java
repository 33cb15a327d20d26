/*
 * Holds one status report about a SaveService task: the status, the file, progress, the number
 * still waiting, a processed time and a message. The two-argument constructor sets only status and
 * file. Every other field stays at zero, null or false until its setter runs.
 */
package com.meldevex.mp3cutter.ringtonemaker.model;

import java.io.File;

/**
 * What SaveService posts about the task it runs. Status 0 is progress, 1 error and 2 done.
 * SaveService writes audio only, so every event is about an audio file.
 */
public class ConvertEvent {
    private File file;
    private int status;
    private int pendingCount;
    private long processedTime;
    private float progress;
    private String message;
    private boolean deleteLogFile;

    public ConvertEvent() {
    }

    /**
     * pendingCount and progress stay 0 here, so an event built this way reports no other queued
     * task until setPendingCount is called.
     */
    public ConvertEvent(int status, File file) {
        this.status = status;
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Tasks still queued besides this one.
     */
    public int getPendingCount() {
        return pendingCount;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public long getProcessedTime() {
        return processedTime;
    }

    public void setProcessedTime(long processedTime) {
        this.processedTime = processedTime;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDeleteLogFile(boolean deleteLogFile) {
        this.deleteLogFile = deleteLogFile;
    }

    public boolean isAudio() {
        return true;
    }
}
