/*
 * Holds a camera model's brand, model name and logo path, and turns that path into a File only
 * when the file is actually on the phone.
 */
package com.dalterex.app.core.modules.camera.model;

import java.io.File;

/**
 * Brand data of a camera model fetched for the app (saved by the DeviceCloud DAO): the brand
 * logo, kept as a local file.
 */
public class DeviceCloud {
    /** The devUuid of the device it belongs to. */
    public String uuid;
    public String brand;
    public String model;
    /** The logo file on the phone, or null. */
    public String logoPath;

    /** The logo file when it is on the phone, else null. */
    public File getLocalLogo() {
        if (logoPath == null || logoPath.isEmpty()) {
            return null;
        }
        File f = new File(logoPath);
        // Existence is checked on every call, so a logo deleted after it was saved gives null
        // rather than a stale File.
        return f.exists() ? f : null;
    }
}
