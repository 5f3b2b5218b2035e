/*
 * Looks up and deletes rows of the device_cloud table by uuid or model; a lookup builds a
 * DeviceCloud from the first matching row.
 */
package com.dalterex.app.core.modules.camera.db;

import android.database.Cursor;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.DeviceCloud;

/**
 * The cameras' cloud records (brand logos), in the device_cloud table.
 */
public class DeviceCloudDaoPlus {

    public DeviceCloud getByDeviceCloudUuid(String uuid) {
        return first("uuid = ?", uuid);
    }

    public DeviceCloud getByDeviceCloudModel(String model) {
        return first("model = ?", model);
    }

    public void deleteDeviceCloudByUuid(String uuid) {
        // Removes every row with that uuid.
        DalterexSDK.daoSession.db.delete("device_cloud", "uuid = ?", new String[]{String.valueOf(uuid)});
    }

    private DeviceCloud first(String selection, String arg) {
        // Limit "1" with no ordering returns one arbitrary row among several matches; a null arg
        // is passed as the text "null" by String.valueOf.
        try (Cursor c = DalterexSDK.daoSession.db.query("device_cloud", new String[]{"uuid", "brand", "model", "logo_path"},
                selection, new String[]{String.valueOf(arg)}, null, null, null, "1")) {
            if (!c.moveToNext()) {
                // No match gives null, not an empty object.
                return null;
            }
            DeviceCloud cloud = new DeviceCloud();
            cloud.uuid = c.getString(0);
            cloud.brand = c.getString(1);
            cloud.model = c.getString(2);
            cloud.logoPath = c.getString(3);
            return cloud;
        }
    }
}
