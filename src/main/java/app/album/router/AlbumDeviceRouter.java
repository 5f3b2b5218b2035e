/*
 * Routes album and camera commands for one device through CmdExecutor, the command sender and the
 * file transport layer. It covers connecting, reading device info, paging remote file lists,
 * downloading videos, images and GPS tracks, and building preview, playback and upload URLs. The
 * eight offset fields hold paging state shared by two methods: handleDeviceRemoteFileList resets
 * them to zero and walks every file type, and handleDeviceRemoteFileMoreList continues one type
 * from where they stand. In this class isDualCam is set only by the full listing, and it decides
 * whether rear-camera lists are also requested. A UDP handler created on connect in mufuvideo mode
 * is paused and resumed around the setting and playback screens.
 */
package app.album.router;

import app.camera.msg.parse.DeviceMsgParser;
import app.core.cmd.CmdExecutor;
import app.detect.GpsSupport;
import app.detect.NetworkConstants;
import app.detect.SocUtils;
import org.greenrobot.eventbus.EventBus;
import app.core.sdk.media.utils.BitmapUtils;
import app.net.exception.TransferException;
import app.net.listener.TransferListener;
import app.kit.base.net.message.ApiEvent;
import app.net.model.DevConnInfo;
import app.net.udp.UdpSocketHandler;
import app.base.util.Logger;
import app.util.StringUtils;
import app.base.util.ThreadUtil;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.handler.parser.OuliSpGpsParser;
import com.dalterex.app.core.modules.album.model.DayVTrack;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:通用协议命令转发接口
 */
public class AlbumDeviceRouter extends AbsDeviceRouter {

    /**
     * Offset of the next page to request, per file type and per camera. After any non-empty page
     * the front and rear offsets advance together, even when only the front list was queried.
     */
    public int videoOffset = 0;
    public int rearVideoOffset = 0;
    public int photoOffset = 0;
    public int rearPhotoOffset = 0;
    public int eventOffset = 0;
    public int rearEventOffset = 0;
    public int parkOffset = 0;
    public int rearParkOffset = 0;
    /**
     * When true, every list request is paired with a rear-camera request.
     * handleDeviceRemoteFileList sets it from isDoubleCam() or a camera count above 1.
     */
    public boolean isDualCam = false;
    /**
     * One parameter object is passed to every list command. setOffset changes this same instance
     * and returns it, so the front and rear requests share it and carry whichever offset was set
     * last.
     */
    public class FileListParams{
        public int offset = 0;
        public int pageSize = 28;
        public FileListParams setOffset(int offset) {
            this.offset = offset;
            return this;
        }
    }
    /**
     * Its pageSize is set to 28 by the full listing. handleDeviceRemoteFileMoreList also steps its
     * offsets by a fixed 28.
     */
    public FileListParams listParams = new FileListParams();
    /**
     * Created on the first non-day track download in mufuvideo mode and reused after that.
     */
    public OuliSpGpsParser gpsParser = null;

    public AlbumDeviceRouter(Context context) {
        super(context);
        settingRouter = new CommonSettingRouter(context);
    }

    @Override
    public int connectDev(Device dev,int devType, boolean isOldDev){
        initDevceBaseInfo(dev);
        return 0;
    }

    @Override
    public int emmcCopy2SdCard(Device device, RemoteFile rf, ICopyTfFileListener listener) {
        // Estimated progress, reported while the device copies the file
        new Thread(() -> {
            // Loops only while copyStatus is 2 at each check, so the thread reports nothing if the
            // status is not already 2 when it starts. It stops once the command below writes a
            // final status or the listener is interrupted.
            while (rf.copyStatus == 2 && !listener.isInterrupt()){
                ThreadUtil.sleep(1000);
               // Assumes 8 MiB copied per second, clamped to fileSize. For a 20 MiB file the
               // reported sizes are 8, 16, then 20 MiB, and 20 repeats until the loop ends.
               rf.copySize += (8*1024*1024);
               if(rf.copySize >= rf.fileSize ){
                   rf.copySize = rf.fileSize;
               }
                listener.copySize(rf,rf.copySize);
            }

        }).start();
        ApiEvent ae = CmdExecutor.execute(device, AbsApi.Album_Emmc_copyto_sdcard, rf);
        // Maps result codes to copy status: 0 gives 4, 8200 gives 5, 8201 gives 6, and any other
        // code gives 7.
        if(ae.code == 0){
            rf.copyStatus = 4;
        }else if(ae.code == 8200){
            rf.copyStatus = 5;
        }else if(ae.code == 8201){
            rf.copyStatus = 6;
        }else{
            rf.copyStatus = 7;
        }
        return rf.copyStatus;
    }

