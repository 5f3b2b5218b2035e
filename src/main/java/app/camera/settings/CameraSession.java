/*
 * Holds the iCatch SDK control session. connect builds a new session and prepares it on a
 * transport; destroy ends the held one. Both report results as booleans rather than exceptions.
 */
package app.camera.settings;

import com.icatchtek.control.customer.ICatchCameraSession;
import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;
import com.icatchtek.reliant.customer.exception.IchTransportException;
import com.icatchtek.reliant.customer.transport.ICatchITransport;

/**
 * Wrapper on the SDK's camera control session: connect creates and prepares a new session, destroy
 * ends it.
 */
public class CameraSession {
    public ICatchCameraSession cameraSession;

    /** False when the SDK cannot prepare the session on this transport. */
    public boolean connect(ICatchITransport transport, boolean enablePTPIP) {
        // Each call replaces the held session with a newly created one before preparing it.
        cameraSession = ICatchCameraSession.createSession();
        try {
            return cameraSession.prepareSession(transport, enablePTPIP);
        } catch (IchTransportException e) {
            return false;
        }
    }

    public ICatchCameraSession getCameraSession() {
        return cameraSession;
    }

    public boolean destroy() {
        // Before any connect there is no session, so destroy returns false.
        if (cameraSession == null) {
            return false;
        }
        try {
            return cameraSession.destroySession();
        } catch (IchInvalidSessionException e) {
            return false;
        }
    }
}
