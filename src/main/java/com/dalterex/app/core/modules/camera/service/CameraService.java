/*
 * Keeps the list of known Wi-Fi camera devices, loaded from the device DAO, and tracks the one
 * currently connected together with its router, command sender, heartbeat and work mode.
 * deviceDiscover matches the phone's current Wi-Fi and the detector's result against that list,
 * creating or updating a Device, saving it and pinning it through its weight. deviceConnect then
 * builds a sender and router from the detector, connects, and on success stores the router and
 * current device and posts an event; deviceDisconnect undoes that shared state. init must run
 * before initDelay, and deviceList stays null until initDelay has run.
 */
package com.dalterex.app.core.modules.camera.service;

import lib.app.modules.camera.soc.detect.SocCameraDetector;
import app.detect.SocDetectInfo;
import app.detect.SocUtils;
import lib.app.modules.camera.soc.detect.type7.Type7Manager;
import app.camera.settings.CameraSettingsManager;
import app.detect.session.ConfigHolder;
import lib.app.modules.live.gps.check.GpsStatusChecker;
import lib.app.modules.util.NameFormatter;
import lib.app.modules.util.NetUtils;
import app.util.StringUtils;
import app.base.util.Logger;
import app.base.util.ThreadUtil;
import app.kit.base.net.message.ApiEvent;
import app.AppHolder;
import com.dalterex.app.core.custom.api.AbsApi;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.ICameraSevice;
import com.dalterex.app.core.modules.camera.db.DeviceCloudDaoPlus;
import com.dalterex.app.core.modules.camera.db.DeviceDaoPlus;
import com.dalterex.app.core.modules.camera.model.Device;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Also subscribes to CameraEBusMsg on the EventBus, so the instance must be registered elsewhere
 * for onDeviceMsgReceive to fire.
 */
public class CameraService extends AbsService implements ICameraSevice {
	
	/**
	 * With SOURCE retention this marker is dropped from compiled classes; it only labels ints
	 * meant to hold one of the four mode constants below.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface WorkMode{}

	public static final int CAMERA_PHOTO_MODE = 0;		//拍照模式
	public static final int CAMERA_MOVIE_MODE = 1;		//录像模式
	public static final int CAMERA_PLAYBACK_MODE = 2;	//回放模式
	public static final int CAMERA_SETTING_MODE = 3;	//设置模式

	/**
	 * Stays null until initDelay; deviceConnect reads the active network through it.
	 */
	public PhoneService phoneService;

	/**
	 * New devices are inserted at index 0, and a weight of 1 marks the pinned device.
	 */
	public List<Device> deviceList; // 所有存在的可用wifi设备
	/**
	 * Set only when connectDev reports uCode 0, and cleared by every deviceDisconnect whatever
	 * device is passed.
	 */
	public AbsDeviceRouter deviceRouter = null;
	// 当前连接的设备
	public Device curConnectedDevice;
	/**
	 * Replaced on each deviceConnect that gets past the already-connected check; syncTimeFormat
	 * sends through it.
	 */
	public AbsDevApiSender cmdSender;
	
	/**
	 * Owned here: a replaced bitmap is recycled in updatePreviewCachedBitmap, and onDestroy
	 * recycles the last one.
	 */
	public Bitmap cachePriviewBitmap;
	public DeviceDaoPlus devDao;
	public DeviceCloudDaoPlus devCloudDao;
	public SocCameraDetector socCameraDetector;
	
	/**
	 * Static, so it is shared across instances and emptied on every disconnect.
	 */
	public static Set<String> supportCmdSet = new HashSet<>();
	/**
	 * Changed only by _swithchWorkMode after the device accepts the new mode.
	 */
	public @WorkMode int curWorkMode = CAMERA_MOVIE_MODE;
	public HeartbeatMgr heartbeatMgr;

	/**
	 * Polled by swithchWorkMode, which forces it to false when waiting times out.
	 */
	public boolean isPreviewRunning = false;

	public CameraService(Context context) {
		super(context);
	}

	@Override
	public void init() {
		// These must exist before initDelay, which reads devDao, and before any connect, which
		// uses heartbeatMgr.
		devDao = new DeviceDaoPlus();
		devCloudDao = new DeviceCloudDaoPlus();
		socCameraDetector = new SocCameraDetector();
		
		heartbeatMgr = new HeartbeatMgr(this);
	}

