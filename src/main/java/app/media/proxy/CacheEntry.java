/*
 * Pairs a cached file with a flag set while its download runs; equality and hash use only the
 * file, so a HashSet holds one entry per file.
 */
package app.media.proxy;

import app.base.util.Logger;
import app.base.util.ThreadUtil;

import java.io.File;

/**
 * 缓存信息，包含任务
 */
public class CacheEntry {
    public File file;
    public boolean downloading;

    public CacheEntry() {

    }

    /**
     * Polls the flag every 500 ms against a 5120 ms budget: after k sleeps 5120 - 500k remains, so
     * the loop ends after at most 11 sleeps (about 5.5 s) even if downloading never clears.
     */
    public synchronized void waitForDownloadEnd() {
        Logger.debug("", "download stopped start.");
        int sec = 5 * 1024;
        while (downloading && sec > 0) {
            ThreadUtil.sleep(500);
            sec -= 500;
        }
        Logger.debug("", "download stopped end.");
    }

    @Override
    public boolean equals(Object obj) {
        if(this==obj){
            return true;
        }
        if(obj==null){
            return false;
        }
        if(CacheEntry.class!=obj.getClass()){
            return false;
        }
        CacheEntry other=(CacheEntry)obj;
        if (file == null) {
            if (other.file != null){
                return false;
            }
        }else if(!file.equals(other.file)){
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime =31;
        int result=1;
        result = prime * result + ((file==null)?0: file.hashCode());
        return result;
    }

}
