// Stand-in for the iCatch SDK (com.icatchtek), not the real thing: plain Java with only the members the app calls,
// backed by an in-memory camera (com.icatchtek.standin.SimulatedCamera).
package com.icatchtek.pancam.customer;

import com.icatchtek.pancam.customer.type.ICatchGLEvent;

public interface ICatchIPancamListener {
    void eventNotify(ICatchGLEvent event);
}
