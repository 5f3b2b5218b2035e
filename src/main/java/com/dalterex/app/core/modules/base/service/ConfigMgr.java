/*
 * Service module that loads the app settings through ConfigDao in init and writes all of them back
 * whenever the date format changes; until init runs, config holds AppConfig defaults. The shared
 * AppInfo is static and created when the class loads.
 */
package com.dalterex.app.core.modules.base.service;

import android.content.Context;

import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.db.ConfigDao;
import com.dalterex.app.core.modules.base.model.AppConfig;
import com.dalterex.app.core.modules.base.model.AppInfo;

import java.util.Arrays;
import java.util.List;

/**
 * module_config: the app's settings (decoder, speed unit, date format) and its locale.
 */
public class ConfigMgr extends AbsService {

    public static AppInfo appInfo = new AppInfo();

    public AppConfig config = new AppConfig();
    public ConfigDao configDao = new ConfigDao();

    public ConfigMgr(Context context) {
        super(context);
    }

    @Override
    public void init() {
        config = configDao.load();
    }

    @Override
    public void initDelay() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * A fixed-size list of date patterns (y year, M month, d day); adding to or removing from it
     * throws UnsupportedOperationException.
     */
    public List<String> getTimeFormates() {
        return Arrays.asList("yyyy/MM/dd", "MM/dd/yyyy", "dd/MM/yyyy");
    }

    public void setTimeFormat(String format) {
        config.timeFormat = format;
        configDao.save(config);
    }
}
