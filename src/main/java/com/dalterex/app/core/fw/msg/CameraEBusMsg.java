/*
 * A plain holder pairing a camera event code with an optional payload; subscribers switch on msgId
 * and cast param to the type that code implies.
 */
package com.dalterex.app.core.fw.msg;

/**
 * A camera event posted on EventBus: msgId says what happened (for example 263426 device
 * disconnected, 589832 storage usable changed), param carries its value (a Device, Boolean,
 * Integer ...), or null.
 */
public class CameraEBusMsg {
    public int msgId;
    public Object param;

    public CameraEBusMsg(int msgId, Object param) {
        this.msgId = msgId;
        this.param = param;
    }
}
