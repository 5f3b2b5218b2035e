package app.kit.base.net.message;

import java.util.Map;

/**
 * A camera reply of key/value pairs (the HiSilicon CGI family).
 */
public class MapCmdMessage extends ApiEvent {

    /** The reply's pairs, in the order received; null when the camera gave no reply. */
    public Map<String, String> values;
}
