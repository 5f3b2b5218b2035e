// Stand-in for the iCatch SDK (com.icatchtek), not the real thing: plain Java with only the members the app calls,
// backed by an in-memory camera (com.icatchtek.standin.SimulatedCamera).
package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;
import com.icatchtek.reliant.customer.exception.IchTransportException;
import com.icatchtek.reliant.customer.transport.ICatchINETTransport;
import com.icatchtek.reliant.customer.transport.ICatchITransport;
import com.icatchtek.standin.SimulatedCamera;

/**
 * Control session with the camera over a prepared transport. The clients it hands out work only
 * while the session is prepared, the transport is up and the camera is online.
 */
public class ICatchCameraSession {
    private volatile ICatchINETTransport transport;
    private volatile boolean prepared;

    public static ICatchCameraSession createSession() {
        return new ICatchCameraSession();
    }

    public boolean prepareSession(ICatchITransport transport, boolean enablePTPIP) throws IchTransportException {
        if (!(transport instanceof ICatchINETTransport) || ((ICatchINETTransport) transport).simulatedCamera() == null) {
            throw new IchTransportException("transport is not prepared");
        }
        this.transport = (ICatchINETTransport) transport;
        this.prepared = true;
        return true;
    }

    public boolean destroySession() throws IchInvalidSessionException {
        if (!prepared) {
            throw new IchInvalidSessionException("session is not prepared");
        }
        prepared = false;
        return true;
    }

    /** The assist client works on the transport alone, without a session. */
    public static ICatchCameraAssist getCameraAssist(ICatchITransport transport) {
        return new ICatchCameraAssist(transport);
    }

    public ICatchCameraControl getControlClient() throws IchInvalidSessionException {
        check();
        return new ICatchCameraControl(this);
    }

    public ICatchCameraInfo getInfoClient() throws IchInvalidSessionException {
        check();
        return new ICatchCameraInfo();
    }

    public ICatchCameraProperty getPropertyClient() throws IchInvalidSessionException {
        check();
        return new ICatchCameraProperty(this);
    }

    public ICatchCameraState getStateClient() throws IchInvalidSessionException {
        check();
        return new ICatchCameraState(this);
    }

    public ICatchCameraPlayback getPlaybackClient() throws IchInvalidSessionException {
        check();
        return new ICatchCameraPlayback(this);
    }

    private void check() throws IchInvalidSessionException {
        if (!prepared) {
            throw new IchInvalidSessionException("session is not prepared");
        }
    }

    /** The camera while the session can reach it, else null. */
    SimulatedCamera camera() {
        ICatchINETTransport t = transport;
        if (!prepared || t == null) {
            return null;
        }
        SimulatedCamera camera = t.simulatedCamera();
        return (camera != null && camera.online) ? camera : null;
    }
}
