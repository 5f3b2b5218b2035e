// Stand-in for the iCatch SDK (com.icatchtek), not the real thing: plain Java with only the members the app calls,
// backed by an in-memory camera (com.icatchtek.standin.SimulatedCamera).
package com.icatchtek.pancam.customer;

import com.icatchtek.pancam.customer.type.ICatchGLColor;
import com.icatchtek.pancam.customer.type.ICatchGLDisplayPPI;
import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;
import com.icatchtek.reliant.customer.exception.IchTransportException;
import com.icatchtek.reliant.customer.transport.ICatchINETTransport;
import com.icatchtek.reliant.customer.transport.ICatchITransport;

/** Rendering/streaming session ("pancam") on a prepared transport. */
public class ICatchPancamSession {
    private volatile boolean prepared;
    private final ICatchPancamControl control = new ICatchPancamControl();
    private final ICatchPancamVideoPlayback videoPlayback = new ICatchPancamVideoPlayback(control);

    public static ICatchPancamSession createSession() {
        return new ICatchPancamSession();
    }

    public boolean prepareSession(ICatchITransport transport, ICatchGLColor background, ICatchGLDisplayPPI ppi)
            throws IchTransportException {
        if (!(transport instanceof ICatchINETTransport) || ((ICatchINETTransport) transport).simulatedCamera() == null) {
            throw new IchTransportException("transport is not prepared");
        }
        prepared = true;
        videoPlayback.camera = ((ICatchINETTransport) transport).simulatedCamera();
        return true;
    }

    public boolean destroySession() throws IchInvalidSessionException {
        if (!prepared) {
            throw new IchInvalidSessionException("session is not prepared");
        }
        prepared = false;
        return true;
    }

    public ICatchPancamControl getControl() {
        return control;
    }

    public ICatchPancamVideoPlayback getVideoPlayback() {
        return videoPlayback;
    }
}
