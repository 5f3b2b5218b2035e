package com.dalterex.app.core.modules.album.handler.parser;

import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * A reader of the GPS data one kind of camera puts in its videos. Each writes the gps text (one
 * fix per line) to the given path and answers whether it found enough fixes.
 */
public interface IGpsParser {

    /** The video at sourcePath on the phone; the third argument is the parser's own hint. */
    boolean phaserLocalFile(String sourcePath, String outPath, int n);

    /** The video at an HTTP URL (the camera), read by ranges. */
    boolean phaserHttpFile(String url, String outPath);

    /** The track text the camera keeps of the video, written to track.localUrl. */
    boolean phraseHttpTxt(Device device, VTrack track);
}
