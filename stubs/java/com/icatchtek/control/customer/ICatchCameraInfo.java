// Stand-in for the iCatch SDK (com.icatchtek), not the real thing: plain Java with only the members the app calls,
// backed by an in-memory camera (com.icatchtek.standin.SimulatedCamera).
package com.icatchtek.control.customer;

/** Camera information client (firmware, name); the app calls none of its members. */
public class ICatchCameraInfo {
    ICatchCameraInfo() {
    }
}