    @Override
    public int initDevceBaseInfo(Device dev){
        CmdExecutor.execute(dev, AbsApi.Basic_Device_GetBaseinfo);
        if(dev.params.phoneSyncDateSwitch != 0 ){
            cmdSender.setDeviceDatetime(dev);
        }
        CmdExecutor.execute(dev, AbsApi.DEV_GET_BATTERY_STATUS);
        return 0;
    }

    @Override
    public int getDevInfosWhenConnected(Device dev) {
        cmdSender.getMediaRecordStatus(dev);
        // When recording is not running, the device is taken out of playback and recording is
        // started.
        if(!dev.recordInfo.isStarted){
            intoPlaybackUi(dev,false);
            cmdSender.setMediaRecordStatus(dev,true);
        }
        dev.lastAccessDate = System.currentTimeMillis();
        dev.status.isConnected = true;
        EventBus.getDefault().post(new CameraEBusMsg(4214801,dev));
        CmdExecutor.execute(dev, AbsApi.DEV_GET_VERSION);
        // The SD card query is retried once on failure, and the second result is not checked.
        if(!cmdSender.sdcardPresentQuery(dev).isSuccess()){
            cmdSender.sdcardPresentQuery(dev);
        }
        // Turns -1 into 0 so queryPreviewUrl can use camNumIndex as an array index.
        if(dev.params.camNumIndex == -1){
            dev.params.camNumIndex = 0;
        }
        CmdExecutor.execute(dev, AbsApi.Media_Play_GetCameraNum);
        settingRouter.asynLoadingSetting(dev);
        devDao.save(dev);
        queryPreviewUrl(dev);
        if(DalterexSDK.appMode == AppMode.mufuvideo){
            // In mufuvideo mode only, a UDP handler on port 49142 is created. The setting and
            // playback methods pause and resume it later.
            udpSocketHandler =  new UdpSocketHandler();
            udpSocketHandler.start(49142,new DeviceUdpListener(dev));
        }
        EventBus.getDefault().post(new CameraEBusMsg(4214801,dev));
        return 0;
    }

    @Override
    public String getPlayBackFileUrl(DevConnInfo devConnInfo, RemoteFile f){
        return devConnInfo.protocol+"://"+devConnInfo.ip + ":" + devConnInfo.port+f.remoteUrl;
    }

    @Override
    public boolean deleteRemoteFile(Device dev, RemoteFile file){
        ApiEvent event = CmdExecutor.execute(dev, AbsApi.Album_Event_DeleteFile, file);
        return event.isSuccess();
    }

    @Override
    public boolean downloadFileThumbnail(Device device, RemoteFile rf)  throws IOException {
           return FileNameFilter.downloadThumbnail(device,rf);
    }

    @Override
    public void downloadVideo(Device device, RemoteFile rf, TransferListener listener)  throws TransferException {
        File tmpVideoFile = new File(rf.getDownloadDestPath()+"_tmp.mp4");
        device.getTransportLayer(Device.FILE_TP).download(rf.remoteUrl,tmpVideoFile,listener,true);
        if(!rf.isDownloaded() || !(rf instanceof RemoteVideo))return;
        RemoteVideo rv = (RemoteVideo) rf;
        VTrack track = new VTrack(rv.downloadPath);
        if(!track.exist()){
            downloadTrack(device,rv,VTrack.newVTrack(device,rv.remoteUrl,rv.startTime,rv.startTime +rv.duration));
        }
    }
    @Override
    public ApiEvent restoreFactorySettings(Device dev){
        if(cmdSender.setMediaRecordStatus(dev,false).isSuccess()){
            cmdSender.setDeviceReset(dev);
        }
        return new ApiEvent();
    }

