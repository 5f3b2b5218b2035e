// Stand-in for the iCatch SDK (com.icatchtek), not the real thing: plain Java with only the members the app calls,
// backed by an in-memory camera (com.icatchtek.standin.SimulatedCamera).
package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.transport.ICatchINETTransport;
import com.icatchtek.reliant.customer.transport.ICatchITransport;
import com.icatchtek.reliant.customer.type.ICatchFile;
import com.icatchtek.standin.SimulatedCamera;

/** Helper calls that go over the transport without a session. */
public class ICatchCameraAssist {
    private final ICatchITransport transport;

    ICatchCameraAssist(ICatchITransport transport) {
        this.transport = transport;
    }

    /** 0 clears the protection (the file may be deleted), 1 sets it. */
    public boolean setFileProtection(ICatchFile file, int protection) {
        if (!(transport instanceof ICatchINETTransport)) {
            return false;
        }
        SimulatedCamera camera = ((ICatchINETTransport) transport).simulatedCamera();
        if (camera == null || !camera.online || !camera.exists(file)) {
            return false;
        }
        camera.setProtection(file, protection);
        return true;
    }
}
