/*
 * Acts as the device router for iCatch cameras. It forwards each operation to the operators held
 * by CameraSettingsManager and to the CommandSender taken from the device manager. Remote albums
 * are listed in two steps. handleDeviceRemoteFileList loads the image list plus pages of files
 * until one page yields a regular video, and records totalCount, curPage and pageCount.
 * handleDeviceRemoteFileMoreList then continues from curPage. The download methods and
 * interruptDownload share the cancelled flag, so a stop requested by the user is not reported as
 * an error.
 */
package app.camera.settings;

import android.content.Context;

import com.icatchtek.reliant.customer.type.ICatchFile;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import app.detect.SocUtils;
import app.camera.settings.capability.DeviceCapability;
import app.camera.settings.operator.FileOperator;
import app.camera.settings.util.FileUriUtil;

import app.net.exception.TransferException;
import app.net.listener.TransferListener;
import app.kit.base.net.message.ApiEvent;
import app.net.model.DevConnInfo;
import app.base.util.Logger;
import app.util.StringUtils;
import app.base.util.ThreadUtil;
import app.base.util.UrlUtils;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ICatchDeviceRouter extends AbsDeviceRouter {

	public CommandSender cmdSender;
	/**
	 * Cleared at the start of each download and set by interruptDownload; a failed download calls
	 * onDownError only while this is false.
	 */
	public boolean cancelled = false;
	/**
	 * Both result objects are shared instances returned by many methods; failResult carries code
	 * -1.
	 */
	public ApiEvent okResult = new ApiEvent();
	public ApiEvent failResult = new ApiEvent(-1);
	/**
	 * Paging state of the video listing. handleDeviceRemoteFileList resets it, and both listing
	 * methods advance it in pages of 500 files.
	 */
	public int totalCount = 0;
	public int curPage = 0;
	public int pageCount = 0;
	/**
	 * Videos whose names are in this set are skipped by both listing methods.
	 */
	public Set<String> hiddenFileNames = new HashSet<>();
	
	public ICatchDeviceRouter(Context context) {
		super(context);
		settingRouter = new CameraSettingRouter(context);
		// The device manager's sender must be a CommandSender, or this cast throws
		// ClassCastException.
		cmdSender = (CommandSender)devMgr.cmdSender;
	}

	// files whose base name ends with "s" come from the second camera
	public final boolean isFrontFile(RemoteFile file){
		boolean isFrontFile = false;
		// A URL containing "front" counts as front without checking the name; otherwise a base
		// name ending in s, in either case, gives false.
		if(file.remoteUrl.contains("front")){
			isFrontFile = true;
		}else{
			String fName = UrlUtils.getBaseName(file.remoteUrl).toLowerCase();
			isFrontFile = !fName.endsWith("s");
		}
		return isFrontFile;
	}
	
	@Override
	public String getUploadUrl(Device device, int hasRec) {
		return null;
	}

	@Override
	public int connectDev(Device device, int nTryCount, boolean ignoreConnectingState) {
		initDevceBaseInfo(device);
		device.streamLiveUrl = queryPreviewUrl(device);
		return 0;
	}
	
	@Override
	public boolean deleteRemoteFile(Device device, RemoteFile rmtFile) {
		ICatchFile file = rmtFile.iCatchFile;
		if(file.getFileProtection() != 0){
			CameraSettingsManager.getInstance().cameraClient.setFileProtection(file, 0);
		}
		boolean ret = CameraSettingsManager.getInstance().fileOperator.deleteFile(file);
		Logger.debug("ICatchDeviceRouter", "delete file:" + rmtFile.remoteUrl + ", ret:" + ret);
		return ret;
	}

	@Override
	public boolean downloadFileThumbnail(Device device, RemoteFile rmtFile) {
		ThreadUtil.sleep(100L);
		// The file is turned into a URI so that loadThumbnail can tell image from video by the
		// URI.
		String imageUri = FileUriUtil.toUri(rmtFile.iCatchFile);
		return ICatchHelper.loadThumbnail(imageUri, rmtFile);
	}
	
	@Override
	public void downloadImage(Device device, final RemoteFile rmtFile, TransferListener dloadListener){
		cancelled = false;
		File destFile = new File(rmtFile.getDownloadDestPath());
		boolean success = CameraSettingsManager.getInstance().fileOperator.downloadFile(
				rmtFile.iCatchFile, rmtFile.getDownloadDestPath());
		// Success needs both the SDK result and the file's presence on disk.
		if(success && destFile.exists()){
			if(dloadListener != null){
				dloadListener.onFinish(destFile.getAbsolutePath());
			}else{
				rmtFile.localFile = DalterexSDK.getModule(AlbumService.class).localResService
						.newFileDownload(rmtFile);
				rmtFile.downStatus = 4;
			}
			if(SocUtils.isPlainDevice(device)){
				deleteRemoteFile(device, rmtFile);
			}
		}else if((dloadListener != null) && !cancelled){
			dloadListener.onDownError(new TransferException("download failed."), destFile.getAbsolutePath());
		}
	}
	
	@Override
	public void downloadVideo(Device device, final RemoteFile rmtFile, final TransferListener dloadListener)  throws InterruptedException{
		cancelled = false;
		final File destFile = new File(rmtFile.getDownloadDestPath());
		// The one-element array lets the anonymous thread read a flag that this method sets once
		// the download returns.
		final boolean[] downFinish = new boolean[]{false};
		Thread progressThread = null;
		if(dloadListener != null){
			final long remoteFileSize = rmtFile.iCatchFile.getFileSize();
			dloadListener.onStart(remoteFileSize);
			// reports progress once a second until the download returns
			progressThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while(!downFinish[0]){
						// The thread stops once the local file is within 100 bytes of the remote
						// size, so it reports at most 99. For example, 9,999,950 of 10,000,000
						// bytes ends the loop. A remote size of 0 also ends it at once, before the
						// division.
						if(destFile.length() >= remoteFileSize - 100){
							return;
						}
						// The value is a percentage: 5,000,000 of 10,000,000 bytes gives 50.
						int downPercent = (int)(destFile.length() * 100 / remoteFileSize);
						dloadListener.onDownloadPercent(downPercent);
						ThreadUtil.sleep(1000L);
					}
				}
			}, "download_video");
			progressThread.start();
		}
		Logger.debug("ICatchDeviceRouter", "file download start:" + rmtFile.remoteUrl);
		boolean success = CameraSettingsManager.getInstance().fileOperator.downloadFile(
				rmtFile.iCatchFile, rmtFile.getDownloadDestPath());
		// The flag is set and the thread joined before results are reported, so no progress
		// callback can follow onFinish or onDownError.
		downFinish[0] = true;
		if(progressThread != null){
			progressThread.join();
		}
		Logger.debug("ICatchDeviceRouter", "file download end:" + rmtFile.remoteUrl);
		if((success && destFile.exists())){
			if(dloadListener != null){
				dloadListener.onFinish(destFile.getAbsolutePath());
			}else{
				rmtFile.localFile = DalterexSDK.getModule(AlbumService.class).localResService
						.newFileDownload(rmtFile);
				rmtFile.downStatus = 4;
			}
		}else{
			if((dloadListener != null) && !cancelled){
				dloadListener.onDownError(new TransferException("download failed."), destFile.getAbsolutePath());
			}
		}
	}
	
	@Override
	public int getDevInfosWhenConnected(Device device) {
		// deviceInfo must already be loaded by connectDevice, prepare or updateDevice, because it
		// is dereferenced below.
		DeviceCapability deviceInfo = CameraSettingsManager.getInstance().deviceInfo;
		device.lastAccessDate = System.currentTimeMillis();
		device.status.isConnected = true;
		EventBus.getDefault().post(new CameraEBusMsg(4214801, device));
		cmdSender.sdcardPresentQuery(device);
		CameraSettingsManager.getInstance().refreshMode();
		int camNumFlag = CameraSettingsManager.getInstance().propertyOperator.getIntValue(
				deviceInfo.camNumIndexId);
		// Only flag 1 sets the two-camera options with index 0; any other value leaves camNumIndex
		// and the options untouched.
		if (camNumFlag == 1) {
			device.params.camNumIndex = 0;
			device.params.camNumOptions = new String[] { "0", "1" };
		}
		Logger.debug("ICatchDeviceRouter", "cam count flag:"+camNumFlag);
		device.params.voiceMicrophone = CameraSettingsManager.getInstance().propertyOperator
				.getIntValue(deviceInfo.voiceMicrophoneId);
		settingRouter.loadingSettingCapability(device);
		settingRouter.loadingSettingItems(device);
		devDao.updateLastLoginByBssid(device);
		cmdSender.getMediaRecordStatus(device);
		if(!device.recordInfo.isStarted && device.status.sdcardState == 0){
		    cmdSender.setMediaRecordStatus(device, true);
		}
		EventBus.getDefault().post(new CameraEBusMsg(4214801, device));
		return 0;
	}
	

	@Override
	public String getPlayBackFileUrl(DevConnInfo params, RemoteFile rf) {
		// remoteUrl is appended straight after the IP, so it has to begin with a path separator.
		return "rtsp://" + params.ip + rf.remoteUrl;
	}
	
	@Override
	public ApiEvent handleDeviceRemoteFileList(Device device) {
		// This locks the same monitor as the synchronized handleDeviceRemoteFileMoreList, so the
		// two never interleave their updates to the paging fields.
		synchronized (this) {
			CameraSettingsManager.getInstance().listing = true;
			List<RemoteFile> imageList = new LinkedList<RemoteFile>();
			List<RemoteFile> videoList = new LinkedList<RemoteFile>();
			List<RemoteFile> emergencyFileList = new LinkedList<RemoteFile>();
			totalCount = 0;
			curPage = 0;
			pageCount = 0;
			FileOperator fileOperation = CameraSettingsManager.getInstance().fileOperator;
			// When the count is 0 nothing is fetched, and empty lists are still published below.
			totalCount = fileOperation.getFileCount();
			Logger.debug("ICatchDeviceRouter", "fileOperation.getFileCount totalCount:" + totalCount);
			if(totalCount > 0){
				final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				// When needsRefresh is set, each type is refreshed and the count re-read, so
				// totalCount ends as the count taken after the video refresh.
				if(fileOperation.needsRefresh){
					fileOperation.refreshFileList(ICatchFile.TYPE_IMAGE, 0);
					totalCount = fileOperation.getFileCount();
					Logger.debug("ICatchDeviceRouter", "image count:" + totalCount);
				}
				List<ICatchFile> iCatchFileList = fileOperation.getFiles(ICatchFile.TYPE_IMAGE);
				if(iCatchFileList != null && !iCatchFileList.isEmpty()){
					for(int i=0; i< iCatchFileList.size();i++){
						ICatchFile file = iCatchFileList.get(i);
						RemoteFile remoteFile = ICatchHelper.toRemoteFile(file, ICatchFile.TYPE_IMAGE, sdf);
						imageList.add(remoteFile);
						Logger.debug("ICatchDeviceRouter", "IMG NAME:" + remoteFile.remoteUrl);
						if(!StringUtils.isEmpty(remoteFile.remoteUrl)){
							boolean isFrontFile = isFrontFile(remoteFile);
							// One back-camera file upgrades a single-camera device to camCount 2
							// and saves that. Once isDoubleCam holds, front files get postion 1
							// and back files 2.
							if(!isFrontFile && !device.isDoubleCam()){
								device.camCount = 2;
								DalterexSDK.getModule(CameraService.class).devDao.updateCamCount(device);
							}
							if(device.isDoubleCam()){
								remoteFile.postion = isFrontFile ? 1 : 2;
							}
						}
					}
				}
				if(fileOperation.needsRefresh){
					fileOperation.refreshFileList(ICatchFile.TYPE_VIDEO, 0);
					totalCount = fileOperation.getFileCount();
					Logger.debug("ICatchDeviceRouter", "video count:" + totalCount);
				}
				// videos are fetched in pages of 500 until one page yields a file
				pageCount = (totalCount/500) + ((totalCount%500 > 0) ? 1 : 0);
				// Stops at the first page that adds a regular video, leaving later pages for
				// handleDeviceRemoteFileMoreList. A page holding only JPG, hidden or emergency
				// files does not stop the loop.
				while(videoList.size() <= 0 && curPage < pageCount){
					if(curPage > 0){
						// The 300 ms pause separates successive page requests and is skipped
						// before the first.
						ThreadUtil.sleep(300L);
					}
					int start = curPage * 500 + 1;
					// Ranges are 1-based and inclusive. For 1,234 files, page 0 is 1 to 500, page
					// 1 is 501 to 1000, and the last page is 1001 to 1001 + (1233 % 500 = 233) =
					// 1234.
					int end = start + ((curPage < pageCount - 1) ? 499 :((totalCount - 1) % 500));
					curPage += 1;
					List<ICatchFile> videoFiles = fileOperation.getFiles(ICatchFile.TYPE_ALL, start,end);
					if(videoFiles != null && !videoFiles.isEmpty()){
						ICatchFile file = null;
						for (int i = 0; i < videoFiles.size(); i++) { 
							file = videoFiles.get(i); 
							if(file != null){
								if (!StringUtils.isEmpty(file.getFileName())) { 
								 // TYPE_ALL also returns the images listed above, so names ending
								 // in upper-case JPG are dropped.
								 if(file.getFileName().endsWith("JPG")){
									 continue;
								 }   
								}
								RemoteFile remoteFile = ICatchHelper.toRemoteFile(file, ICatchFile.TYPE_VIDEO, sdf);
								Logger.debug("ICatchDeviceRouter", "VIDEO NAME:" + remoteFile.remoteUrl);
								if(hiddenFileNames.contains(remoteFile.name)){
									Logger.debug("ICatchDeviceRouter", "VIDEO is not exist on dev, NAME:" + remoteFile.remoteUrl);
									continue;
								}
								// Emergency files get makeType 1 and their own list, and they do
								// not count toward ending the paging loop.
								if(CameraMediaUtils.isEmergencyFile(remoteFile.remoteUrl)){
									remoteFile.makeType = 1;
									emergencyFileList.add(remoteFile);
								}else{
									videoList.add(remoteFile);
								}
								if(!StringUtils.isEmpty(remoteFile.remoteUrl)){
									boolean isFrontFile = isFrontFile(remoteFile);
									if(!isFrontFile && !device.isDoubleCam()){
										device.camCount = 2;
										DalterexSDK.getModule(CameraService.class).devDao.updateCamCount(device);
									}
									if(device.isDoubleCam()){
										remoteFile.postion = isFrontFile ? 1 : 2;
									}
								}
							}
						}
					}
				}
				
				if(imageList.size() > 0 || videoList.size() > 0 || emergencyFileList.size() > 0){
					Collections.sort(imageList);
					Collections.sort(videoList);
					Collections.sort(emergencyFileList);
				}
			}
			// The album service receives the lists even when they are empty, along with an empty
			// fourth list.
			DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(imageList,
					videoList, emergencyFileList, new ArrayList<RemoteFile>());
			
			CameraSettingsManager.getInstance().listing = false;
			return okResult;
		}
	}
	
	@Override
	public synchronized List<RemoteFile> handleDeviceRemoteFileMoreList(Device device, int type) {
		Logger.debug("ICatchDeviceRouter","cur page:"+curPage);
		CameraSettingsManager.getInstance().listing = true;
		final int originPage = curPage;
		List<RemoteFile> videoList = new LinkedList<RemoteFile>();
		while(videoList.size() <= 0 && curPage < pageCount){
			// The pause is skipped only before the first page of this call.
			if(curPage > originPage){
				ThreadUtil.sleep(300L);
			}
			int start = curPage*500 + 1;
			int end = start + ((curPage < pageCount - 1) ? 499 :((totalCount - 1) % 500));
			curPage += 1;
			Logger.debug("ICatchDeviceRouter",  "page: "+(curPage - 1)+",cur start:"+start+",end:"+end);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			List<ICatchFile> videoFiles = CameraSettingsManager.getInstance().fileOperator.getFiles(ICatchFile.TYPE_ALL, start,end);
			if(videoFiles != null && !videoFiles.isEmpty()){
				ICatchFile file = null;
				for (int i = 0; i < videoFiles.size(); i++) {
					file = videoFiles.get(i); 
					if(file != null){
						if (!StringUtils.isEmpty(file.getFileName())) { 
						 if(file.getFileName().endsWith("JPG")){
							 continue;
						 }   
						}
						RemoteFile remoteFile = ICatchHelper.toRemoteFile(file, ICatchFile.TYPE_VIDEO, sdf);
						Logger.debug("ICatchDeviceRouter", "VIDEO NAME:" + remoteFile.remoteUrl);
						if(hiddenFileNames.contains(remoteFile.name)){
							Logger.debug("ICatchDeviceRouter", "VIDEO is not exist on dev, NAME:" + remoteFile.remoteUrl);
							continue;
						}
						videoList.add(remoteFile);
						if(!StringUtils.isEmpty(remoteFile.remoteUrl)){
							boolean isFrontFile = isFrontFile(remoteFile);
							if(!isFrontFile && !device.isDoubleCam()){
								device.camCount = 2;
								DalterexSDK.getModule(CameraService.class).devDao.updateCamCount(device);
							}
							if(device.isDoubleCam()){
								remoteFile.postion = isFrontFile ? 1 : 2;
							}
						}
					}
				}
			}
		}
		CameraSettingsManager.getInstance().listing = false;
		return videoList;
	}

	@Override
	public int initDevceBaseInfo(Device device) {
		// uCode mirrors the manager: 0 when connected, -1 otherwise.
		device.uCode = CameraSettingsManager.getInstance().isConnected() ? 0 : -1;
		cmdSender.setDeviceDatetime(device);
		return 0;
	}

	@Override
	public void interruptDownload(Device device, RemoteFile rmtFile, TransferListener dloadListener) {
		if(device != null && rmtFile != null){
			cancelled = true;
			CameraSettingsManager.getInstance().fileOperator.cancelDownload();
			Logger.debug("ICatchDeviceRouter", "cancel download:" + rmtFile.remoteUrl);
			dloadListener.onStopped(rmtFile.remoteUrl, rmtFile.getDownloadDestPath());
		}
	}
	
	@Override
	public ApiEvent intoSettingUi(Device device, boolean intoOrOut) {
		if(intoOrOut){
			if(CameraSettingsManager.getInstance().stateOperator.isRecording()){
				cmdSender.setMediaRecordStatus(device, false);
			}
		}else{
			cmdSender.getMediaRecordStatus(device);
			settingRouter.loadingSettingItems(device);
			ThreadUtil.sleep(1000L);
		}
		return okResult;
	}

	@Override
	public ApiEvent queryMicStatus(Device device) {
		return okResult;
	}

	@Override
	public String queryPreviewUrl(Device device) {
		// A fixed H.264 stream on port 554, with width 960, height 544, bit rate 3,000,000 and 25
		// fps passed as query parameters.
		return "rtsp://" + device.ipAddrStr + ":554/H264?W=960&H=544&BR=3000000&FPS=25";
	}


	@Override
	public ApiEvent restoreFactorySettings(Device device) {
		return cmdSender.setDeviceReset(device);
	}

	@Override
	public ApiEvent setMediaWorkMode(Device device, int workMode) {
		if(device.recordInfo.isStarted && workMode != 1){
			cmdSender.setMediaRecordStatus(device, false);
		}
		ApiEvent result = okResult;
		int curWorkMode = DalterexSDK.getModule(CameraService.class).curWorkMode;
		
		if((curWorkMode == 0 && workMode == 1)
				||(curWorkMode == 1 && workMode == 0)){
			result = 
				CameraSettingsManager.getInstance().cameraClient.setMode(ICatchHelper.mapWorkMode(workMode, true)) ?
				okResult : failResult;
			Logger.debug("ICatchDeviceRouter", "set work mode ok: "+workMode+",sdk:"+ICatchHelper.mapWorkMode(workMode, true));
			ThreadUtil.sleep(1000L);
		}else{
			if(workMode == 1){
				CameraSettingsManager.getInstance().refreshMode();
			}else{
				Logger.debug("ICatchDeviceRouter", "set work mode: none");
			}
		}
		return result;
	}

	@Override
	public int switchCamera(Device device) {
		// The index flips between 0 and 1 locally before the write, and it stays flipped even when
		// the write fails and -1 is returned.
		device.params.camNumIndex = (device.params.camNumIndex+1)%2;
		boolean ret = CameraSettingsManager.getInstance()
				.propertyOperator.setIntValue(
						CameraSettingsManager.getInstance().deviceInfo.camNumIndexId, 
						device.params.camNumIndex);
		return ret ? 0 : -1;
	}

	@Override
	public ApiEvent takePhoto(Device device, int photoCameraType) {
		// Sets SDK mode 1, waits 300 ms, then reports whether the camera says the capture
		// succeeded.
		CameraSettingsManager.getInstance().cameraClient.setMode(1);
		ThreadUtil.sleep(300L);
		boolean ok = CameraSettingsManager.getInstance().cameraClient.isCaptureSuccess();
		return ok ? okResult : failResult;
	}
}
