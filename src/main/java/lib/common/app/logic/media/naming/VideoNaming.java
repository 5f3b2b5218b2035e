/*
 * Derives new video paths from a source path by putting the duration before the extension.
 */
package lib.common.app.logic.media.naming;

import app.base.util.UrlUtils;

/**
 * Names of the videos the app makes from a video on the phone.
 */
public class VideoNaming {

    /**
     * The path of a video made from the one at path, whose length is durationSec: beside it, its
     * name followed by the length, e.g. /a/CLIP.TS of 60 s gives /a/CLIP_60s.TS.
     */
    public static String buildName(String path, long durationSec) {
        String ext = UrlUtils.getExtension(path);
        // An empty extension adds no trailing dot; the part before the suffix is whatever
        // removeExtension returns.
        return UrlUtils.removeExtension(path) + "_" + durationSec + "s" + (ext.isEmpty() ? "" : "." + ext);
    }
}
