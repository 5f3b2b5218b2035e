/*
 * Each constant carries the wildcard MIME type for its kind of media, read through the public
 * mimeType field.
 */
package app.kit.client.ui.dialog;

/**
 * What a share sends: a photo or a video.
 */
public enum ShareType {
    SHARE_TYPE_IMG("image/*"),
    SHARE_TYPE_VIDEO("video/*");

    /** The MIME type the receiving apps are asked for. */
    public final String mimeType;

    ShareType(String mimeType) {
        this.mimeType = mimeType;
    }
}