	@Override
	public void initDelay() {
		phoneService = DalterexSDK.getModule(PhoneService.class);

		// Every stored device starts with its API type equal to its stored device type.
		deviceList = this.devDao.getDevicesOrderByAccessDate();
		for(Device d : deviceList) {
			d.devApiType = d.devType;
		}
	}

	@Override
	public void onDestroy() {
		heartbeatMgr.destroy();

		if (cachePriviewBitmap != null) {
			if (!cachePriviewBitmap.isRecycled()) {
				cachePriviewBitmap.recycle();
			}
			cachePriviewBitmap = null;
		}
	}

	@Override
	public Device getLastConnectedDev() {
		return this.devDao.getLastAccessedDevice();
	}

	/**
	 * Returns the first device whose non-empty ssid equals targetSsid, or null when the list is
	 * null, empty or has no match.
	 */
	private Device getExistDeviceBySsid(String targetSsid) {
		if (this.deviceList != null && this.deviceList.size() > 0) {
			for (Device device : this.deviceList) {
				if (!StringUtils.isEmpty(device.ssid) && device.ssid.equals(targetSsid)) {
					return device;
				}
			}
		}
		return null;
	}

	/**
	 * 设置当前连接的设备
	 */
	private void setCurConnectDev(Device dev) {
		Logger.debug(TAG, "setCurConnectDev dev = " + (dev!=null?dev.deviceName:"null"));
		this.curConnectedDevice = dev;
		// Each newly set current device gets its heartbeat started here.
		this.heartbeatMgr.start(curConnectedDevice);
	}

	/**
	 * Joins each device's toString with a blank line between entries.
	 */
	public String getCamerasInfo() {
		StringBuilder sb = new StringBuilder();
		for (Device dev : this.getDeviceList()) {
			sb.append(dev.toString());
			sb.append("\n\n");
		}
		return sb.toString();
	}

