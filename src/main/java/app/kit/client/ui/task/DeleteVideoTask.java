/*
 * Deletes one camera file off the UI thread and applies the result back on it. The constructor
 * takes the file from the activity on screen, doInBackground asks the connected device's router to
 * delete it, and onPostExecute updates the shared album lists and then the screen. The activity
 * must be a RemoteVideoPlayerActivity or an ICatchPlayerActivity, or the cast in the constructor
 * fails.
 */
package app.kit.client.ui.task;

import android.app.Activity;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.ICatchPlayerActivity;
import com.dalterex.app.ui.activity.RemoteVideoPlayerActivity;

import app.base.util.Logger;
import app.task.BackgroundTask;
import lib.support.common.tools.toast.ToastUtils;

/**
 * Deletes the file a player shows from the connected camera (through its router), then drops it
 * from the album's lists. RemoteVideoPlayerActivity then loses the page and plays the next one;
 * ICatchPlayerActivity, which shows one file, closes.
 */
public class DeleteVideoTask extends BackgroundTask<Void, Boolean> {
    public static final String TAG = "DeleteVideoTask";

    public final Activity activity;
    public final RemoteFile file;
    public final int index;

    /**
     * The index and file are fixed here, when the task is built, so the page deleted is the one
     * shown then, even if the user swipes on before the camera answers.
     */
    public DeleteVideoTask(Activity activity) {
        this.activity = activity;
        if (activity instanceof RemoteVideoPlayerActivity) {
            RemoteVideoPlayerActivity player = (RemoteVideoPlayerActivity) activity;
            index = player.curIndex;
            file = player.remoteVideoList.get(index);
        } else {
            index = 0;
            file = ((ICatchPlayerActivity) activity).file;
        }
    }

    @Override
    public Boolean doInBackground(Void param) {
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        // Without a connected device or its router, nothing is sent and the delete counts as
        // failed.
        if (cameraService.curConnectedDevice == null || cameraService.deviceRouter == null) {
            return false;
        }
        try {
            return cameraService.deviceRouter.deleteRemoteFile(cameraService.curConnectedDevice, file);
        } catch (Exception e) {
            Logger.error(TAG, e);
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean deleted) {
        if (!deleted) {
            ToastUtils.show(R.string.comm_file_del_failed);
            return;
        }
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        // The four lists change under the service's own lock, so code that locks the same object
        // never sees the file gone from some lists and still in others. remove(Object) drops the
        // first equal entry and leaves lists without it unchanged.
        synchronized (remote) {
            remote.videoFileList.remove(file);
            remote.imageFileList.remove(file);
            remote.lockedFileList.remove(file);
            remote.parkFileList.remove(file);
        }
        // The album lists are updated before this check, so a screen closed during the delete
        // still leaves them without the file.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (activity instanceof RemoteVideoPlayerActivity) {
            RemoteVideoPlayerActivity player = (RemoteVideoPlayerActivity) activity;
            // The file list and the url list are parallel by index, so both lose the same slot
            // before onFileDeleted reads them.
            player.remoteVideoList.remove(index);
            player.urlList.remove(index);
            player.onFileDeleted();
        } else {
            ToastUtils.show(R.string.comm_file_del_done);
            ((ICatchPlayerActivity) activity).onBackPressed();
        }
    }
}
