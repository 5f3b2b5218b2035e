/*
 * All three methods answer false without touching their arguments, so a caller trying parsers in
 * turn never gets a track file from this one and moves on.
 */
package com.dalterex.app.core.modules.album.handler.parser;

import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * The Vii (eeasytech JSON "app" API) cameras. Nothing in the app reads GPS out of their videos:
 * their tracks are text files the camera keeps beside the video (/GPSdata/<name>.txt, fetched by
 * the router's downloadTrack). So this parser finds nothing and the handler goes on to the next.
 */
public class ViiSocGpsParser implements IGpsParser {

    /**
     * Answers false without opening sourcePath.
     */
    @Override
    public boolean phaserLocalFile(String sourcePath, String outPath, int n) {
        return false;
    }

    /**
     * Answers false without requesting the URL.
     */
    @Override
    public boolean phaserHttpFile(String url, String outPath) {
        return false;
    }

    /**
     * No file is written at track.localUrl, so any existing file there is left as it was.
     */
    @Override
    public boolean phraseHttpTxt(Device device, VTrack track) {
        return false;
    }
}
