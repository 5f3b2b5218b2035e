/*
 * String helpers that split paths on both '/' and '\', so camera paths and backslash paths give
 * the same segments. The extension and type tests are built on getFileName. The file helpers wrap
 * java.io.File with checks for null and empty paths.
 */
package app.base.util;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * Helpers for URLs, remote paths and local files.
 */
public class UrlUtils {
    /**
     * All lower case, because hasExtension compares against the lower-cased result of
     * getExtension.
     */
    public static final String[] VIDEO_EXTENSIONS = {"mp4", "mov", "avi", "ts", "mkv", "3gp", "h264", "264", "asf", "wmv", "flv", "m4v"};
    public static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "bmp", "gif", "webp"};

    /** Characters kept as they are by encode(): unreserved and reserved URL characters and '%'. */
    public static final String KEEP_CHARS = "-._~:/?#[]@!$&'()*+,;=%";

    /** The last path segment: the text after the last '/' or '\'. Null gives "". */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        // With no separator the index is -1, so the whole string is returned; a trailing '/' gives
        // "".
        return path.substring(slash + 1);
    }

    /** The last path segment without its extension, e.g. "/a/b/F001_S.MP4" gives "F001_S". */
    public static String getBaseName(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // A leading dot counts as the extension's dot, so ".bashrc" gives "".
        return dot >= 0 ? name.substring(0, dot) : name;
    }

    public static String getFileNameNoExt(String path) {
        return getBaseName(path);
    }

    /** The path without the extension of its last segment, e.g. "/a/b.c/d.mov" gives "/a/b.c/d". */
    public static String removeExtension(String path) {
        if (path == null) {
            return null;
        }
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        int dot = path.lastIndexOf('.');
        // The dot must lie after the last separator: in "/a/b.c/d" the dot is at 4 and the last
        // slash at 6, so the path comes back unchanged.
        return dot > slash ? path.substring(0, dot) : path;
    }

    /** The extension of the last segment in lower case, without the dot; "" when there is none. */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // Only the last dot counts, so "clip.tar.GZ" gives "gz".
        return dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
    }

    public static boolean isVideo(String path) {
        return hasExtension(path, VIDEO_EXTENSIONS);
    }

    public static boolean isImage(String path) {
        return hasExtension(path, IMAGE_EXTENSIONS);
    }

    public static boolean hasExtension(String path, String[] extensions) {
        String ext = getExtension(path);
        for (String e : extensions) {
            // Exact match: "F001.MP4" matches "mp4", but "x.mp4.bak" does not.
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Percent-encodes, as UTF-8, each character that may not stand in a URL as it is (spaces,
     * non-ASCII and the like). The URL's structure (":", "/", "?", "&", "=" ...) and existing "%"
     * escapes are kept. Null gives null.
     */
    public static String encode(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); ) {
            // Works by code point, so a character outside the BMP (a surrogate pair) is encoded as
            // one 4-byte UTF-8 sequence, not as two separate halves.
            int cp = url.codePointAt(i);
            int len = Character.charCount(cp);
            // Non-ASCII letters fail the cp < 128 test and are escaped: "a b/é" becomes
            // "a%20b/%C3%A9".
            if (cp < 128 && (Character.isLetterOrDigit(cp) || KEEP_CHARS.indexOf(cp) >= 0)) {
                sb.append((char) cp);
            } else {
                try {
                    for (byte b : url.substring(i, i + len).getBytes("UTF-8")) {
                        sb.append('%').append(String.format("%02X", b & 0xff));
                    }
                } catch (UnsupportedEncodingException e) {
                    // Java guarantees UTF-8, so in practice this branch, which copies the
                    // character as it is, is not reached.
                    sb.append(url, i, i + len);
                }
            }
            i += len;
        }
        return sb.toString();
    }

    /** The url trimmed, with '\' turned into '/'. Null gives "". */
    public static String formatUrl(String url) {
        if (url == null) {
            return "";
        }
        return url.trim().replace('\\', '/');
    }

    public static boolean isFileExist(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /** Creates the directory and its parents; true when it exists afterwards. */
    public static boolean mkdirs(String dir) {
        if (dir == null || dir.length() == 0) {
            return false;
        }
        File f = new File(dir);
        // An existing directory counts as success; an existing plain file of that name gives
        // false.
        return f.isDirectory() || f.mkdirs();
    }

    public static boolean createDir(String dir) {
        return mkdirs(dir);
    }

    /** True when the path is an existing directory this process can write to. */
    public static boolean isWritable(String dir) {
        if (dir == null || dir.length() == 0) {
            return false;
        }
        File f = new File(dir);
        return f.isDirectory() && f.canWrite();
    }

    /** Deletes the file; true when it is gone afterwards. */
    public static boolean deleteFile(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File f = new File(path);
        // A path that does not exist counts as deleted, so true means "gone", not "removed by this
        // call". A non-empty directory fails.
        return !f.exists() || f.delete();
    }
}
