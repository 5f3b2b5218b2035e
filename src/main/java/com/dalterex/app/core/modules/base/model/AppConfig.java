/*
 * Holds the settings ConfigDao reads and writes; each field's default is what that setting keeps
 * when its row is missing from the table.
 */
package com.dalterex.app.core.modules.base.model;

/**
 * The app's settings, kept in the config table by ConfigDao.
 */
public class AppConfig {

    public boolean isHwDecoder;
    public String speedUnit = "km/h";
    public String timeFormat = "";

    public String getSpeedUnit() {
        return speedUnit;
    }

    public void setSpeedUnit(String speedUnit) {
        this.speedUnit = speedUnit;
    }
}
