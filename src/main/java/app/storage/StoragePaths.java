/*
 * Chooses a base storage directory from a type code and derives the main, tmp, app, data and
 * shares directories from it, creating each one. The constructor sets baseDir, and setupDirs runs
 * only when baseDir is non-empty. For example, with TYPE_EXTERNAL and external storage unmounted,
 * every derived path stays null and dirReady stays false. The getters return the fields as they
 * are.
 */
package app.storage;

import lib.common.base.kit.util.DeviceInfo;
import app.base.util.UrlUtils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

public class StoragePaths {

    public static final int TYPE_EMMC = 1;
    public static final int TYPE_EXTERNAL = 2;
    /**
     * Takes whichever of internal data and mounted external storage has the larger total capacity.
     */
    public static final int TYPE_PRIORITY_SPACE = 3;
    public static final int TYPE_ANDROID_DATA = 4;


    public boolean dirReady = false;
    public String mainDir;
    public String tmpDir;
    public String baseDir;
    public String altDir;
    public String sharesDir;
    public String appDir;
    public String dataDir;
    public Context context;

    public StoragePaths(Context context, int type, String rootName) {
        this.context = context;
        switch (type) {
            case TYPE_ANDROID_DATA:
                // The parent of the app's external cache directory, which is the app's own folder
                // under Android/data.
                baseDir = context.getExternalCacheDir().getParentFile()
                        .getAbsolutePath();
                break;
            case TYPE_EMMC:
                baseDir = Environment.getDataDirectory().getAbsolutePath();
                break;
            case TYPE_EXTERNAL:
                if (Environment.MEDIA_MOUNTED.equals(
                        Environment.getExternalStorageState())) {
                    baseDir = Environment.getExternalStorageDirectory()
                            .getAbsolutePath();
                }
                break;
            case TYPE_PRIORITY_SPACE:
                baseDir = Environment.getDataDirectory().getAbsolutePath();
                if (Environment.MEDIA_MOUNTED.equals(
                        Environment.getExternalStorageState())) {
                    String externalDir = Environment.getExternalStorageDirectory()
                            .getAbsolutePath();
                    StatFs externalStat = new StatFs(externalDir);
                    StatFs dataStat = new StatFs(baseDir);

                    // Compares total capacity, not free space; for example, a 64 GB external
                    // volume wins over 32 GB of internal data storage even if it is nearly full.
                    if (externalStat.getTotalBytes() > dataStat.getTotalBytes()) {
                        baseDir = externalDir;
                    }
                }
                break;

            default:
                baseDir = Environment.getDataDirectory().getAbsolutePath();
                break;
        }
        if (!TextUtils.isEmpty(baseDir)) {
            setupDirs(rootName);
        }
    }

    public final void setupDirs(String rootName) {
        // In DCIM mode the main directory is DCIM/rootName under the base, altDir is rootName
        // directly under the base, and dirReady is set without a write check. Otherwise the main
        // directory is rootName under the base, and it counts as ready only if it is writable
        // after mkdirs.
        if (DeviceInfo.useDcimStorage()) {
            altDir = new File(baseDir, rootName).getAbsolutePath();
            mainDir = new File(baseDir, Environment.DIRECTORY_DCIM + "/" + rootName).getAbsolutePath();
            dirReady = true;
        } else {
            mainDir = new File(baseDir, rootName).getAbsolutePath();
            UrlUtils.mkdirs(mainDir);
            dirReady = UrlUtils.isWritable(mainDir);
        }
        UrlUtils.mkdirs(mainDir);

        // A base already inside Android/data, as with TYPE_ANDROID_DATA, is used as the data
        // directory as is; any other base gets Android/data/<package name> appended.
        if (baseDir.contains("Android/data")) {
            dataDir = baseDir;
        } else {
            dataDir = new File(baseDir, "/Android/data/" + context.getPackageName()).getAbsolutePath();
        }

        tmpDir = new File(dataDir, "tmp").getAbsolutePath();
        appDir = new File(dataDir, "app").getAbsolutePath();
        // The shares directory is always under the app's internal files directory, whatever the
        // type.
        sharesDir = new File(context.getFilesDir(), "shares").getAbsolutePath();

        UrlUtils.mkdirs(tmpDir);
        UrlUtils.mkdirs(appDir);
        UrlUtils.mkdirs(sharesDir);
    }

    public String getTmpDir() {
        return tmpDir;
    }

    public String getAltDir() {
        return altDir;
    }

    public String getBaseDir() {
        return baseDir;
    }

    public String getSharesDir() {
        return sharesDir;
    }

    public String getMainDir() {
        return mainDir;
    }

    public boolean isDirReady() {
        return dirReady;
    }

    public String getAppDir() {
        return appDir;
    }
}
