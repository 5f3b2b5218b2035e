// Stand-in for the iCatch SDK (com.icatchtek), not the real thing: plain Java with only the members the app calls,
// backed by an in-memory camera (com.icatchtek.standin.SimulatedCamera).
package com.icatchtek.pancam.customer.type;

/**
 * An event from the pancam session. Ids the app listens to: 67 position (double1 = seconds),
 * 69 playback ended, 71 buffering (long1 = percent), 72 stream state (long1: 1 buffering,
 * 2 first frame), 97 renderer gone.
 */
public class ICatchGLEvent {
    private final int eventID;
    private final long longValue1;
    private final double doubleValue1;

    public ICatchGLEvent(int eventID, long longValue1, double doubleValue1) {
        this.eventID = eventID;
        this.longValue1 = longValue1;
        this.doubleValue1 = doubleValue1;
    }

    public int getEventID() {
        return eventID;
    }

    public long getLongValue1() {
        return longValue1;
    }

    public double getDoubleValue1() {
        return doubleValue1;
    }
}