	@Override
	public boolean isDeviceNetworkConnected(String deviceSsid) {
		// Compares the cleaned SSID of the phone's current Wi-Fi with deviceSsid exactly; an empty
		// argument is never a match.
		if(StringUtils.isEmpty(deviceSsid)) {
			return false;
		}

		WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		if (wifiInfo != null && !StringUtils.isEmpty(wifiInfo.getSSID())) {
			String curWiFiCleanedSsid = StringUtils.cleanSsid(wifiInfo.getSSID());
			if (curWiFiCleanedSsid.equals(deviceSsid)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void deviceConnect(Device dev) {
		// The previous device is disconnected only if it is a different object; if no device is
		// current, deviceDisconnect returns at once.
		dev.devApiType = dev.devType;
		if (dev != curConnectedDevice) {
			deviceDisconnect(curConnectedDevice);
		}

		Logger.debug(TAG, "-deviceConnect-"+dev.ssid);
		// On API 23 and up an already connected device returns early only if an active network
		// exists; below 23 isConnected alone is enough, and uCode 0 marks success.
		if(Build.VERSION.SDK_INT >= 23) {
			dev.network = phoneService.netMgr.netConnMgr.getActiveNetwork();
			if(dev.isConnected() && dev.network != null) {
				dev.uCode = 0;
				return;
			}
		}else {
			if(dev.isConnected()) {
				dev.uCode = 0;
				return;
			}
		}

		// Both sender and router come from the detector for this device, so a null router ends at
		// the failure path below.
		this.cmdSender = socCameraDetector.createApiSender(dev);
		AbsDeviceRouter router = this.socCameraDetector.createRouter(context, dev);
		
		if(router != null) {
			Logger.debug(TAG, "-deviceConnect router-"+router.toString());
			// the preview's lock shows where the family has the lock request
			AppHolder.getInstance().behaviorRegistry.getDeviceBehavior(dev).supportsLock = cmdSender.hasRequest(dev, AbsApi.Media_Video_Lock);
			// API types 4, 7 and 8 each get their own manager prepared before connectDev runs.
			if(dev.devApiType == 4) {
				ConfigHolder.getInstance().prepare(dev);
			} else if(dev.devApiType == 7) {
				Type7Manager.getInstance().prepare(dev);
			} else if(dev.devApiType == 8) {
				CameraSettingsManager.getInstance().prepare(dev);
			}
			// connectDev fills dev.uCode, and only 0 counts as connected.
			router.connectDev(dev, 0, true);
			if(dev.uCode == 0) {
				this.deviceRouter = router;

				// Clears network on every known device so only the new current device holds the
				// active network.
				for(Device item : this.deviceList){
					item.network = null;
				}

				dev.network = phoneService.netMgr.netConnMgr.getActiveNetwork();
				setCurConnectDev(dev);

				router.getDevInfosWhenConnected(dev);

				// On this path the router and current device are already set and the heartbeat
				// started, but the connect event is not posted.
				if(!SocUtils.isCompatibleDevice(dev)) {
					Logger.error(TAG, "not allow to use this app:" + DalterexSDK.appMode.name());
					dev.status.isConnected = false;
					return;
				}
				EventBus.getDefault().post(new CameraEBusMsg(263425, dev));
				return;
			}
		}
		// Reached when there is no router or uCode is not 0.
		dev.network = null;
	}

	/**
	 * A weight of 1 means already pinned, so nothing is saved or posted; otherwise every weight is
	 * reset to 0, dev gets 1, the whole list is saved and an event is posted.
	 */
	public synchronized void setDeviceStick(Device dev) {
		if (dev.weight == 1) {
			return;
		} else {
			Iterator iterator = this.deviceList.iterator();

			while(iterator.hasNext()) {
				Device item = (Device)iterator.next();
				item.weight = 0;
			}

			dev.weight = 1;
			this.devDao.save(this.deviceList);
			EventBus.getDefault().post(new CameraEBusMsg(264705, dev));
		}
	}

	/**
	 * 开启或关闭当前连接设备的心跳
	 * @param isEnable
	 */
	@Override
	public void setHearbeatEnable(boolean isEnable) {
		// With no current device there is nothing to start or stop.
		if(this.curConnectedDevice == null) {
			return ;
		}
		if(isEnable) {
			this.heartbeatMgr.start(curConnectedDevice);
		}else {
			this.heartbeatMgr.stop(curConnectedDevice);
		}
	}

	@Override
	public void setHearbeatEnable(Device device, boolean isEnable) {
		if(isEnable) {
			this.heartbeatMgr.start(device);
		}else {
			this.heartbeatMgr.stop(device);
		}
	}

	public int switchCamera(Device dev) {
		// Read once: a disconnect on another thread may clear the field meanwhile.
		AbsDeviceRouter router = this.deviceRouter;
		return router == null ? -1 : router.switchCamera(dev);
	}

	/**
	 * Asking for the current mode returns true at once without any device call; API type 1 devices
	 * also need working storage.
	 */
	public synchronized boolean swithchWorkMode(Device dev, @WorkMode int toMode) {
		if(toMode == this.curWorkMode) {
			return true;
		}
		if(dev.devApiType == 1 && !dev.status.isStorageCanWork()) {
			Logger.debug(TAG, "sd card can't work.");
			return false;
		}
		// The wait polls every 300 ms while a preview runs on a device that is not type 7:
		// duration goes 0, 300, up to 9900, then 10200, so at most 34 sleeps before the timeout
		// forces isPreviewRunning off.
		long timeout = 10000;
		long duration = 0;
		// 等待预览结束
		while (duration < timeout && isPreviewRunning && SocUtils.isNotDevType7(dev)) {
			ThreadUtil.sleep(300L);
			duration += 300;
			Logger.debug(TAG, "wait player task pool: " + duration);
		}
		if (duration >= timeout) {
			isPreviewRunning = false;
			Logger.warn(TAG, "wait player task pool timeout !");
		}
		// 暂停下载并等待
		if (toMode == CAMERA_MOVIE_MODE) {
			((AlbumService) DalterexSDK.getModule("module_album")).remoteResService.downloadKeeper.pauseAndWait();
			((AlbumService) DalterexSDK.getModule("module_album")).cameraDownloadMgr.stopDownloadAndWait();
		}
		// Before this point, switching to movie mode pauses album downloads and stops camera
		// downloads, waiting for each.
		Logger.debug(TAG, "[start] to switch mode to " + toMode + ",current mode is:" + this.curWorkMode);
		boolean isSuc = this._swithchWorkMode(dev, toMode);
		Logger.debug(TAG, "[end] to switch mode to " + toMode + ", is success:" + isSuc);
		return isSuc;
	}
	
	/**
	 * The router is read once; success needs response code 0, after which curWorkMode changes and
	 * the new mode is posted. A null router gives false.
	 */
	private boolean _swithchWorkMode(Device dev, @WorkMode int toMode) {
		AbsDeviceRouter router = this.deviceRouter;
		if(router != null && router.setMediaWorkMode(dev, toMode).code == 0) {
			this.curWorkMode = toMode;

			EventBus.getDefault().post(new CameraEBusMsg(265489, Integer.valueOf(this.curWorkMode)));
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * A null bitmap is ignored and the old one kept.
	 */
	public synchronized void updatePreviewCachedBitmap(Bitmap bmp) {
		if(bmp != null) {
			if(this.cachePriviewBitmap != null) {
				if(!this.cachePriviewBitmap.isRecycled()) {
					this.cachePriviewBitmap.recycle();
				}
				this.cachePriviewBitmap = null;
			}
			this.cachePriviewBitmap = bmp;
		}
	}

	public ApiEvent syncTimeFormat(int is12) {
		// Uses the current device, whatever device the UI shows.
		return this.cmdSender.setDevTimeFormat(curConnectedDevice, is12);
	}
	
	public ApiEvent takePhoto(Device dev) {
		AbsDeviceRouter router = this.deviceRouter;
		// Without a router the caller gets an ApiEvent with code -1; the current work mode goes
		// along with the shot.
		return router == null ? new ApiEvent(-1) : router.takePhoto(dev, this.curWorkMode);
	}

	/**
	 * 断开当前选择的摄像头
	 */
	@Override
	public void deviceDisconnect(Device dev) {
		// Closes the router's UDP handler, stops the heartbeat, clears the device status and
		// router, posts the disconnect event, then empties shared command and GPS state.
		if(dev == null) {
			return ;
		}
		AbsDeviceRouter router = this.deviceRouter;
		if (router != null) {
			if (router.udpSocketHandler != null) {
				router.udpSocketHandler.close();
			}
		}
		this.heartbeatMgr.stop(dev);
		dev.clearStatus();
		this.deviceRouter = null;

		EventBus.getDefault().post(new CameraEBusMsg(263426, dev));
		Logger.debug(TAG, "device is disconnected:"+dev.ssid);

		CameraService.supportCmdSet.clear();
		// 清除直播检查gps的点
		GpsStatusChecker.liveCheckGpsPointList.clear();
		this.curConnectedDevice = null;
	}

	public boolean isCurDevConnected() {
		if(this.curConnectedDevice != null && this.curConnectedDevice.isConnected()) {
			return true;
		}
		return false;
	}
	
	public boolean isDevTypeConnected(int devType) {
		return this.isCurDevConnected() && this.curConnectedDevice.devType == devType;
	}
	
	/**
	 * Resolves which stored device matches what the phone is on, or builds a new one, fills it
	 * from detection results, saves it and pins it; returns null when nothing is recognized.
	 */
	@Override
	public Device deviceDiscover(Device dev) {
		// 1.顺着用户手机所连接的wifi入手，直接搜寻出所要的设备信息
		PhoneService netService = (PhoneService)DalterexSDK.getModule("module_phone");
		String ssidFromPhone = netService.netMgr.getValidConnectedSsid();
		Logger.debug(TAG, "SSID from phone sdk:"+ssidFromPhone);
		SocDetectInfo socInfo;
		// Without a device, the type is detected from the gateway IP of the current network.
		if(dev == null) {
			// 2. 根据手机当前网络判断设备类型
			int devType = socCameraDetector.detectDevType(NetUtils.getGatewayIp(context));
			socInfo = socCameraDetector.detectByType(devType);
		}else {
			// If the phone is on a different SSID that is already stored, that stored device is
			// returned without running detection.
			if(!StringUtils.isEmpty(ssidFromPhone) && !ssidFromPhone.equals(dev.ssid)) {
				Device existDev = getExistDeviceBySsid(ssidFromPhone);
				if (existDev != null) {
					return existDev;
				}
			}
			socInfo = socCameraDetector.detect(dev);
		}
		// A devType of -1 means nothing was recognized: every connected device in the list is
		// disconnected.
		if(socInfo.devType == -1) {
			// 没有识别出设备，断开所有已连接的设备
			Iterator iterator = this.deviceList.iterator();

			while(iterator.hasNext()) {
				Device item = (Device)iterator.next();
				if(item.isConnected()) {
					deviceDisconnect(item);
				}
			}
			return null;
		}
		
		// The phone's SSID wins when detection gave none or either contains the other, e.g. phone
		// CAM_A1B2 and detected CAM_A1 give CAM_A1B2.
		if(!StringUtils.isEmpty(ssidFromPhone)) {
			if(StringUtils.isEmpty(socInfo.ssid) || ssidFromPhone.contains(socInfo.ssid) || socInfo.ssid.contains(ssidFromPhone)) {
				socInfo.ssid = ssidFromPhone;
			}
		}

		String localSsid = (dev == null ? null : dev.getSsid());
		// If the caller's device has another SSID than the resolved one, a stored device with the
		// resolved SSID is returned as is.
		if(!StringUtils.isEmpty(localSsid) && !localSsid.equals(socInfo.ssid)) {
			Device existDev = getExistDeviceBySsid(socInfo.ssid);
			if (existDev != null) {
				return existDev;
			}
		}

		Device targetDev = null;
		Iterator iterator = this.deviceList.iterator();

		Device knownDev;

		while(iterator.hasNext()) {
			knownDev = (Device)iterator.next();
			// 从devList里边检查ssid或则类型是否一致
			if(socInfo.devType == knownDev.devType && (knownDev.ssid.equals(socInfo.ssid) || socInfo.devType == 8 && knownDev.ssid.startsWith("IC_") && socInfo.ssid.startsWith("IC_"))) {
				targetDev = knownDev;
				break;
			}
		}
		
		// 3. 创建设备 or 更新设备信息
		if(targetDev == null) {
			// Unmatched results become a new device at the front of the list.
			targetDev = new Device();
			targetDev.devUuid = socInfo.uuid;
			targetDev.model = socInfo.model;
			targetDev.brand = socInfo.brand;
			targetDev.sp = socInfo.sp;
			this.deviceList.add(0, targetDev);
		}else {

			// A type 4 device with this exact UUID has its UUID and bssid blanked, so both are
			// filled again below, and takes model, brand and sp from detection.
			if(targetDev.devApiType == 4 && "f2dd3cd7-b026-40aa-aaf4-f6ea07376490".equalsIgnoreCase(targetDev.devUuid)) {
				targetDev.devUuid = "";
				targetDev.bssid = "";
				targetDev.model = socInfo.model;
				targetDev.brand = socInfo.brand;
				targetDev.sp = socInfo.sp;
			}else {
				// Otherwise detection only fills model, brand and sp where the stored values are
				// empty.
				if(StringUtils.isEmpty(targetDev.model) && !StringUtils.isEmpty(socInfo.model)) {
					targetDev.model = socInfo.model;
					targetDev.brand = socInfo.brand;
				}
				if(StringUtils.isEmpty(targetDev.sp) && !StringUtils.isEmpty(socInfo.sp)) {
					targetDev.sp = socInfo.sp;
				}
			}
		}

		// A reported firmware version always replaces the stored one.
		if(!StringUtils.isEmpty(socInfo.fwver)) {
			targetDev.version = socInfo.fwver;
		}

		int sock_port = socCameraDetector.getSocketPort(socInfo.devType);
		String str_ip = socCameraDetector.getIpAddr(socInfo.devType);
		// 4. 设置设备id 
		if(StringUtils.isEmpty(targetDev.devUuid)) {
			// An empty UUID is resolved from the device list, SSID and IP.
			targetDev.devUuid = SocUtils.resolveDeviceId(this.deviceList, socInfo.ssid, str_ip);
		}

		// With no SSID at all, the UUID serves as the SSID.
		if(StringUtils.isEmpty(socInfo.ssid)) {
			socInfo.ssid = targetDev.devUuid;
		}

		SocUtils.prefixModelToUuid(targetDev, false);

		// An empty bssid falls back to the UUID.
		if(StringUtils.isEmpty(targetDev.bssid)) {
			targetDev.bssid = targetDev.devUuid;
		}
		
		// The display name is the SSID truncated to 22 by NameFormatter.
		targetDev.deviceName = NameFormatter.truncate(socInfo.ssid, 22);
		targetDev.ssid = socInfo.ssid;
		targetDev.wifiPwd = socInfo.password;
		targetDev.devType = targetDev.devApiType = socInfo.devType;
		targetDev.mailSocketPort = sock_port;
		targetDev.ipAddrStr = str_ip;
		targetDev.appIp = NetUtils.getLocalIp(context);
		// Stamping the access time keeps getDevicesOrderByAccessDate and getLastAccessedDevice
		// current.
		targetDev.lastAccessDate = System.currentTimeMillis();

		this.devDao.save(targetDev);
		// Pinning runs after the save; if the weight changes, the whole list is saved again.
		this.setDeviceStick(targetDev);

		return targetDev;
	}

	@Override
	public void deviceDelete(Device device) {
		// A connected device is disconnected first, then removed from the list, the DAO and the
		// cloud DAO.
		if(device.isConnected()) {
			deviceDisconnect(device);
		}
		deviceList.remove(device);
		devDao.delete(device.id);
		devCloudDao.deleteDeviceCloudByUuid(device.devUuid);

		// If the deleted device had weight, the first remaining device becomes the pinned one and
		// is saved.
		if(device.weight > 0 && !deviceList.isEmpty()) {
			deviceList.get(0).weight = 1;
			devDao.save(deviceList.get(0));
		}

		EventBus.getDefault().post(new CameraEBusMsg(264705, device));
	}

	public void deviceDeleteAll() {
		// An empty list does nothing and posts nothing; otherwise the event carries a null device.
		if (!deviceList.isEmpty()) {
			for (Device device : deviceList) {
				if(device.isConnected()) {
					deviceDisconnect(device);
				}
				devDao.delete(device.id);
				devCloudDao.deleteDeviceCloudByUuid(device.devUuid);
			}
			deviceList.clear();

			EventBus.getDefault().post(new CameraEBusMsg(264705, null));
		}
	}
	
	/**
	 * Runs on a background thread; these three message ids disconnect the device carried in the
	 * message.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onDeviceMsgReceive(CameraEBusMsg msgEBus) {
		switch(msgEBus.msgId) {
		case 262145:
		case 262150:
		case 262658:
			deviceDisconnect((Device)msgEBus.param);
			break;
		}
		
	}

	@Override
	public List<Device> getDeviceList() {
		return this.deviceList;
	}
	
	public Device getDeviceOfCurWiFi() {
		// Returns the stored device whose SSID equals the phone's cleaned current SSID, or null.
		if(this.deviceList == null || this.deviceList.isEmpty()) {
			return null;
		}
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if(wifiInfo != null && !StringUtils.isEmpty(wifiInfo.getSSID())) {
			String curWiFiCleanedSsid = StringUtils.cleanSsid(wifiInfo.getSSID());
			if(!StringUtils.isEmpty(curWiFiCleanedSsid)) {
				for(Device dev : this.deviceList) {
					if(curWiFiCleanedSsid.equals(dev. ssid)) {
						Logger.debug(TAG, "find cur device:"+dev.deviceName + ", for phone connected wifi:"+ curWiFiCleanedSsid);
						return dev;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Picks the highest weight with ties kept at the earliest index: weights 0,1,0 give index 1,
	 * and all zeros give index 0.
	 */
	public Device getStickDevice() {
		if(this.deviceList == null || this.deviceList.isEmpty()) {
			return null;
		}
		Device maxWeightDev = this.deviceList.get(0);
		for(Device item : this.deviceList) {
			if(item.weight > maxWeightDev.weight) {
				maxWeightDev = item;
			}
		}
		return maxWeightDev;
	}
}
