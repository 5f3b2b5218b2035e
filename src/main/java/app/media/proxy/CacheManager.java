/*
 * Keeps one process-wide manager for downloaded cache files: it creates a cache/ directory under
 * the player cache dir and tracks entries in a HashSet keyed by file. clear() waits on the entry
 * being downloaded before deleting every tracked file.
 */
package app.media.proxy;

import app.base.util.Logger;
import app.base.util.UrlUtils;

import app.media.ClipInfo;
import app.media.PlayerConfig;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 下载的缓存文件管理器
 */
public class CacheManager {
    /**
     * 缓存的最大容量
     */
    public static final long CACHE_THRESHOLD_SIZE = 500 * 1024 * 1024;//500MB
    public static CacheManager instance;
    public CacheEntry currentEntry;
    public String cacheDir;
    public Set<CacheEntry> entries = new HashSet<CacheEntry>();

    public CacheManager() {
        cacheDir = PlayerConfig.getCacheDir() + "cache/";
        UrlUtils.createDir(cacheDir);
    }

    public static CacheManager getInstance() {
        // Check and creation both run under the class lock, so concurrent first calls build a
        // single instance.
        synchronized (CacheManager.class) {
            if (instance == null) {
                instance = new CacheManager();
            }
        }
        return instance;
    }

    /**
     * 清空所有缓存文件
     */
    public synchronized void clear() {
        // Waiting first gives a running download up to about 5.5 s to finish before its file is
        // deleted.
        if (currentEntry != null) {
            currentEntry.waitForDownloadEnd();
        }
        try {
            for (CacheEntry entry : entries) {
                UrlUtils.deleteFile(entry.file.getCanonicalPath());
            }
        } catch (Exception e) {
            Logger.exception("HttpMediaFileCacheMgr", e);
        }
        // An exception stops the deletion loop at that entry; the set is emptied regardless.
        entries.clear();
    }

    public void setClips(List<? extends ClipInfo> clips) {
    }
}
