/*
 * Maps AppConfig to rows of the config table keyed by setting name. load starts from a fresh
 * AppConfig and overwrites only the fields whose rows it finds, and save writes each setting as
 * its own row through put. Both use DalterexSDK.daoSession.db, which must be open first.
 */
package com.dalterex.app.core.modules.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.model.AppConfig;

/**
 * Reads and writes AppConfig as name/value rows of the config table.
 */
public class ConfigDao {

    public AppConfig load() {
        AppConfig config = new AppConfig();
        try (Cursor c = DalterexSDK.daoSession.db.query("config", new String[]{"name", "value"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                String name = c.getString(0);
                String value = c.getString(1);
                // Names other than these three are skipped, and if a name occurs in several rows
                // the last row read wins; parseBoolean gives false for anything but "true" (any
                // case), null included.
                if ("isHwDecoder".equals(name)) {
                    config.isHwDecoder = Boolean.parseBoolean(value);
                } else if ("speedUnit".equals(name)) {
                    config.speedUnit = value;
                } else if ("timeFormat".equals(name)) {
                    config.timeFormat = value;
                }
            }
        }
        return config;
    }

    public void save(AppConfig config) {
        put("isHwDecoder", String.valueOf(config.isHwDecoder));
        put("speedUnit", config.speedUnit);
        put("timeFormat", config.timeFormat);
    }

    private void put(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        // CONFLICT_REPLACE acts only when a uniqueness constraint fails; where one covers name, a
        // second save replaces the row instead of adding another.
        DalterexSDK.daoSession.db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
