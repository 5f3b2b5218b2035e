/*
 * Connects to a camera with a listener that is told of socket stops by reason code, then starts.
 */
package app.detect;

import com.dalterex.app.core.modules.camera.model.Device;

public interface DetectorCallbackInterface {
    boolean connect(Device mCamera, SocketListener l);

    interface SocketListener {
        void socketStopped(int reason);
    }

    void start();
}