    @Override
    public List<RemoteFile> handleDeviceRemoteFileMoreList(Device device,int type) {
        ApiEvent rearEvent = null;
        List<RemoteFile> list = null;
        if(type == 0){
            ApiEvent frontEvent = CmdExecutor.execute(device, AbsApi.Album_Video_FileList, listParams.setOffset(videoOffset));
            if(isDualCam){
                rearEvent = CmdExecutor.execute(device, AbsApi.Album_Video_Rear_FileList, listParams.setOffset(rearVideoOffset));
            }
            list = DeviceMsgParser.buildRemoteFiles(device,new ApiEvent[]{frontEvent,rearEvent},type);
            // Offsets advance by 28 only after a non-empty page. A null or empty result leaves
            // them unchanged, so the same page is requested on the next call.
            if(list != null && list.size() > 0){
                videoOffset += 28;
                rearVideoOffset += 28;
            }
        }else if(type == 1){
            ApiEvent frontEvent = CmdExecutor.execute(device, AbsApi.Album_Photo_FileList, listParams.setOffset(photoOffset));
            if(isDualCam){
                rearEvent = CmdExecutor.execute(device, AbsApi.Album_Photo_Rear_FileList, listParams.setOffset(rearPhotoOffset));
            }
            list = DeviceMsgParser.buildRemoteFiles(device,new ApiEvent[]{frontEvent,rearEvent},type);
            if(list != null && list.size() > 0){
                photoOffset += 28;
                rearPhotoOffset += 28;
            }
        }else if(type == 2){
            ApiEvent frontEvent = CmdExecutor.execute(device, AbsApi.Album_Event_FileList, listParams.setOffset(eventOffset));
            if(isDualCam){
                rearEvent = CmdExecutor.execute(device, AbsApi.Album_Event_Rear_FileList, listParams.setOffset(rearEventOffset));
            }
            list = DeviceMsgParser.buildRemoteFiles(device,new ApiEvent[]{frontEvent,rearEvent},type);
            if(list != null && list.size() > 0){
                eventOffset += 28;
                rearEventOffset += 28;
            }
        }else if(type == 3){
            ApiEvent frontEvent = CmdExecutor.execute(device, AbsApi.Album_Park_FileList, listParams.setOffset(parkOffset));
            if(isDualCam){
                rearEvent = CmdExecutor.execute(device, AbsApi.Album_Park_Rear_FileList, listParams.setOffset(rearParkOffset));
            }
            list = DeviceMsgParser.buildRemoteFiles(device,new ApiEvent[]{frontEvent,rearEvent},3);
            if(list != null && list.size() > 0){
                parkOffset += 28;
                rearParkOffset += 28;
            }
        }
        return list;
    }

    @Override
    public void downloadImage(Device device, RemoteFile f, TransferListener listener) throws TransferException {
        // Checked before downloading, so a thumbnail is generated only when none existed
        // beforehand.
        boolean isExist = f.isSomeThumbnailBigExists();
        File destFile = new File(f.getDownloadDestPath());
        device.getTransportLayer(Device.FILE_TP).download(f.remoteUrl,destFile,listener,true);
        // With no listener, the local file is registered and downStatus is set to 4 here.
        if(listener == null){
            f.localFile = DalterexSDK.getModule(AlbumService.class).localResService.newFileDownload(f);
            f.downStatus = 4;
        }
        if(!isExist && destFile.exists()){
            // Decodes the downloaded image scaled to thumbnail size, saves it and posts an update
            // event. If decoding fails, nothing is saved.
            Bitmap bmp = BitmapUtils.decodeScaled(destFile.getAbsolutePath(), VBaseFile.THUMB_WIDTH, VBaseFile.THUMB_HEIGHT);
            if(bmp != null){
                BitmapUtils.save(bmp,f.getThumbnailLocalPath());
                EventBus.getDefault().post(new AlbumEBusMsg(197635, f));
            }
        }
        // On single-camera plain devices, the remote copy is deleted once the local file exists.
        if(!device.isDoubleCam() && SocUtils.isPlainDevice(device) && destFile.exists()){
            deleteRemoteFile(device,f);
        }
    }

