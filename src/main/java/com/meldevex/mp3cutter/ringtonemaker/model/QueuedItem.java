/*
 * Immutable record of one queued task: its type number, the path its result is written to and the
 * id of its queue entry, all fixed at construction.
 */
package com.meldevex.mp3cutter.ringtonemaker.model;

/**
 * A task waiting in SaveService's queue. Type 1 is an audio task, 3 a merge.
 */
public class QueuedItem {
    private final int type;
    private final String outputPath;
    private final String queueId;

    public QueuedItem(int type, String outputPath, String queueId) {
        this.type = type;
        this.outputPath = outputPath;
        this.queueId = queueId;
    }

    public int getType() {
        return type;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public String getQueueId() {
        return queueId;
    }
}
