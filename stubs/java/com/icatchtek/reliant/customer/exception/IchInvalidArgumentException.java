// Stand-in for the iCatch SDK (com.icatchtek), not the real thing: plain Java with only the members the app calls,
// backed by an in-memory camera (com.icatchtek.standin.SimulatedCamera).
package com.icatchtek.reliant.customer.exception;

/** An argument the SDK could not use. */
public class IchInvalidArgumentException extends Exception {
    public IchInvalidArgumentException(String message) {
        super(message);
    }
}
