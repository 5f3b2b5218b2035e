// Stand-in for the iCatch SDK (com.icatchtek), not the real thing: plain Java with only the members the app calls,
// backed by an in-memory camera (com.icatchtek.standin.SimulatedCamera).
package com.icatchtek.pancam.customer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Event listener registry of a pancam session, per event id. */
public class ICatchPancamControl {
    private final Map<Integer, List<ICatchIPancamListener>> listeners = new HashMap<Integer, List<ICatchIPancamListener>>();

    ICatchPancamControl() {
    }

    public synchronized boolean addEventListener(int eventId, ICatchIPancamListener listener) {
        List<ICatchIPancamListener> list = listeners.get(eventId);
        if (list == null) {
            list = new ArrayList<ICatchIPancamListener>();
            listeners.put(eventId, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
        return true;
    }

    /** Stand-in plumbing, not an SDK member: delivers an event to the listeners of its id. */
    void dispatch(com.icatchtek.pancam.customer.type.ICatchGLEvent event) {
        List<ICatchIPancamListener> list;
        synchronized (this) {
            List<ICatchIPancamListener> l = listeners.get(event.getEventID());
            if (l == null) {
                return;
            }
            list = new ArrayList<ICatchIPancamListener>(l);
        }
        for (ICatchIPancamListener listener : list) {
            listener.eventNotify(event);
        }
    }

    public synchronized boolean removeEventListener(int eventId, ICatchIPancamListener listener) {
        List<ICatchIPancamListener> list = listeners.get(eventId);
        return list != null && list.remove(listener);
    }
}
