// Stand-in for the iCatch SDK (com.icatchtek), not the real thing: plain Java with only the members the app calls,
// backed by an in-memory camera (com.icatchtek.standin.SimulatedCamera).
package com.icatchtek.reliant.customer.type;

/** A block of bytes read from the camera (a JPEG thumbnail or quick view). */
public class ICatchFrameBuffer {
    private final byte[] buffer;

    public ICatchFrameBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getFrameSize() {
        return buffer == null ? 0 : buffer.length;
    }
}
