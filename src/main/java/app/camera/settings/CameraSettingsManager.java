/*
 * Keeps one shared set of iCatch SDK sessions and the operator objects built on them.
 * connectDevice and prepare first call destroy(false), record the target device and its
 * capability, then call connect. connect opens the transport, the camera session and the panorama
 * session and, on success, builds the camera client and the operators through initClients.
 * connectState, destroyed, curDevice and deviceInfo form the shared state that other classes read,
 * and destroy resets it and releases the transport and sessions. The router and the helper reach
 * all of this through getInstance.
 */
package app.camera.settings;

import com.icatchtek.control.customer.ICatchCameraSession;
import com.icatchtek.pancam.customer.ICatchPancamSession;
import com.icatchtek.reliant.customer.transport.ICatchINETTransport;
import com.dalterex.app.core.custom.impl.soc.icatch.sdkapi.PanoramaPreviewPlayback;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import app.camera.settings.capability.DeviceCapability;
import app.camera.settings.operator.CameraParamSource;
import app.camera.settings.operator.FileOperator;
import app.camera.settings.operator.InfoOperator;
import app.camera.settings.operator.PancamOperator;
import app.camera.settings.operator.PanoramaPlaybackOperator;
import app.camera.settings.operator.PlaybackControl;
import app.camera.settings.operator.StateOperator;

import app.base.util.Logger;

public class CameraSettingsManager {

	public static final String TAG = "ICatchMgr";

	public static CameraSettingsManager instance;

	public CameraSession cameraSession;
	public ICatchINETTransport transport;
	public PanoramaSession pancamSession;
	// 0 = connected, 1 = not connected
	public int connectState = 1;
	public InfoOperator infoClient;
	public StateOperator stateOperator;
	public CameraParamSource propertyOperator;
	public CameraParamSource controlOperator;
	public PlaybackControl playbackControl;
	public PancamOperator eventDispatcher;
    public CameraClient cameraClient;
	public FileOperator fileOperator;
	/**
	 * When false, ICatchHelper.loadThumbnail returns false before it fetches any buffer.
	 */
	public boolean thumbnailAllowed = true;
	public DeviceCapability deviceInfo;
	/**
	 * Starts true so that destroy does nothing on a manager that never connected; connect clears
	 * it before any SDK call.
	 */
	public boolean destroyed = true;
	/**
	 * Holds the mode code last chosen by refreshMode and sent to the camera client.
	 */
	public int sessionState ;
	public Device curDevice;
	/**
	 * Set by the router while it fetches remote file lists, and reset to false when the fetch
	 * returns.
	 */
	public boolean listing = false;
	