    @Override
    public boolean downloadTrack(Device dev, RemoteVideo rv,VTrack track){
        if(!GpsSupport.isGpsSupported(dev)) {
            return false;
        }
        if(!GpsSupport.isOnlineGpsSupported(dev)   && !GpsSupport.isNotMotocam(dev)){
            return false;
        }
        if(track instanceof DayVTrack){
            DayVTrack dayTrack = (DayVTrack) track;
            // The day file is deleted first, so both remote names, "/SD/GPS/" plus dayGpsFileName
            // and then getUpperCaseDayGpsFileName(), are always tried again.
            dayTrack.deleteDayFile();
            if(!dayTrack.isLocalDayGpsFileNameExist()){
                try{
                    dev.getTransportLayer(Device.FILE_TP).download("/SD/GPS/"+dayTrack.dayGpsFileName,new File(dayTrack.localDayGpsFilePath),null,true);
                    // The upper-case name is tried only when the first download left no local
                    // file. Download errors are logged and the method goes on to the existence
                    // check.
                    if(!dayTrack.isLocalDayGpsFileNameExist()){
                        dev.getTransportLayer(Device.FILE_TP).download("/SD/GPS/"+dayTrack.getUpperCaseDayGpsFileName(),new File(dayTrack.localDayGpsFilePath),null,true);
                    }
                }catch (Exception e){
                    Logger.error("MStarDeviceRouter" , e);
                }
            }
            if(dayTrack.isLocalDayGpsFileNameExist()){
                // The track event is posted only when the day file exists and parses successfully.
                if(dayTrack.parseVideoGpsFile()){
                    EventBus.getDefault().post(new AlbumEBusMsg(197636,track));
                }
            }
        }else{
            if(DalterexSDK.appMode == AppMode.mufuvideo){
                // In mufuvideo mode an existing track returns true at once. Otherwise the track is
                // parsed from the device over HTTP.
                if(track.exist()){return true;}
                if(gpsParser == null){
                    gpsParser = new OuliSpGpsParser();
                }
                gpsParser.phraseHttpTxt(dev,track);

            }else{
                try{
                    // The download is attempted only for devices where isNotMotocam is true. It
                    // uses rv.gpsPath when non-empty, otherwise the fragment constant plus the
                    // track name.
                    if(GpsSupport.isNotMotocam(dev)){
                        String fileName = NetworkConstants.VII_TRACK_TXT_PATH_FRAGMENT+track.name;
                        if(!StringUtils.isEmpty(rv.gpsPath)){
                            fileName = rv.gpsPath;
                            Logger.debug("MStarDeviceRouter" ,"remote gps path:"+fileName );
                        }
                        dev.getTransportLayer(Device.FILE_TP).download(fileName,new File(track.localUrl),null,true);
                    }

                }catch (Exception e){
                    Logger.error("MStarDeviceRouter" , e);
                }
                if(!track.exist()){
                    // When no local track exists after the download attempt, the base class
                    // implementation decides the result.
                    return super.downloadTrack(dev,rv,track);
                }else{
                    // A track that fails validation is deleted, so the final exist() check returns
                    // false.
                    if(GpsDataPhraseHandler.isGpsTxtValid(track.localUrl)){
                        EventBus.getDefault().post(new AlbumEBusMsg(197636,track));
                    }else{
                        Logger.debug("MStarDeviceRouter" ,"check gps txt is invalid. delete:"+ track.localUrl);
                        track.delete();
                    }
                }
            }
        }
        return track.exist();
    }

    @Override
    public ApiEvent intoSettingUi(Device dev,  boolean enter){
        if(udpSocketHandler != null){
            if(enter){
                udpSocketHandler.pause();
            }else{
                udpSocketHandler.resume();
            }
        }
        if(enter){
            cmdSender.setMediaRecordStatus(dev,false);
            cmdSender.sdcardPresentQuery(dev);
        }
        ApiEvent event = CmdExecutor.execute(dev, AbsApi.UI_Into_Setting, enter);
        // After leaving, the record status is read again because entry stopped recording.
        if(!enter){
            cmdSender.getMediaRecordStatus(dev);
        }
        return event;
    }

    @Override
    public ApiEvent intoPlaybackUi(Device dev,  boolean enter){
        if(udpSocketHandler != null){
            if(enter){
                udpSocketHandler.pause();
            }else{
                udpSocketHandler.resume();
            }
        }
        return super.intoPlaybackUi(dev,enter);
    }

