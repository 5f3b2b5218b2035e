/*
 * Plain holder of the stream formats, sizes and frame rates, with the front and rear streams kept
 * in separate fields and no logic of its own.
 */
package com.dalterex.app.core.modules.camera.model;

/** The media format and video size of the camera's front and rear streams. */
public class DeviceCapacity {
    public int mediaFormat;
    public int videoWidth;
    public int videoHeight;
    public int videoFps;
    public int mediaRearFormat;
    public int videoRearWidth;
    public int videoRearHeight;
    public int videoRearFps;
}
