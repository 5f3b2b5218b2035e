package app.kit.base.cam.net;

/**
 * Ports of the camera's network services.
 */
public class NetConstants {
    /** The port of the camera's HTTP server, which serves its files. */
    public static final int HTTP_PORT = 80;
}
