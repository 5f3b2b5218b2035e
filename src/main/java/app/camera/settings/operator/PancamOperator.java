/*
 * Adds and removes pancam event listeners on the session's control object, keyed by event id. Each
 * call fetches the control object again from the session.
 */
package app.camera.settings.operator;

import com.icatchtek.pancam.customer.ICatchIPancamListener;
import com.icatchtek.pancam.customer.ICatchPancamSession;

/** Pancam session events (ids 67, 69, 71, 72, 97 for playback), registered per event id. */
public class PancamOperator {
    public ICatchPancamSession session;

    public PancamOperator(ICatchPancamSession session) {
        this.session = session;
    }

    public boolean addListener(int eventId, ICatchIPancamListener listener) {
        return session.getControl().addEventListener(eventId, listener);
    }

    /**
     * Removal must use the same event id and the same listener instance that were given to
     * addListener.
     */
    public boolean removeListener(int eventId, ICatchIPancamListener listener) {
        return session.getControl().removeEventListener(eventId, listener);
    }
}
