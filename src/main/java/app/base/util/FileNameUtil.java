/*
 * Derives a local file name from a URL: a hash of the full address, plus its extension when that
 * extension fits the pattern.
 */
package app.base.util;

import java.security.MessageDigest;

public class FileNameUtil {
    /**
     * A file name for a URL that is safe on any file system: the MD5 of the whole URL in hex,
     * followed by the extension of its last path segment when that is 1 to 5 letters or digits.
     * The same URL always gives the same name.
     */
    public static String fromUrl(String url) {
        String value = url == null ? "" : url;
        StringBuilder sb = new StringBuilder();
        try {
            // The hash covers the whole URL, query included, so two URLs that differ only in the
            // query get different names.
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
        } catch (Exception e) {
            // Used when MD5 or UTF-8 is unavailable: the hex of String.hashCode, at most 8 digits.
            sb.append(Integer.toHexString(value.hashCode()));
        }
        String path = value;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String name = UrlUtils.getFileName(path);
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String ext = name.substring(dot + 1);
            if (ext.matches("[A-Za-z0-9]{1,5}")) {
                sb.append('.').append(ext);
            }
        }
        return sb.toString();
    }
}
