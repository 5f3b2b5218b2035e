/*
 * Queues remote files whose thumbnails must be fetched from the camera, and drains them on one
 * background worker thread. Callers add files under the shared lock through addJob or addJobs,
 * which signal the single condition. The worker in run() waits on that condition while the queue
 * is empty, and also while a pause is requested or the camera is out of playback mode. It then
 * polls one file, skips it if a local thumbnail already exists, downloads it and posts an event on
 * success. start() creates the worker and stop() interrupts it and lets go of it; pause and resume
 * only change flags that the worker reads.
 */
package com.dalterex.app.core.modules.album.service.download;

import app.detect.SocUtils;
import app.base.util.UrlUtils;
import app.base.util.Logger;
import app.base.util.ThreadUtil;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.ThreadMode;

public class DownloadKeeper implements Runnable {

    public static final String TAG = "DownloadKeeper";

    /**
     * Supplies curWorkMode, curConnectedDevice and deviceRouter, which the worker reads for every
     * file.
     */
    public CameraService cameraService;

    /**
     * Pending files, guarded by lock; run() polls the head, so a file inserted at index 0 is the
     * next one fetched.
     */
    public LinkedList<RemoteFile> taskList = new LinkedList<RemoteFile>();
    /**
     * Number of files added since the worker last found the queue empty; run() and clearJobs reset
     * it to 0, and it appears only in the progress log.
     */
    public int totalCount;

    public final Lock lock = new ReentrantLock();
    /**
     * One condition serves two waits in run(): the wait on an empty queue and the pause wait.
     * addJob and resume each signal one waiter.
     */
    public final Condition notEmptyOrWorkModeErr = lock.newCondition();

    /**
     * The current worker; a running worker exits at the top of its loop once this field no longer
     * refers to it.
     */
    public Thread mThread;
    /**
     * Starts true, so the worker does no work until start() clears it.
     */
    public boolean isStopped = true;
    /**
     * A pause request; the worker reads it only after it holds the lock with a non-empty queue,
     * and then turns it into isPaused.
     */
    public boolean isPausing = false;
    public boolean isPaused = false;
    /**
     * True only while the worker waits on an empty queue, which lets pauseAndWait mark the pause
     * at once instead of polling.
     */
    public boolean isBlocked = false;

    public DownloadKeeper(CameraService cameraService) {
        this.cameraService = cameraService;
        // Registration is what lets workModeChanged receive camera messages; destory() removes it.
        EventBus.getDefault().register(this);
    }

    public void addJob(RemoteFile rf) {
        // Appends to the tail; a file already queued keeps its place.
        addJob(rf, false);
    }

    public void addJobs(List<RemoteFile> remoteFiles) {
        // Inserts the batch at the head in its given order; the caller's list is reversed in place
        // as a side effect.
        addJobs(remoteFiles, true);
    }

    /**
     * The worker is not told; a file it has already polled is still downloaded.
     */
    public void clearJobs() {
        lock.lock();
        try {
            taskList.clear();
            totalCount = 0;
            Logger.d(TAG, "clear thumb jobs.");
        } finally {
            lock.unlock();
        }
    }

    /**
     * Stops the worker before clearing the queue, then drops the event registration taken in the
     * constructor.
     */
    public void destory() {
        stop();
        clearJobs();
        EventBus.getDefault().unregister(this);
    }

    public Queue<RemoteFile> getQueue() {
        return taskList;
    }

    /**
     * accurate pause without wait
     */
    public void pause() {
        // Returns without waiting; a download already in progress finishes first.
        if (isPaused || isStopped) {
            return;
        }
        isPausing = true;
    }

    /**
     * accurate pause with wait
     */
    public void pauseAndWait() {
        Logger.d(TAG, "pauseAndWait start");
        if (isPaused || isStopped) {
            Logger.d(TAG, "pauseAndWait end");
            return;
        }
        // A worker waiting on an empty queue cannot pick up the request, so the pause is set
        // directly. With isPaused true, addJob stops signalling, and the worker stays asleep until
        // resume().
        if (isBlocked) { // if the worker is already blocked
            isPaused = true;
        } else { // if the worker isn't blocked yet
            isPausing = true;
            // wait until isPaused == true or timeout
            for (int i = 0; !isBlocked && !isPaused && i < 5000; i += 100) {
                ThreadUtil.sleep(100L);
            }
        }
        Logger.d(TAG, "pauseAndWait end");
    }

