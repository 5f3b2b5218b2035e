package com.dalterex.app.core.modules.camera;

import android.content.Context;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.db.DeviceDaoPlus;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.core.cmd.CmdExecutor;
import app.kit.base.net.message.ApiEvent;
import app.net.udp.UdpSocketHandler;

/**
 * The session with one connected camera: connect, what is read after it, and the camera's jobs
 * (lens, work mode, photo, files). A family whose camera needs nothing more than its sender's
 * requests is driven by this class itself; MStar and iCatch extend it.
 */
public class AbsDeviceRouter {

    public final Context context;
    public CameraService devMgr;
    public AbsDevApiSender cmdSender;
    public DeviceDaoPlus devDao;
    public AbsDeviceSettingRouter settingRouter;
    public UdpSocketHandler udpSocketHandler;

    public AbsDeviceRouter(Context context) {
        this.context = context;
        this.devMgr = DalterexSDK.getModule(CameraService.class);
        this.cmdSender = devMgr.cmdSender;
        this.devDao = devMgr.devDao;
        this.settingRouter = new AbsDeviceSettingRouter(context);
    }

    /**
     * Logs on; dev.uCode is 0 when the camera accepted, -1 when it refused or did not answer.
     */
    public int connectDev(Device dev, int tryCount, boolean ignoreConnectingState) {
        dev.uCode = cmdSender.logon(dev).code == 0 ? 0 : -1;
        if (dev.uCode == 0) {
            initDevceBaseInfo(dev);
        }
        return dev.uCode;
    }

    public int initDevceBaseInfo(Device dev) {
        CmdExecutor.execute(dev, AbsApi.Basic_Device_GetBaseinfo);
        cmdSender.setDeviceDatetime(dev);
        CmdExecutor.execute(dev, AbsApi.DEV_GET_BATTERY_STATUS);
        return 0;
    }

    /**
     * Reads what the app shows of a connected camera (commands, SD card, record state, lenses)
     * and marks it connected.
     */
    public int getDevInfosWhenConnected(Device dev) {
        CmdExecutor.execute(dev, AbsApi.Basic_Device_GetSupportCmd);
        cmdSender.sdcardPresentQuery(dev);
        cmdSender.getMediaRecordStatus(dev);
        CmdExecutor.execute(dev, AbsApi.Media_Play_GetCameraNum);
        dev.lastAccessDate = System.currentTimeMillis();
        dev.status.isConnected = true;
        devDao.save(dev);
        EventBus.getDefault().post(new CameraEBusMsg(4214801, dev));
        return 0;
    }

    /**
     * The next lens of camNumOptions; the index is kept only when the camera accepts it.
     */
    public int switchCamera(Device dev) {
        if (dev.params.camNumOptions == null || dev.params.camNumOptions.length == 0) {
            return -1;
        }
        int next = (dev.params.camNumIndex + 1) % dev.params.camNumOptions.length;
        ApiEvent ae = CmdExecutor.execute(dev, AbsApi.Media_Play_SwitchCamera, dev.params.camNumOptions[next]);
        if (ae.code == 0) {
            dev.params.camNumIndex = next;
        }
        return ae.code;
    }

    public ApiEvent setMediaWorkMode(Device dev, int workMode) {
        return CmdExecutor.execute(dev, AbsApi.Media_Work_SetWorkMode, workMode);
    }

    public ApiEvent takePhoto(Device dev, int workMode) {
        return CmdExecutor.execute(dev, AbsApi.Media_Snapshot_TakePhotoByLive);
    }

    public ApiEvent handleDeviceRemoteFileList(Device dev) {
        return CmdExecutor.execute(dev, AbsApi.Album_Event_FileList);
    }

    public boolean deleteRemoteFile(Device dev, RemoteFile file) {
        return CmdExecutor.execute(dev, AbsApi.Album_Event_DeleteFile, file.remoteUrl).code == 0;
    }

    public ApiEvent restoreFactorySettings(Device dev) {
        return cmdSender.setDeviceReset(dev);
    }

    /**
     * The camera's address for files: its HTTP host.
     */
    public String getFileUrl(Device dev, String remoteUrl) {
        return "http://" + dev.ipAddrStr + remoteUrl;
    }

    /**
     * Fetches the file's thumbnail into its local thumbnail path; false when the camera has none.
     */
    public boolean downloadFileThumbnail(Device dev, RemoteFile rf) throws IOException {
        String remote = rf.thumbnailRemotePath == null || rf.thumbnailRemotePath.isEmpty() ? rf.remoteUrl : rf.thumbnailRemotePath;
        HttpURLConnection conn = (HttpURLConnection) new URL(getFileUrl(dev, remote)).openConnection();
        conn.setConnectTimeout(AbsDevApiSender.CONNECT_TIMEOUT);
        conn.setReadTimeout(AbsDevApiSender.READ_TIMEOUT);
        try {
            if (conn.getResponseCode() / 100 != 2) {
                return false;
            }
            File target = new File(rf.getThumbnailLocalPath());
            target.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return true;
        } finally {
            conn.disconnect();
        }
    }
}
