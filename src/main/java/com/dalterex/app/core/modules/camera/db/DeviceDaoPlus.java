/*
 * Persists Device objects in the device table. Reads map each row into a new Device by column
 * position, save inserts or updates depending on dev.id, and small update methods change one
 * column. Only the columns in COLUMNS are stored, so session state and the other Device fields are
 * back at their defaults after a reload.
 */
package com.dalterex.app.core.modules.camera.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras the app knows, in the device table.
 */
public class DeviceDaoPlus {

    /**
     * query reads these by fixed index, so the order here must match its getters; moving a column
     * means renumbering them.
     */
    public static final String[] COLUMNS = {"id", "ssid", "bssid", "dev_uuid", "device_name", "wifi_pwd", "model",
            "brand", "sp", "soc", "version", "hardversion", "dev_type", "weight", "cam_count", "sd_capacity",
            "last_access_date"};

    private SQLiteDatabase db() {
        return DalterexSDK.daoSession.db;
    }

    /**
     * Every known camera, the most recently used first.
     */
    public List<Device> getDevicesOrderByAccessDate() {
        return query(null, null, "last_access_date DESC", null);
    }

    public Device getLastAccessedDevice() {
        // Limit "1" makes SQLite return only the newest row; an empty table gives null.
        List<Device> list = query(null, null, "last_access_date DESC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Inserts a new camera (its id is set then) or updates a saved one.
     */
    public synchronized void save(Device dev) {
        // The id column is left out, so the database assigns it on insert and an update never
        // changes it.
        ContentValues v = new ContentValues();
        v.put("ssid", dev.ssid);
        v.put("bssid", dev.bssid);
        v.put("dev_uuid", dev.devUuid);
        v.put("device_name", dev.deviceName);
        v.put("wifi_pwd", dev.wifiPwd);
        v.put("model", dev.model);
        v.put("brand", dev.brand);
        v.put("sp", dev.sp);
        v.put("soc", dev.soc);
        v.put("version", dev.version);
        v.put("hardversion", dev.hardversion);
        v.put("dev_type", dev.devType);
        v.put("weight", dev.weight);
        v.put("cam_count", dev.camCount);
        v.put("sd_capacity", dev.sdCapacity);
        v.put("last_access_date", dev.lastAccessDate);
        // The id test and the insert run under this method's lock, so two threads saving one new
        // device through the same DAO insert it once; insert returns -1 on failure, leaving id
        // below 1, so the next save tries inserting again.
        if (dev.id > 0) {
            db().update("device", v, "id = ?", new String[]{String.valueOf(dev.id)});
        } else {
            dev.id = db().insert("device", null, v);
        }
    }

    /**
     * Each device is saved on its own, outside any transaction, so a failure partway leaves the
     * earlier ones written.
     */
    public void save(List<Device> devices) {
        for (Device dev : devices) {
            save(dev);
        }
    }

    public void delete(long id) {
        db().delete("device", "id = ?", new String[]{String.valueOf(id)});
    }

    public void updateCamCount(Device dev) {
        // Single-column updates change only the row with dev.id, so a new device must go through
        // save first.
        update(dev, "cam_count", dev.camCount);
    }

    public void updateSdCapacity(Device dev) {
        update(dev, "sd_capacity", dev.sdCapacity);
    }

    /**
     * Marks the camera with this bssid as used now.
     */
    public void updateLastLoginByBssid(Device dev) {
        // The in-memory date is set even when no row has this bssid, and every row sharing the
        // bssid is stamped.
        dev.lastAccessDate = System.currentTimeMillis();
        ContentValues v = new ContentValues();
        v.put("last_access_date", dev.lastAccessDate);
        db().update("device", v, "bssid = ?", new String[]{String.valueOf(dev.bssid)});
    }

    private void update(Device dev, String column, long value) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        db().update("device", v, "id = ?", new String[]{String.valueOf(dev.id)});
    }

    private List<Device> query(String selection, String[] args, String orderBy, String limit) {
        List<Device> list = new ArrayList<>();
        try (Cursor c = db().query("device", COLUMNS, selection, args, null, null, orderBy, limit)) {
            while (c.moveToNext()) {
                Device dev = new Device();
                dev.id = c.getLong(0);
                dev.ssid = c.getString(1);
                dev.bssid = c.getString(2);
                dev.devUuid = c.getString(3);
                dev.deviceName = c.getString(4);
                dev.wifiPwd = c.getString(5);
                dev.model = c.getString(6);
                dev.brand = c.getString(7);
                dev.sp = c.getString(8);
                dev.soc = c.getString(9);
                dev.version = c.getString(10);
                dev.hardversion = c.getString(11);
                dev.devType = c.getInt(12);
                dev.weight = c.getInt(13);
                dev.camCount = c.getInt(14);
                dev.sdCapacity = c.getLong(15);
                dev.lastAccessDate = c.getLong(16);
                list.add(dev);
            }
        }
        return list;
    }
}