    public void resume() {
        // Does nothing unless a pause is set or requested and thumbnail downloads are allowed. The
        // signal wakes the worker from either of its waits.
        if ((isPaused || isPausing) && isAllowdDownThumb()) {
            lock.lock();
            isPaused = false;
            isPausing = false;
            notEmptyOrWorkModeErr.signal();
            lock.unlock();
        }
    }

    @Override
    public void run() {
        //启动
        Logger.d(TAG, "Thumbnailer started");
        // Counts the files taken since the worker last woke from the empty-queue wait, for the
        // progress log only.
        int jobIndex = 0;
        while (true) {
            try {
                // A worker that stop() let go of ends, even when start() has since cleared isStopped.
                if (isStopped || mThread != Thread.currentThread()) {
                    break;
                }
                lock.lock();
                boolean interruption = false;
                // The size is checked again after each wake, because resume() may signal while the
                // queue is still empty.
                while (taskList.size() == 0) {
                    try { // wait for new job
                        totalCount = 0;
                        isBlocked = true;
                        notEmptyOrWorkModeErr.await();
                        isBlocked = false;
                        jobIndex = 0;
                    } catch (InterruptedException e) { // from stop()
                        Logger.d(TAG, "interruption probably requested by stop()");
                        interruption = true;
                        break;
                    } catch (RuntimeException e) {
                        jobIndex = 0;
                        throw e;
                    }
                }
                // Breaking out of the inner loop leaves the lock held, so it is released here
                // before the thread ends.
                if (interruption) {
                    lock.unlock();
                    break;
                }
                // The worker also parks here when the camera is not in playback mode. While
                // isPaused is true, addJob does not signal, so resume() (called directly or from
                // workModeChanged) wakes it. The mode is not checked again after the wake.
                if (isPausing || cameraService.curWorkMode != CameraService.CAMERA_PLAYBACK_MODE) {
                    try {
                        // release the lock
                        isPaused = true;
                        isPausing = false;
                        notEmptyOrWorkModeErr.await();
                    } catch (InterruptedException e) {
                        Logger.d(TAG, "interruption probably requested by stop()");
                        lock.unlock();
                        break;
                    }
                }
                // The queue can be emptied by clearJobs while the worker sits in the pause wait.
                if (taskList.size() == 0) {
                    lock.unlock();
                    continue; // race condition, reset
                }
                // The file is polled under the lock, and the lock is released before the slow work
                // so callers can keep adding jobs during a download.
                RemoteFile rf = taskList.poll();
                Logger.d(TAG, String.format("Thumbnailer works %s/%s ", jobIndex, totalCount));
                lock.unlock();
                ++jobIndex;
                // A thumbnail that already exists is skipped with no download and no delay, but it
                // still counts in jobIndex.
                if (UrlUtils.isFileExist(rf.getThumbnailLocalPath())) {
                    Logger.d(TAG, "file is exist: true---" + rf.getThumbnailLocalPath());
                    continue;
                }
                ThreadUtil.sleep(100L);
                downloadThumb(rf);
                {
                    // In motocam mode each download is followed by 400 ms, plus 3 s whenever the
                    // remaining queue size is a multiple of 20. For example, the extra wait comes
                    // at 40, 20 and 0 left.
                    if (DalterexSDK.appMode == AppMode.motocam) {
                        ThreadUtil.sleep(400L);
                        if (taskList.size() % 20 == 0) {
                            ThreadUtil.sleep(3000L);
                        }
                    } else {
                        ThreadUtil.sleep(100L);
                    }
                }

            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
        Logger.d(TAG, "Thumbnailer stopped");
    }

    public void start() {
        // Cleared first, so an existing worker that is still running keeps going instead of
        // leaving its loop.
        isStopped = false;
        // A new thread is made only if none exists (stop() lets go of it) or the last one has
        // terminated. Otherwise the running thread just continues with isStopped cleared.
        if (mThread == null || mThread.getState() == Thread.State.TERMINATED) {//当前线程没有启动
            mThread = new Thread(this, "DownloadKeeper");
            mThread.start();//启动Thumbnailer任务
        }
    }

    /**
     * Interrupting ends an await through its InterruptedException branch. A worker that is busy
     * downloading notices at the top of its next loop that mThread has changed.
     */
    public void stop() {
        isPausing = false;
        isPaused = false;
        isStopped = true;
        isBlocked = false;
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void workModeChanged(CameraEBusMsg m) {
        // Only this message id, carrying playback mode, resumes the worker; any exception thrown
        // by resume() is discarded.
        if (m.msgId == 265489) {
            int mode = ((Integer) m.param).intValue();
            if (mode == CameraService.CAMERA_PLAYBACK_MODE) { //模式为2时唤醒恢复下载
                try {
                    resume();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * With toHead set, a new file goes to the head and an already queued file is moved to the
     * head. Without it, a duplicate is ignored. totalCount grows only for new files.
     */
    public void addJob(RemoteFile rf, boolean toHead) {
        lock.lock();
        try {
            // contains and remove are linear scans that use RemoteFile equality.
            if (!taskList.contains(rf)) {
                if (toHead) {
                    taskList.add(0, rf);
                } else {
                    taskList.add(rf);
                }
                totalCount++;
            } else {
                if (toHead) {//追加到头部，从列表中移除,再添加到头部
                    taskList.remove(rf);
                    taskList.add(0, rf);
                }
            }
            // No signal is sent while a pause is set or requested or downloads are not allowed, so
            // the worker stays in its wait until resume().
            if (!isPaused && !isPausing && isAllowdDownThumb()) {
                notEmptyOrWorkModeErr.signal();
            }
        } finally {
            lock.unlock();
        }
        Logger.d(TAG, "Job added: " + rf.getThumbnailLocalPath());
    }

    public void addJobs(List<RemoteFile> remoteFiles, boolean toHead) {
        lock.lock();
        // The caller's list is reversed in place so that inserting at index 0 keeps its order. For
        // example, [a,b,c] becomes [c,b,a], and the inserts leave a,b,c at the head. With toHead
        // false the tail gets c,b,a. Duplicates are not moved here.
        Collections.reverse(remoteFiles);
        try {
            for (RemoteFile rf : remoteFiles) {
                if (!taskList.contains(rf)) {
                    if (toHead) {
                        taskList.add(0, rf);
                    } else {
                        taskList.add(rf);
                    }
                    totalCount++;
                }
            }
            if (!isPaused && !isPausing && isAllowdDownThumb()) {
                notEmptyOrWorkModeErr.signal();
            }
        } finally {
            lock.unlock();
        }
        // Logs the size of the whole given list, including duplicates that were not added.
        Logger.d(TAG, "Job added: " + remoteFiles.size());
    }

    /**
     * Waits inside getModule until AlbumService is inited. Downloads are allowed when its download
     * manager is idle, or at any time for a motocam device.
     */
    private boolean isAllowdDownThumb() {
        return (!DalterexSDK.getModule(AlbumService.class).cameraDownloadMgr.isInDownloading()) // 不在下载中
    		|| SocUtils.isMotocamDevice(cameraService.curConnectedDevice); // 特殊，MOTOCAM在下载中能拿缩略图
    }

    /**
     * A false result is only logged; the file is not queued again. On success the file itself goes
     * out in the posted AlbumEBusMsg.
     */
    private void downloadThumb(RemoteFile rf) throws IOException {
        Logger.d(TAG, "start to download thumb: " + rf.getThumbnailLocalPath());
        boolean rst = cameraService.deviceRouter.downloadFileThumbnail(cameraService.curConnectedDevice, rf);
        if (rst) {
            Logger.d(TAG, "download thumb success,notify:" + rf.remoteUrl);
            EventBus.getDefault().post(new AlbumEBusMsg(197635, rf));
        } else {
            Logger.e(TAG, "download thumb failed:" + rf.remoteUrl);
        }
    }
}
