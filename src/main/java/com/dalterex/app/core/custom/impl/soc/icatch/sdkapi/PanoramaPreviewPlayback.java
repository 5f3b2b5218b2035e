/*
 * A plain holder of one ICatchPancamSession reference, kept in a public, mutable field.
 */
package com.dalterex.app.core.custom.impl.soc.icatch.sdkapi;

import com.icatchtek.pancam.customer.ICatchPancamSession;

/** Holds the pancam session for live preview; built with the clients, nothing else reads it. */
public class PanoramaPreviewPlayback {
    public ICatchPancamSession session;

    public PanoramaPreviewPlayback(ICatchPancamSession session) {
        this.session = session;
    }
}
