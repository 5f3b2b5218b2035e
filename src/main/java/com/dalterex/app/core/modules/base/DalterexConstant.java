/*
 * Constants shared across the SDK: the version string, the hidden-album marker file, the
 * preferences file suffix, the module keys and the platform type.
 */
package com.dalterex.app.core.modules.base;

public final class DalterexConstant {

    public final static String SDK_VERSION = "v1.0.0.1";

    /**
     * Android's media scanner skips folders that contain a file with this name.
     */
    public final static String SHUN_ALBUM_TAG = ".nomedia"; //shun-platfrom

    /**
     * Appended to the package name to form the SharedPreferences file name, for example
     * "<package>_dalterex_params".
     */
    public final static String SHARED_PREFERENCES_NAME = "_dalterex_params";

    /**
     * These are the keys of DalterexSDK.serviceMap.
     */
    public final static String MODULE_CAMERA = "module_camera";
    public final static String MODULE_CLOUD = "module_cloud";
    public final static String MODULE_ALBUM = "module_album";
    public final static String MODULE_UPDATE = "module_update";
    public final static String MODULE_PHONE = "module_phone";
    public final static String MODULE_MEDIA = "module_media";
    public final static String MODULE_MSGER = "module_msger";
    public final static String MODULE_ACCOUNT = "module_account";
    public final static String MODULE_CONFIG = "module_config";

    public final static String MODULE_CUSTOM = "module_custom";

    public final static int SDK_TYPE_ANDROID = 0;

}
