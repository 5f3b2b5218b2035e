/*
 * Drives one camera through its session by turning app actions into commands sent by CmdExecutor
 * or the device's sender; both act on the shared Device, whose fields the replies fill. The usual
 * order is connectDev, which logs on and reads base info, then getDevInfosWhenConnected, which
 * reads the rest, saves the device and posts the connected event. File work goes over the device's
 * file transport, created as HTTP on first use, and GPS tracks are parsed from video files after
 * download. Many methods return neutral results here that subclasses replace.
 */
package com.dalterex.app.core.modules.camera;

import android.content.Context;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.db.DeviceDaoPlus;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceTransport;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.album.router.ICopyTfFileListener;
import app.core.cmd.CmdExecutor;
import app.detect.GpsSupport;
import app.kit.base.net.message.ApiEvent;
import app.net.exception.TransferException;
import app.net.http.HttpFileTransport;
import app.net.listener.TransferListener;
import app.net.model.DevConnInfo;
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

    /**
     * Takes the sender and DAO from the CameraService module once; the module must already be
     * registered, and a sender swapped later inside CameraService is not seen here.
     */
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
        // Any logon code other than 0 collapses to -1, and base info is read only after a
        // successful logon.
        dev.uCode = cmdSender.logon(dev).code == 0 ? 0 : -1;
        if (dev.uCode == 0) {
            initDevceBaseInfo(dev);
        }
        return dev.uCode;
    }

    /**
     * Reads base info, sets the camera's clock from the phone and reads the battery; results are
     * not checked and 0 is always returned.
     */
    public int initDevceBaseInfo(Device dev) {
        CmdExecutor.execute(dev, AbsApi.Basic_Device_GetBaseinfo);
        cmdSender.setDeviceDatetime(dev);
        CmdExecutor.execute(dev, AbsApi.DEV_GET_BATTERY_STATUS);
        return 0;
    }

    /**
     * Reads what the app shows of a connected camera (commands, SD card, record state, lenses,
     * firmware version, the settings it offers) and marks it connected.
     */
    public int getDevInfosWhenConnected(Device dev) {
        // The queries run in turn and their results are not checked: the device is marked
        // connected and saved whatever they return. lastAccessDate is stamped before save, so
        // getDevicesOrderByAccessDate lists this camera first, and event 4214801 is posted only
        // after the row is written.
        CmdExecutor.execute(dev, AbsApi.Basic_Device_GetSupportCmd);
        cmdSender.sdcardPresentQuery(dev);
        cmdSender.getMediaRecordStatus(dev);
        CmdExecutor.execute(dev, AbsApi.Media_Play_GetCameraNum);
        CmdExecutor.execute(dev, AbsApi.DEV_GET_VERSION);
        settingRouter.loadingSettingCapability(dev);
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
        // Without lens options there is nothing to switch to, so -1 is returned and no command is
        // sent.
        if (dev.params.camNumOptions == null || dev.params.camNumOptions.length == 0) {
            return -1;
        }
        // The index wraps: with 3 options and camNumIndex 2, next is (2 + 1) % 3 = 0, the first
        // lens.
        int next = (dev.params.camNumIndex + 1) % dev.params.camNumOptions.length;
        ApiEvent ae = CmdExecutor.execute(dev, AbsApi.Media_Play_SwitchCamera, dev.params.camNumOptions[next]);
        if (ae.code == 0) {
            dev.params.camNumIndex = next;
        }
        return ae.code;
    }

    /** A camera whose family has no work-mode request is asked nothing, and the switch succeeds. */
    public ApiEvent setMediaWorkMode(Device dev, int workMode) {
        if (!cmdSender.hasRequest(dev, AbsApi.Media_Work_SetWorkMode)) {
            return new ApiEvent();
        }
        return CmdExecutor.execute(dev, AbsApi.Media_Work_SetWorkMode, workMode);
    }

    public ApiEvent takePhoto(Device dev, int workMode) {
        return CmdExecutor.execute(dev, AbsApi.Media_Snapshot_TakePhotoByLive);
    }

    public ApiEvent handleDeviceRemoteFileList(Device dev) {
        return CmdExecutor.execute(dev, AbsApi.Album_Event_FileList);
    }

    public boolean deleteRemoteFile(Device dev, RemoteFile file) {
        // True only for reply code 0; any other code reads as not deleted.
        return CmdExecutor.execute(dev, AbsApi.Album_Event_DeleteFile, file).code == 0;
    }

    public ApiEvent restoreFactorySettings(Device dev) {
        return cmdSender.setDeviceReset(dev);
    }

    /**
     * Files after the first page; this router lists every file at once, so there are none.
     */
    public List<RemoteFile> handleDeviceRemoteFileMoreList(Device dev, int type) {
        return new ArrayList<RemoteFile>();
    }

    /**
     * A camera with no settings mode of its own has nothing to do when the settings screen opens
     * or closes.
     */
    public ApiEvent intoSettingUi(Device dev, boolean enter) {
        return new ApiEvent();
    }

    /**
     * Asks the camera for its microphone state; the reply sets params.voiceMicrophone. A family
     * with no such request (Novatek) reads it with its setting values.
     */
    public ApiEvent queryMicStatus(Device dev) {
        if (!cmdSender.hasRequest(dev, AbsApi.Config_QUERY_Voice_Microphone)) {
            return settingRouter.loadingSettingItems(dev);
        }
        return CmdExecutor.execute(dev, AbsApi.Config_QUERY_Voice_Microphone);
    }

    public String queryPreviewUrl(Device dev) {
        return dev.streamLiveUrl;
    }

    /**
     * Where a player fetches the file: protocol://ip:port followed by the file's path.
     */
    public String getPlayBackFileUrl(DevConnInfo conn, RemoteFile rf) {
        return conn.protocol + "://" + conn.ip + ":" + conn.port + rf.remoteUrl;
    }

    /**
     * The firmware upload URL; null when the camera takes no upload.
     */
    public String getUploadUrl(Device dev, int uploadFileType) {
        return null;
    }

    /**
     * Fetches the file into its download path over the device's file transport; a video the
     * listener took as downloaded gets its GPS track when it has none yet.
     */
    public void downloadVideo(Device dev, RemoteFile rf, TransferListener listener)
            throws TransferException, InterruptedException {
        // download throws when the transfer fails, so the track step runs only after it returns;
        // the track spans startTime to startTime + duration.
        download(dev, rf, listener);
        if (rf.isDownloaded() && rf instanceof RemoteVideo) {
            RemoteVideo rv = (RemoteVideo) rf;
            VTrack track = VTrack.newVTrack(dev, rv.remoteUrl, rv.startTime, rv.startTime + rv.duration);
            if (!track.exist()) {
                downloadTrack(dev, rv, track);
            }
        }
    }

    public void downloadImage(Device dev, RemoteFile rf, TransferListener listener)
            throws TransferException, InterruptedException {
        download(dev, rf, listener);
    }

    private void download(Device dev, RemoteFile rf, TransferListener listener) throws TransferException {
        DeviceTransport transport = dev.getTransportLayer(Device.FILE_TP);
        // The new transport is stored in dev.fileTransport, so later getTransportLayer(FILE_TP)
        // calls, including the one in interruptDownload, reach the same object.
        if (transport == null) {
            // the camera serves its files over HTTP at its address (as getFileUrl)
            transport = dev.fileTransport = new HttpFileTransport(dev);
        }
        transport.download(rf.remoteUrl, new File(rf.getDownloadDestPath()), listener, true);
    }

    /**
     * Stops the download that runs over the file transport; its listener hears onStopped.
     */
    public void interruptDownload(Device dev, RemoteFile rf, TransferListener listener) {
        // Cancels whatever the device's transport is running, not one particular file; with no
        // transport yet there is nothing to stop.
        DeviceTransport transport = dev.getTransportLayer(Device.FILE_TP);
        if (transport != null) {
            transport.cancel();
        }
    }

    /**
     * The GPS track of a video. A camera without track files of its own has what is on the phone,
     * else, when it has GPS, what its video carries: the downloaded copy, or the camera's file
     * read over HTTP. A new track is told by album event 197636.
     */
    public boolean downloadTrack(Device dev, RemoteVideo rv, VTrack track) {
        // An existing track is reported even without GPS support; with no support and no track,
        // false comes back before any parsing.
        if (track.exist() || !GpsSupport.isGpsSupported(dev)) {
            return track.exist();
        }
        // The parser writes to track.localUrl, so its folder must exist first.
        new File(track.localUrl).getParentFile().mkdirs();
        GpsDataPhraseHandler handler = new GpsDataPhraseHandler();
        // A downloaded copy that is a real file is parsed locally, sparing a second transfer;
        // otherwise the video is read from the camera at getFileUrl.
        if (rv.downloadPath != null && new File(rv.downloadPath).isFile()) {
            handler.phraseLocalVideoFile(rv.downloadPath, track.localUrl, dev.devType);
        } else {
            handler.phaserHttpVideoFile(dev, getFileUrl(dev, rv.remoteUrl), track.localUrl);
        }
        // Parsing counts as successful only if the track file now exists.
        if (track.exist()) {
            EventBus.getDefault().post(new AlbumEBusMsg(197636, track));
        }
        return track.exist();
    }

    /**
     * The camera enters (or leaves) its playback mode, where it serves its files.
     */
    public ApiEvent intoPlaybackUi(Device dev, boolean enter) {
        // The enter flag goes to the camera as the command's argument, so one request serves both
        // entering and leaving.
        return CmdExecutor.execute(dev, AbsApi.UI_Into_Playback, enter);
    }

    /**
     * The name the uploaded firmware file takes on the camera; null keeps the file's own name.
     */
    public String getUploadFilename(Device dev, int uploadFileType) {
        return null;
    }

    /**
     * A camera that updates itself once the package is uploaded needs no command after it.
     */
    public ApiEvent doUpdateAfterSendPackage(Device dev, int uploadFileType) {
        return new ApiEvent();
    }

    /**
     * Copies a file from the camera's eMMC to its SD card; a camera without eMMC has nothing to
     * copy (-1).
     */
    public int emmcCopy2SdCard(Device dev, RemoteFile rf, ICopyTfFileListener listener) {
        return -1;
    }

    /**
     * The camera's address for files: its HTTP host.
     */
    public String getFileUrl(Device dev, String remoteUrl) {
        return "http://" + dev.ipAddrStr + remoteUrl;
    }

    /**
     * Fetches the file's thumbnail into its local thumbnail path; false when the camera has none.
     * A photo without a thumbnail path is its own thumbnail, a video without one has none.
     */
    public boolean downloadFileThumbnail(Device dev, RemoteFile rf) throws IOException {
        boolean none = rf.thumbnailRemotePath == null || rf.thumbnailRemotePath.isEmpty();
        if (none && rf instanceof RemoteVideo) {
            return false;
        }
        String remote = none ? rf.remoteUrl : rf.thumbnailRemotePath;
        HttpURLConnection conn = (HttpURLConnection) new URL(getFileUrl(dev, remote)).openConnection();
        // The connection uses the same timeout values as the command sender.
        conn.setConnectTimeout(AbsDevApiSender.CONNECT_TIMEOUT);
        conn.setReadTimeout(AbsDevApiSender.READ_TIMEOUT);
        try {
            // Integer division keeps only the hundreds digit: 200 and 206 pass, while 304 and 404
            // give false.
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
            // Runs on every exit, including the early false and any thrown exception.
            conn.disconnect();
        }
    }
}
