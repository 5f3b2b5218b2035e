/*
 * Stores the pancam session in a public field and has no behaviour of its own.
 */
package app.camera.settings.operator;

import com.icatchtek.pancam.customer.ICatchPancamSession;

/** Holds the pancam session for file playback; built with the clients, nothing calls it yet. */
public class PanoramaPlaybackOperator {
    public ICatchPancamSession session;

    public PanoramaPlaybackOperator(ICatchPancamSession session) {
        this.session = session;
    }
}
