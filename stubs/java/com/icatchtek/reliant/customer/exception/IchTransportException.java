// Stand-in for the iCatch SDK (com.icatchtek), not the real thing: plain Java with only the members the app calls,
// backed by an in-memory camera (com.icatchtek.standin.SimulatedCamera).
package com.icatchtek.reliant.customer.exception;

/** The transport to the camera could not be opened or is gone. */
public class IchTransportException extends Exception {
    public IchTransportException(String message) {
        super(message);
    }
}
