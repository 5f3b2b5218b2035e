/*
 * A phone video record. The constructor marks mediaType 2, and LocalResService fills duration and
 * size from a download, the MP4 header or its table.
 */
package com.dalterex.app.core.modules.album.model;

/**
 * A video on the phone.
 */
public class VVideo extends VBaseFile {
    /** Length, s. */
    public int duration;
    /** Size, bytes. */
    public long fileSize;

    public VVideo() {
        // 2 marks a video in the local_file table's media_type column.
        mediaType = 2;
    }

    public int getDuration() {
        return duration;
    }

    public long getFileSize() {
        return fileSize;
    }
}