	/**
	 * Creates the instance on the first call; the second null check inside the lock stops two
	 * threads that both saw null from each building one.
	 */
	public static CameraSettingsManager getInstance() {
		if (instance == null) {
			synchronized (CameraSettingsManager.class) {
				if (instance == null) {
					instance = new CameraSettingsManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns true only if the transport, the camera session and the panorama session all come up.
	 * Any exception is logged and leaves connectState at 1, so the result is false. The session
	 * fields are overwritten, so connectDevice and prepare call destroy(false) before this.
	 */
	public final boolean connect(String url) {
		Logger.debug(TAG, "start to connet to device.");
		cameraSession = new CameraSession();
		pancamSession = new PanoramaSession();
		ICatchINETTransport transport = new ICatchINETTransport(url);
		// The transport is stored, and the manager marked live, before prepareTransport, so
		// destroy can release it even if a later step throws or fails.
		this.transport = transport;
		destroyed = false;
		connectState = 1;
		try {
			transport.prepareTransport();
			boolean succ = cameraSession.connect(transport, true);
			// Because && short-circuits, the panorama session is prepared only after the camera
			// session has connected.
			succ = succ && pancamSession.preparePanoramaSession(transport);
			if (succ) {
				cameraClient = new CameraClient(cameraSession.getCameraSession()
						.getControlClient(), ICatchCameraSession.getCameraAssist(transport));
				// connectState is set before initClients, so the manager counts as connected even
				// if an operator constructor throws; initClients logs that exception itself.
				connectState = 0;
				initClients();
			}
		} catch (Exception e) {
			Logger.exception(TAG, e);
		}

		return connectState == 0;
	}

	/**
	 * A device and its capability are recorded only when CameraService reports a connected device.
	 * If connect fails, both are cleared and false is returned.
	 */
	public synchronized boolean connectDevice(String url) {
		destroy(false);
		Device device = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
		if((device != null) && device.isConnected()){
			this.curDevice = device;
			deviceInfo = CapabilityProvider.getCapability(this.curDevice);
		}
		if (!connect(url)) {
			curDevice = null;
			deviceInfo = null;
			return false;
		}
		destroyed = false;
		return true;
	}

	/**
	 * Called by CameraService before the router connects an iCatch device. Opens the SDK session
	 * at device.ipAddrStr as connectDevice does, for this device, which is not yet the service's
	 * connected device. On failure, the device and the capability are cleared again.
	 */
	public synchronized boolean prepare(Device device) {
		destroy(false);
		this.curDevice = device;
		deviceInfo = CapabilityProvider.getCapability(device);
		if (!connect(device.ipAddrStr)) {
			curDevice = null;
			deviceInfo = null;
			return false;
		}
		destroyed = false;
		return true;
	}

	public boolean isConnected() {
		return connectState == 0;
	}

	/**
	 * Wraps each SDK client of the two sessions in an operator. propertyOperator and
	 * controlOperator are separate CameraParamSource instances over the same property and control
	 * clients, and fileOperator reads its parameters through controlOperator. An exception is
	 * logged and ends construction at that point, and the fields after it keep their earlier
	 * values.
	 */
	public final void initClients() {
		Logger.debug(TAG, "initClient");
		ICatchCameraSession session = this.cameraSession.getCameraSession();
		ICatchPancamSession pSession = pancamSession.getPanoramaSession();
		try {
			infoClient = new InfoOperator(session.getInfoClient());
			propertyOperator = new CameraParamSource(session.getPropertyClient(), session.getControlClient());
			stateOperator = new StateOperator(session.getStateClient());
			controlOperator = new CameraParamSource(session.getPropertyClient(), session.getControlClient());
			fileOperator = new FileOperator(session.getPlaybackClient());
			new PanoramaPlaybackOperator(pSession);
			new PanoramaPreviewPlayback(pSession);
			playbackControl = new PlaybackControl(pSession);
			eventDispatcher = new PancamOperator(pSession);
			fileOperator.setParamSource(controlOperator);
		} catch (Exception e) {
			Logger.exception(TAG, e);
		}
		// This is outside the try block, so the listener is created even when an operator
		// constructor threw.
		new StateListener(controlOperator);
	}

	/**
	 * Null is ignored. curDevice is replaced and its capability reloaded only when no device is
	 * held or the uuid differs, so the same uuid keeps the existing capability.
	 */
	public synchronized void updateDevice(Device device) {
		if (device == null) {
			return;
		}
		
		Logger.debug(TAG, "update device :" + device.deviceName+"\uff0cuuid:"+device.devUuid);
		if (this.curDevice == null
				|| this.curDevice != null
						&& !this.curDevice.devUuid.equals(device.devUuid)) {
			this.curDevice = device;
			deviceInfo = CapabilityProvider.getCapability(this.curDevice);
		}
	}

	// picks the session mode code from the camera's current state
	public void refreshMode() {
		// Checks run in the order recording, playback, capture. Recording and the case where none
		// of them holds both give mode 2. stateOperator and cameraClient must already have been
		// set by a successful connect.
		if(stateOperator.isRecording()){
			sessionState = 2;
		}else if(stateOperator.isPlayback()){
			sessionState = StateOperator.MODE_PLAYBACK;
		}else if(stateOperator.isCapturing()){
			sessionState = StateOperator.MODE_CAPTURE;
		}else{
		    sessionState = 2;
		}
		cameraClient.setMode(sessionState);
	}
	
	/**
	 * Does nothing once destroyed. With reportDisconnect set, CameraService is told about the device
	 * before curDevice is cleared.
	 */
	public synchronized void destroy(boolean reportDisconnect) {
		if(this.destroyed){
			return;
		}
		Logger.debug(TAG, "icatch mgr destroy...");
		connectState = 1;
		try {
			if(transport != null) {
			    transport.destroyTransport();
			}
			// The panorama session is released inside the same check because connect always
			// creates both sessions together.
			if(cameraSession != null){
				cameraSession.destroy();
				pancamSession.destroyPanoramaSession();
				cameraSession = null;
				pancamSession = null;
			}
		} catch (Exception e) {
			Logger.exception(TAG, e);
		}
		if(reportDisconnect){
			DalterexSDK.getModule(CameraService.class).deviceDisconnect(this.curDevice);
		}
		
		this.curDevice = null;
		deviceInfo = null;
		this.destroyed = true;
		Logger.debug(TAG, "icatch mgr destroy done");
	}
	
	
}
