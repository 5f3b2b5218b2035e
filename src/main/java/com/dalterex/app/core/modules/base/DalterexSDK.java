/*
 * Static entry point that sets up shared infrastructure and keeps a registry of services. init()
 * runs initBase (context, region, preferences, storage paths, time format, database session, task
 * pool, ConfigMgr) and then initModules. Each module's service is built by reflection from its
 * class name and stored in serviceMap under its module key. The getModule lookups block until the
 * service reports isInited. destroy() calls each service's private destroy and clears the map,
 * after which init can run again.
 */
package com.dalterex.app.core.modules.base;

import static com.dalterex.app.core.modules.base.DalterexConstant.MODULE_ALBUM;
import static com.dalterex.app.core.modules.base.DalterexConstant.MODULE_CAMERA;
import static com.dalterex.app.core.modules.base.DalterexConstant.MODULE_CLOUD;
import static com.dalterex.app.core.modules.base.DalterexConstant.MODULE_CONFIG;
import static com.dalterex.app.core.modules.base.DalterexConstant.MODULE_MSGER;
import static com.dalterex.app.core.modules.base.DalterexConstant.MODULE_PHONE;
import static com.dalterex.app.core.modules.base.DalterexConstant.MODULE_UPDATE;
import static com.dalterex.app.core.modules.base.DalterexConstant.SHARED_PREFERENCES_NAME;

import lib.sdk.core.base.data.db.DbHelper;
import lib.sdk.core.base.data.db.PrefsHelper;
import lib.sdk.core.base.data.db.dao.DbSession;
import lib.sdk.core.base.thread.WaitUtil;
import app.base.util.Logger;
import app.base.util.TaskPool;
import app.storage.StoragePaths;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.model.VTimeFormat;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.StorageMgr;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

public class DalterexSDK {

    public final static String TAG = "DalterexSDK";

    /**
     * The application context set in initBase; each service constructor receives it.
     */
    public static Context mContext;
    public static boolean isInited = false;

    //启用debug
    public static boolean IS_DEBUG = false;
    public static DbSession daoSession = null;
    public static StoragePaths baseStorage;
    public static ConfigMgr configMgr;
    public final static String REGION_CHINA = "china";
    public final static String REGION_OTHER = "other";
    @Deprecated
    public static String appRegion = REGION_CHINA;
    /**
     * DownloadKeeper reads this to choose its pacing between downloads.
     */
    public static AppMode appMode;


    /**
     * 注册service 可同按module查找
     */
    public static final ConcurrentHashMap<String, AbsService> serviceMap = new ConcurrentHashMap();//管理注册的Service

    //开启或关闭debug模式
    public static void debugLog(boolean debug) {
        IS_DEBUG = debug;
        Logger.setLevel(IS_DEBUG ? 2 : 4);
    }

