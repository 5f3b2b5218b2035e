/*
 * Holds the live connection, storage, GPS, battery and file-deletion state of a device as fields
 * that parsers set, and turns the card state code into yes/no checks for callers.
 */
package com.dalterex.app.core.modules.camera.model;

/**
 * The live state of a connected device (Device.status), reset by Device.clearStatus().
 */
public class DeviceStatus {
    public boolean isConnected;
    /**
     * State of the TF (SD) card: 0 ok, 2 unplugged, 12 abnormal or needs formatting,
     * 13 formatting, 99 no card or unknown; a camera may also report its own non-zero codes.
     */
    public int sdcardState = 0;
    /** State of the built-in eMMC: 0 ok, 9 needs formatting, 13 formatting, 99 none or unknown. */
    public int emmcState = 0;
    /** GPS state as the camera reports it; -99 = none reported yet. */
    public int gpsStatus = -99;
    /** The work mode the camera reports (a string of its protocol). */
    public String workMode;
    /** Battery level, percent; 0 when the camera reports none. */
    public int batteryCapactiy;
    /** Whether the camera lets the app delete its files. */
    public boolean isCanDeleteFile = true;
    /** Battery state: 0 full, 1 medium, 2 low, 3 empty, 5 charging, 8 camera-specific; -1 unknown. */
    private int batteryStatus = -1;

    public void setBatteryCapactiy(int batteryCapactiy) {
        this.batteryCapactiy = batteryCapactiy;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    /** The card can record and store files. */
    public boolean isStorageCanWork() {
        // Starts out true, because sdcardState defaults to 0 before any state is reported.
        return sdcardState == 0;
    }

    /**
     * Same test as isStorageCanWork: only state 0 counts, and emmcState is never looked at by any
     * of these checks.
     */
    public boolean isStorageOk() {
        return sdcardState == 0;
    }

    /** The card is there but abnormal: formatting it may help. */
    public boolean isTFExpNeedFormat() {
        // Only 12 counts here; 9 is an eMMC code and is not checked.
        return sdcardState == 12;
    }

    /** No parser in the tree reports a slow card, so this is always false. */
    public boolean isTFSlowNeedFormat() {
        return false;
    }

    /** No card in the camera. */
    public boolean isTFUnPlugin() {
        // Both 2 and 99 count as no card. Other non-zero codes, such as 13 while formatting, make
        // isStorageOk false without counting as unplugged.
        return sdcardState == 2 || sdcardState == 99;
    }
}
