// Stand-in for the iCatch SDK (com.icatchtek), not the real thing: plain Java with only the members the app calls,
// backed by an in-memory camera (com.icatchtek.standin.SimulatedCamera).
package com.icatchtek.pancam.customer.exception;

/** The stream format cannot be rendered by the pancam player. */
public class IchGLFormatNotSupportedException extends Exception {
    public IchGLFormatNotSupportedException(String message) {
        super(message);
    }
}
