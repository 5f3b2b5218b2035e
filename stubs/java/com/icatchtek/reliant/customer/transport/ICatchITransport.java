// Stand-in for the iCatch SDK (com.icatchtek), not the real thing: plain Java with only the members the app calls,
// backed by an in-memory camera (com.icatchtek.standin.SimulatedCamera).
package com.icatchtek.reliant.customer.transport;

import com.icatchtek.reliant.customer.exception.IchTransportException;

/** A link to one camera; sessions are prepared on a prepared transport. */
public interface ICatchITransport {
    void prepareTransport() throws IchTransportException;

    void destroyTransport() throws IchTransportException;
}