    @Override
    public ApiEvent handleDeviceRemoteFileList(Device device) {
        DalterexSDK.getModule(AlbumService.class).remoteResService.parkFileList.clear();
        videoOffset = 0;
        rearVideoOffset = 0;
        photoOffset = 0;
        rearPhotoOffset = 0;
        eventOffset = 0;
        rearEventOffset = 0;
        parkOffset = 0;
        rearParkOffset = 0;
        ArrayList<RemoteFile> parkList = new ArrayList<>();
        int fileType = 0;
        ArrayList<RemoteFile> typeFiles = new ArrayList<>();
        List<RemoteFile> list;
        // rearEvent is set only when isDualCam is true, so single-camera requests pass null as the
        // rear element.
        ApiEvent frontEvent,rearEvent =null;
        // DevType8 devices load a single page per type. Other devices keep paging until an empty
        // page comes back.
        boolean isloadall = !SocUtils.isDevType8(device) ;
        isDualCam = device.isDoubleCam() || device.params.getCamCount(device) > 1;
        int pageSize = 28;
        this.listParams.pageSize = pageSize;
        do {
            frontEvent = CmdExecutor.execute(device, AbsApi.Album_Video_FileList, listParams.setOffset(videoOffset));
            if(isDualCam){
                 rearEvent = CmdExecutor.execute(device, AbsApi.Album_Video_Rear_FileList, listParams.setOffset(rearVideoOffset));
            }
            list = DeviceMsgParser.buildRemoteFiles(device,new ApiEvent[]{frontEvent,rearEvent},fileType);
            if(list.size() > 0){
                typeFiles.addAll(list);
                videoOffset += pageSize;
                rearVideoOffset += pageSize;
                // Pauses 100 ms between pages of the same type.
                ThreadUtil.sleep(100);
            }
        }while (isloadall && list.size() > 0);
        // The video notification receives the still-empty parkList instance, while the photo and
        // event notifications pass null. parkList is filled and notified later as type 3.
        DeviceMsgParser.notifyRemoteFileList(parkList,typeFiles,fileType,device);
        fileType = 1;
        typeFiles = new ArrayList<>();
        do {
            frontEvent = CmdExecutor.execute(device, AbsApi.Album_Photo_FileList, listParams.setOffset(photoOffset));
            if(isDualCam){
                 rearEvent = CmdExecutor.execute(device, AbsApi.Album_Photo_Rear_FileList, listParams.setOffset(rearPhotoOffset));
            }
            list = DeviceMsgParser.buildRemoteFiles(device,new ApiEvent[]{frontEvent,rearEvent},fileType);
            if(list.size() > 0){
                typeFiles.addAll(list);
                photoOffset += pageSize;
                rearPhotoOffset += pageSize;
                ThreadUtil.sleep(100);
            }
        }while (isloadall && list.size() > 0);
        DeviceMsgParser.notifyRemoteFileList(null,typeFiles,fileType,device);
        fileType = 2;
        typeFiles = new ArrayList<>();
        do {
            frontEvent = CmdExecutor.execute(device, AbsApi.Album_Event_FileList, listParams.setOffset(eventOffset));
            if(isDualCam){
                 rearEvent = CmdExecutor.execute(device, AbsApi.Album_Event_Rear_FileList, listParams.setOffset(rearEventOffset));
            }
            list = DeviceMsgParser.buildRemoteFiles(device,new ApiEvent[]{frontEvent,rearEvent},fileType);
            if(list.size() > 0){
                typeFiles.addAll(list);
                eventOffset += pageSize;
                rearEventOffset += pageSize;
                ThreadUtil.sleep(100);
            }
        }while (isloadall && list.size() > 0);
        DeviceMsgParser.notifyRemoteFileList(null,typeFiles,fileType,device);

        do {
            frontEvent = CmdExecutor.execute(device, AbsApi.Album_Park_FileList, listParams.setOffset(parkOffset));
            if(isDualCam){
                 rearEvent = CmdExecutor.execute(device, AbsApi.Album_Park_Rear_FileList, listParams.setOffset(rearParkOffset));
            }
            list = DeviceMsgParser.buildRemoteFiles(device,new ApiEvent[]{frontEvent,rearEvent},3);
            if(list.size() > 0){
                parkList.addAll(list);
                parkOffset += pageSize;
                rearParkOffset += pageSize;
                ThreadUtil.sleep(100);
            }
        }while (isloadall && list.size() > 0);
        DeviceMsgParser.notifyRemoteFileList(null,parkList,3,device);
        return new ApiEvent();
    }

