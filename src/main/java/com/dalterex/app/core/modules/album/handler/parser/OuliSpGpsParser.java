/*
 * Builds a video's track from the text the camera keeps for it rather than from the video itself.
 * phraseHttpTxt downloads that text to a temporary ".http" file next to the track file and copies
 * only the lines GpsStatusInfo accepts as valid, trimmed. The track file is left only when at
 * least one line was copied. The temporary file is removed on every path. Both video-reading
 * methods answer false at once, so a caller trying parsers in turn only gets a track from the
 * text.
 */
package com.dalterex.app.core.modules.album.handler.parser;

import app.detect.NetworkConstants;
import app.kit.sdk.main.location.gps.model.GpsStatusInfo;

import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * The GPS track of an OULI camera's video (the mufuvideo flavour): the camera keeps it as text at
 * /GPSdata/<track name>; its lines that hold a fix become the track.
 */
public class OuliSpGpsParser implements IGpsParser {

    /** An OULI camera's video carries no GPS of its own: its track is the camera's text. */
    @Override
    public boolean phaserLocalFile(String sourcePath, String outPath, int n) {
        // Nothing is written at outPath.
        return false;
    }

    /**
     * Answers false without reading the URL, for the same reason as phaserLocalFile.
     */
    @Override
    public boolean phaserHttpFile(String url, String outPath) {
        return false;
    }

    /**
     * Fetches the camera's track text of the video and writes its valid points into the track
     * file (track.localUrl); true when at least one point was written.
     */
    @Override
    public boolean phraseHttpTxt(Device device, VTrack track) {
        // The download goes to a temporary name beside the track file, so a failed or partial
        // fetch never replaces an existing track directly.
        File txt = new File(track.localUrl + ".http");
        File out = new File(track.localUrl);
        int written = 0;
        try {
            // The camera path is the track-text path fragment joined with track.name, so the track
            // must already be named after its video.
            device.getTransportLayer(Device.FILE_TP).download(
                    NetworkConstants.VII_TRACK_TXT_PATH_FRAGMENT + track.name, txt, null, true);
            // A download that produced no regular file yields no track; the finally block still
            // runs and removes whatever is at the temporary path.
            if (!txt.isFile()) {
                return false;
            }
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(txt), StandardCharsets.UTF_8));
                 Writer w = new OutputStreamWriter(new FileOutputStream(out), StandardCharsets.UTF_8)) {
                String line;
                while ((line = in.readLine()) != null) {
                    // Lines that GpsStatusInfo does not accept as valid are dropped, so the count
                    // below only counts usable points.
                    if (new GpsStatusInfo(line).isValid()) {
                        w.write(line.trim());
                        w.write('\n');
                        written++;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, from the download, the read or the write, counts as no points, so the
            // partly written track file is removed below.
            written = 0;
        } finally {
            // Runs on every path, including the early return, so the temporary text never stays on
            // the phone.
            txt.delete();
        }
        // An empty or failed result leaves no track file, so a later exist() check does not find a
        // zero-point track.
        if (written == 0) {
            out.delete();
        }
        return written > 0;
    }
}
