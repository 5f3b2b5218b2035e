/*
 * Formats the device's SD card in the background and reports the outcome on the UI side. If the
 * device was recording, recording is stopped before the format and started again after it.
 * doInBackground sends the commands and returns the device's result code. onPostExecute dismisses
 * the loading dialog and refreshes the SD card error view from the device's current storage
 * status. It then shows a success tip for code 0 or a failure tip for any other code.
 */
package app.ui.fragment.task;

import android.view.View;

import app.base.util.ThreadUtil;
import app.kit.base.net.message.ApiEvent;
import app.task.BackgroundTask;
import base.kit.app.ui.widget.dialog.LoadingDialog;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.app.ui.activity.fragment.CameraTabFragment;

public class SdcardFormatTask extends BackgroundTask<Object, Integer> {
    public final CameraTabFragment.ConnectTask tabEntry;
    public final LoadingDialog dialog;

    public SdcardFormatTask(CameraTabFragment.ConnectTask action, LoadingDialog loadingDialog) {
        super();
        this.tabEntry = action;
        this.dialog = loadingDialog;
    }

    @Override
    public Integer doInBackground(Object aVoid) {
        // Read once, before any command, so recording is restarted after the format only if it was
        // running beforehand.
        boolean isRecording = tabEntry.device.recordInfo.isStarted;
        if (isRecording) {
            AbsDevApiSender sender = CameraTabFragment.getCameraServiceOf(tabEntry.fragment).cmdSender;
            sender.setMediaRecordStatus(tabEntry.device, false);
            ThreadUtil.sleep(1000);
        }
        ApiEvent result = CameraTabFragment.getCameraServiceOf(tabEntry.fragment).cmdSender.setDeviceSdcardFormat(tabEntry.device, 1);
        if (isRecording) {
            ThreadUtil.sleep(2000);
            AbsDevApiSender sender2 = CameraTabFragment.getCameraServiceOf(tabEntry.fragment).cmdSender;
            sender2.setMediaRecordStatus(tabEntry.device, true);
        }
        return result.code;
    }

    @Override
    public void onPostExecute(Integer code) {
        dialog.dismiss();
        View errorView = CameraTabFragment.getSdcardErrorView(tabEntry.fragment);
        errorView.setVisibility(CameraTabFragment.getCurrentDevice(tabEntry.fragment).status.isStorageCanWork() ? View.GONE : View.VISIBLE);
        int tipResId = 0;
        if (code != 0) {
            tipResId = R.string.storage_msg_dev_sdcard_format_fail;
        } else {
            tipResId = R.string.storage_msg_dev_sdcard_format_success;
        }
        tabEntry.fragment.showTip(tipResId);
    }
}