    @Override
    public String getUploadUrl(Device device, int uploadFileType) {
        if("ROADRAY".equals(device.sp)){
            return "http://203.0.113.1/cgi-bin/FWupload.cgi";
        }else if("LELIAN".equals(device.sp)) {
            return String.format("http://%s/UploadFile",device.ipAddrStr);
        }
        return String.format("http://%s/cgi-bin/FWupload.cgi",device.ipAddrStr);
    }

    @Override
    public String getUploadFilename(Device device, int uploadFileTyp) {
        if("ROADRAY".equals(device.sp)){
            String fileName;
            if(4 == uploadFileTyp ){
                fileName = "data.bin";
            }else if(5 == uploadFileTyp){
                fileName = "radar.bin";
            }else{
                fileName = "SD_CarDV.bin";
            }
            return fileName;
        }else {
            return super.getUploadFilename(device, uploadFileTyp);
        }
    }

    @Override
    public ApiEvent doUpdateAfterSendPackage(Device device, int uploadFileTyp) {
        if("ROADRAY".equals(device.sp) && uploadFileTyp==1){
            return cmdSender.sendUpateCmd(device);
        }
        return super.doUpdateAfterSendPackage(device, uploadFileTyp);
    }

    @Override
    public String queryPreviewUrl(Device device){
        if(device.params.getCamCount(device) == 2 && device.params.camPreviewParams != null && device.params.camPreviewParams.length == 2){
            device.streamLiveUrl = "rtsp://"+ device.ipAddrStr+"/liveRTSP/av"+device.params.camPreviewParams[device.params.camNumIndex];
        }else if(StringUtils.isEmpty(device.streamLiveUrl)){
            // The default path av4 is replaced by streamType when that is set. The model checks
            // below then override both.
            device.streamLiveUrl = "rtsp://"+ device.ipAddrStr+"/liveRTSP/av4";
            if(!StringUtils.isEmpty(device.streamType)){
                device.streamLiveUrl = String.format("rtsp://%s/liveRTSP/%s",device.ipAddrStr,device.streamType);
            }
            if("H2980II".equalsIgnoreCase(device.getModel())){
                device.streamLiveUrl = "rtsp://"+ device.ipAddrStr+"/liveRTSP/v1";
            }else if(DalterexSDK.appMode == AppMode.hpmizhi){
                String model = device.getModel();
                if(!StringUtils.isEmpty(model)){
                    // This is a substring test on the joined list, so a lower-cased model such as
                    // "f970x" matches and selects v3.
                    if("f970x|f970w|f986x|f986w|f990x|f990w|f980x|f965w|".contains(model.toLowerCase())){
                        device.streamLiveUrl = "rtsp://"+ device.ipAddrStr+"/liveRTSP/v3";
                    }
                }
            }
        }
       return device.streamLiveUrl;
    }

    @Override
    public ApiEvent queryMicStatus(Device dev) {
        // Returns null and sends no command.
        return null;
    }

    @Override
    public int switchCamera(Device dev) {
       // Cycles through camNumOptions. With two options, index 1 becomes (1 + 1) % 2 = 0.
       int newCamNumIndex = (dev.params.camNumIndex+1)%(dev.params.camNumOptions.length);
        ApiEvent ae = CmdExecutor.execute(dev, AbsApi.Media_Play_SwitchCamera, dev.params.camNumOptions[newCamNumIndex]);
        // The index is stored only when the switch succeeds. The raw result code is returned
        // either way.
        if(ae.code ==0){
            dev.params.camNumIndex = newCamNumIndex;
        }
        return ae.code;
    }

    @Override
    public ApiEvent takePhoto(Device dev, int takePhotoType) {
        // A successful snapshot is followed by a preview URL refresh.
        ApiEvent ae =  CmdExecutor.execute(dev, AbsApi.Media_Snapshot_TakePhotoByLive, null);
        if(ae.code ==0){
            queryPreviewUrl(dev);
        }
        return ae;
    }

}
