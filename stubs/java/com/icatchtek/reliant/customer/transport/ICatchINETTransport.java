// Stand-in for the iCatch SDK (com.icatchtek), not the real thing: plain Java with only the members the app calls,
// backed by an in-memory camera (com.icatchtek.standin.SimulatedCamera).
package com.icatchtek.reliant.customer.transport;

import com.icatchtek.reliant.customer.exception.IchTransportException;
import com.icatchtek.standin.SimulatedCamera;

/**
 * Wi-Fi transport to the camera at an IP address. prepareTransport reaches the simulated camera
 * installed for that address (SimulatedCamera.install) and fails like an unreachable camera when
 * there is none or it is offline.
 */
public class ICatchINETTransport implements ICatchITransport {
    private final String ipAddress;
    private volatile SimulatedCamera camera;

    public ICatchINETTransport(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    @Override
    public void prepareTransport() throws IchTransportException {
        SimulatedCamera found = SimulatedCamera.get(ipAddress);
        if (found == null || !found.online) {
            throw new IchTransportException("no camera reachable at " + ipAddress);
        }
        camera = found;
    }

    @Override
    public void destroyTransport() throws IchTransportException {
        if (camera == null) {
            throw new IchTransportException("transport to " + ipAddress + " is not prepared");
        }
        camera = null;
    }

    /** Stand-in plumbing, not an SDK member: the camera while the transport is prepared, else null. */
    public SimulatedCamera simulatedCamera() {
        return camera;
    }
}
