package app.detect.preview;

/**
 * The live preview's current settings.
 */
public class PreviewSettings {

    /**
     * 0: the stream goes through the local proxy.
     */
    public static int previewMode = 0;
}
