/*
 * A plain holder pairing an album event code with an optional payload; subscribers switch on msgId
 * and cast param to the type that code implies.
 */
package com.dalterex.app.core.fw.msg;

/**
 * An album event posted on EventBus: msgId says what happened (for example 197635 thumbnail
 * ready, 198915 file deleted on the camera), param carries its value (a RemoteFile, a name ...),
 * or null.
 */
public class AlbumEBusMsg {
    public int msgId;
    public Object param;

    public AlbumEBusMsg(int msgId, Object param) {
        this.msgId = msgId;
        this.param = param;
    }
}
