/*
 * Sets up the app's storage root and its log and image paths as static fields, which stay null
 * until initGlobalPath runs. Both paths end with a separator, so a file name can be appended
 * directly; only the log folder is created here.
 */
package com.dalterex.app.core.modules.base.service;

import android.content.Context;

import com.dalterex.app.core.modules.base.DalterexSDK;

import java.io.File;

import app.storage.StoragePaths;

/**
 * The app's folders: DalterexSDK.baseStorage and the paths under it.
 */
public class StorageMgr {

    public static String APP_LOG_PATH;
    public static String USER_IMG_PATH;

    public static void initGlobalPath(Context context) {
        DalterexSDK.baseStorage = new StoragePaths(context, StoragePaths.TYPE_ANDROID_DATA, "Dalterex");
        APP_LOG_PATH = DalterexSDK.baseStorage.getAppDir() + File.separator + "log" + File.separator;
        USER_IMG_PATH = DalterexSDK.baseStorage.getMainDir() + File.separator;
        new File(APP_LOG_PATH).mkdirs();
    }
}
