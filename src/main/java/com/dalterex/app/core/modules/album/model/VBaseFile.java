/*
 * Holds a phone file's path and kind. LocalResService builds these from downloads and saves, and
 * stores them in its local_file table; VVideo adds length and size.
 */
package com.dalterex.app.core.modules.album.model;

import java.io.Serializable;

/**
 * A media file on the phone (a downloaded or saved video or photo).
 */
public class VBaseFile implements Serializable {
    /** Size of the thumbnails made of photos, px. */
    public static final int THUMB_WIDTH = 320;
    /**
     * Paired with THUMB_WIDTH as 320 by 180 px.
     */
    public static final int THUMB_HEIGHT = 180;

    /** The file's path on the phone. */
    public String localUrl;
    /** 1 photo, 2 video. */
    public int mediaType;

    public String getLocalUrl() {
        return localUrl;
    }

    public int getMediaType() {
        return mediaType;
    }
}
