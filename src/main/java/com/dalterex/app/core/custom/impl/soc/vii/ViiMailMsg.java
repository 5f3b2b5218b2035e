/*
 * Maps the msgid text of a pushed line to a constant by its exact wire name.
 */
package com.dalterex.app.core.custom.impl.soc.vii;

/**
 * The messages a JSON "app" camera pushes on its mail socket: one JSON object a line,
 * {"msgid":"&lt;wire name&gt;","info":{...}}.
 */
public enum ViiMailMsg {
    REC_STATUS("rec"),
    MIC_STATUS("mic"),
    BATTERY_STATUS("battery"),
    SDCARD_STATUS("sd"),
    FILE_DEL("file_del");

    public final String wireName;

    ViiMailMsg(String wireName) {
        this.wireName = wireName;
    }

    /**
     * The message of this wire name, null for one the app does not know.
     */
    public static ViiMailMsg of(String wireName) {
        // A linear scan with exact, case-sensitive comparison; an empty or null name matches
        // nothing.
        for (ViiMailMsg msg : values()) {
            if (msg.wireName.equals(wireName)) {
                return msg;
            }
        }
        return null;
    }
}