    public static synchronized void destroy() {
        // Skips everything if init has not finished, or if destroy has already run.
        if (!isInited) return;
        for (AbsService s : serviceMap.values()) {
            try {
                // The private method is looked up on the direct superclass. A failure is logged for
                // that service and the rest are still destroyed.
                Method method = s.getClass().getSuperclass().getDeclaredMethod("destroy");
                method.setAccessible(true);
                method.invoke(s);
            } catch (Exception e) {
                Logger.d(TAG, "destroy module fail, not found service method: destroy()");
            }
        }
        // Cleared even when some services failed to destroy.
        serviceMap.clear();
        baseStorage = null;
        isInited = false;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * 按module查找
     * @param module
     * @return
     */
    public static AbsService getModule(String module) {
        // There is no time limit: the caller waits in 10 ms steps until the service's background
        // init sets isInited. An unknown key returns null at once.
        AbsService s = serviceMap.get(module);
        if (s != null) {
            while (!s.isInited()) {
                WaitUtil.sleep(10L);
            }
            Logger.d(TAG, "found module: " + module + "  SDK isInited: " + isInited);
        } else {
            Logger.d(TAG, "not found module: " + module + "  SDK isInited: " + isInited);
        }
        return s;
    }

    /**
     * 按class查找
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T extends AbsService> T getModule(Class<T> clazz) {
        for (AbsService s : serviceMap.values()) {
            // Needs an exact class match, so passing a superclass or subclass of a registered
            // service finds nothing and returns null.
            if (s.getClass().equals(clazz)) {
                while (!s.isInited()) {
                    WaitUtil.sleep(10L);
                }
                return (T) s;
            }
        }
        Logger.d(TAG, "not found module: " + clazz.getSimpleName() + "  SDK isInited: " + isInited);
        return null;
    }

    /**
     * 不允许重复初始化
     */
    public static synchronized void init(Context c) {
        // A repeated call returns at once; destroy() resets the flag.
        if (isInited) return;

        //初始化基础部分
        initBase(c);

        //初始化模块
        initModules();


        // Set once every preInit has returned, while the services' background init may still be
        // running.
        isInited = true;
    }

    /**
     * 初始化各模块module
     */
    public static void initModules() {
        //Service管理模块
        initModule(MODULE_PHONE, "com.dalterex.app.core.modules.base.service.PhoneService");
        initModule(MODULE_CAMERA, "com.dalterex.app.core.modules.camera.service.CameraService");
        initModule(MODULE_ALBUM, "com.dalterex.app.core.modules.album.service.AlbumService");
        initModule(MODULE_MSGER, "com.dalterex.app.core.modules.msger.service.MsgerService");
        initModule(MODULE_UPDATE, "com.dalterex.app.core.modules.update.service.UpdateService");
        initModule(MODULE_CLOUD, "com.dalterex.app.core.modules.cloud.service.CloudService");
    }

    public static AbsService initModule(String moduleName, String className) {
        Logger.d(TAG, "start init Service:" + className);
        try {
            // getConstructor finds only a public (Context) constructor. preInit is looked up on
            // the direct superclass, so the service must extend AbsService directly.
            Class<?> clazz = Class.forName(className);
            Constructor<?> constructor = clazz.getConstructor(Context.class);
            constructor.setAccessible(true);
            AbsService service = (AbsService) constructor.newInstance(mContext);
            Method method = clazz.getSuperclass().getDeclaredMethod("preInit");
            method.setAccessible(true);
            method.invoke(service);
            // The service is added only after preInit returns. On any failure it is left out of
            // the map and null is returned.
            serviceMap.put(moduleName, service);

            Logger.d(TAG, "end init Service:" + className);
            return service;
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage() + "---init module fail, not found service: " + className, e);
            return null;
        }
    }


    /**
     * 初始化基础模块
     * @param c
     */
    public static void initBase(Context c) {
        mContext = c.getApplicationContext();

        //region
        try {
            // The region comes from the manifest meta-data "dalterex_region". If there is no
            // meta-data bundle, the exception is logged and the default stays.
            appRegion = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("dalterex_region");
        } catch (Exception ex) {
            Logger.e(TAG, ex);
        }

        // the directory to store the persistent files
        initStorage();

        //线程池
        initThreadPools();

        // initModule returns null on failure, so configMgr can be null.
        configMgr = (ConfigMgr) initModule(MODULE_CONFIG, "com.dalterex.app.core.modules.base.service.ConfigMgr");

        // Runs after initStorage, which sets up StorageMgr's global paths.
        Logger.setLogPath(StorageMgr.APP_LOG_PATH);
    }

    public static void initStorage() {
        PrefsHelper.init(mContext, mContext.getPackageName() + SHARED_PREFERENCES_NAME);
        StorageMgr.initGlobalPath(mContext);

        VTimeFormat.init(mContext);

        // Opens the database session that DalterexSDK.daoSession then holds.
        daoSession = new DbHelper().openSession(mContext);
    }

    public static void initThreadPools() {
        //最顶级任务调度
        TaskPool.init(16, 64, 4);
    }

    /**
     * Returns true for an empty map, and does not wait.
     */
    public static boolean isAllModelesInited() {
        for (AbsService s : serviceMap.values()) {
            if (!s.isInited()) {
                return false;
            }
        }
        return true;
    }


    /**
     * Returns false for an unknown module, and does not wait.
     */
    public static boolean isModuleInited(String module) {
        AbsService s = serviceMap.get(module);
        if (s != null) {
            return s.isInited();
        } else {
            return false;
        }
    }
}
