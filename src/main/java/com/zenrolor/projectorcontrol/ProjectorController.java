package com.zenrolor.projectorcontrol;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.zenrolor.ieulite.CaptureDelegate;
import com.zenrolor.ieulite.DeviceListener;
import com.zenrolor.ieulite.IEU_Capture;
import com.zenrolor.ieulite.IEU_Device;
import com.zenrolor.ieulite.IEU_ITS;
import com.zenrolor.ieulite.IEU_PJC;
import com.zenrolor.ieulite.IEU_PJCDelegate;
import com.zenrolor.ieulite.IEU_PJCResult;
import com.zenrolor.ieulite.IEU_SearchDev;
import com.zenrolor.ieulite.NetworkInfo;
import com.zenrolor.ieulite.PrepareStatus;
import com.zenrolor.ieulite.SearchDeviceListener;

import java.util.Locale;

/**
 * Process-wide bridge between the IEU library and one UI callback. It receives library events as
 * PJC, capture, device and search delegate, and keeps the connection and streaming flags the UI
 * reads.
 */
public class ProjectorController implements IEU_PJCDelegate, CaptureDelegate, DeviceListener,
		SearchDeviceListener {

	private static ProjectorController instance = new ProjectorController();
	private boolean streaming;
	private boolean imagePending;
	private boolean stopped;
	private boolean connected;
	private String ipAddress;
	private boolean unicastSearch;
	private int retryCount;
	private boolean interruptEnabled;
	
	
	public IEU_Device foundDevices[] = null;

	/**
	 * Static, so every instance shares one UI callback. Each notifier checks for null because no
	 * callback may be set yet.
	 */
	static private ProjectorCallback callback = null;

	/**
	 * Fallback size used whenever no projector is connected or the projector reports 0.
	 */
	private final int DEFAULT_SCREEN_WIDTH = 1280;
	private final int DEFAULT_SCREEN_HEIGHT = 800;

	/**
	 * Shared by the resolution and display getters. With no projector they return whatever either
	 * of them stored last, not always the default.
	 */
	private int width = DEFAULT_SCREEN_WIDTH;
	private int height = DEFAULT_SCREEN_HEIGHT;

	private boolean initialized = false;
	
	/*** Callback to UI ***/
	private void callbackOnSourceChanged() {
		if (callback != null) {
			callback.onSourceChanged();
		}
	}
	
	private void callbackOnVolumeChanged() {
		if (callback != null) {
			callback.onVolumeChanged();
		}
	}
	
	private void callbackOnPjcFoundDevice() {
		if (callback != null) {
			callback.onPjcFoundDevice();
		}
	}
	
	private void callbackOnChangeDeviceState() {
		if (callback != null) {
			callback.onChangeDeviceState();
		}
	}
	
	private void callbackOnReceiveGetDeviceInfo() {
		if (callback != null) {
			callback.onReceiveGetDeviceInfo();
		}
	}
	
	private void callbackOnPjcCommandInfo() {
		if (callback != null) {
			callback.onPjcCommandInfo();
		}
	}
	/**
	 * A lost-all notice is always followed by a connection-stopped notice, so the UI gets both.
	 */
	private void callbackOnLostAllDevice() {
		if (callback != null) {
			callback.onLostAllDevice();
		}
		callbackOnNotifyConnectionStopped();
	}
	
	private void callbackOnNotifyConnectionStopped() {
		if (callback != null) {
			callback.onNotifyConnectionStopped();
		}
	}
	
	private void callbackOnNotifyConnectionStarted() {
		if (callback != null) {
			callback.onNotifyConnectionStarted();
		}
	}
	
	// send the image if connected, otherwise count the retry
	private void sendImage() {
		if (!isConnected()) {
			++retryCount;
		} 
		else if(IEU_ITS.sharedITS().sendImage()){
			imagePending = false;
			retryCount = 0;
		}
	}
	
	/**
	 * The UI receives resume, then source, then volume, so it can refresh both after a resume.
	 */
	private void callbackOnResumeDevice() {
		if (callback != null) {
			callback.onResumeDevice();
			callback.onSourceChanged();
			callback.onVolumeChanged();
		}
	}
	/*** End Callback ***/
	
	/*** Singleton for controller ***/
	public static ProjectorController getInstance() {
		return instance;
	}

	public ProjectorController() {
	}
	
	/*** Get Projector Info ***/
	// set all members to initial value
	public void reset() {
		initialized = false;

		IEU_ITS.sharedITS().setMaxCaptureRate(0);

		streaming = false;
		imagePending = false;
		stopped = true;
		connected = false;
		// Cleared before startDeviceSearch, so the search started by reset is selected-device plus
		// broadcast only.
		unicastSearch = false;
		ipAddress = null;
		retryCount = 0;
		interruptEnabled = true;
		// Ten empty slots until a search callback replaces the array with the library's found
		// devices.
		foundDevices = new IEU_Device[10];

		width = DEFAULT_SCREEN_WIDTH;
		height = DEFAULT_SCREEN_HEIGHT;

		startDeviceSearch();
		initialized = true;
	}

	// return whether the controller has been initialized
	public boolean isInitialized() {
		return initialized;
	}

	// get the sources of connected projector
	public String[] getSources() {
		String[] names = null;
		if (IEU_ITS.sharedITS().countOfConnectedProjectors() != 0) {
			IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
			names = pro.sources();
		}
		return names;
	}

	// get the index source selected of connected projector
	public int getSelectedSourceIndex() {
		int ret = 0;
		if (IEU_ITS.sharedITS().countOfConnectedProjectors() != 0) {
			IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
			ret = pro.indexOfSelectedSource();
		}
		return ret;
	}

	/*************************** PROJECTOR INFORMATION *****************************/
	public String getProjectorName() {
		String ret = null;
		if (IEU_ITS.sharedITS().countOfConnectedProjectors() != 0) {
			IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
			ret = pro.name();
		}
		return ret;
	}

	public String getIpAddress() {
		String ret = null;
		if (IEU_ITS.sharedITS().countOfConnectedProjectors() != 0) {
			IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
			ret = pro.ipV4AddrStr();
		}
		return ret;
	}

	// get device resolution
	public int getResolutionWidth() {
		if (IEU_ITS.sharedITS().countOfConnectedProjectors() != 0) {
			width = IEU_ITS.sharedITS().projectorAtIndex(0).horResolution();
		}

		if (width == 0) {
			width = DEFAULT_SCREEN_WIDTH;
		}

		return width;
	}

	// get device resolution
	public int getResolutionHeight() {
		if (IEU_ITS.sharedITS().countOfConnectedProjectors() != 0) {
			height = IEU_ITS.sharedITS().projectorAtIndex(0).verResolution();
		}

		if (height == 0) {
			height = DEFAULT_SCREEN_HEIGHT;
		}

		return height;
	}

	// get device view width
	public int getDisplayWidth() {
		// The view size is used only in multi-connection mode and only when nonzero. Otherwise the
		// full resolution is used. Example: horView 640 in multi mode gives 640. With multi off, a
		// horResolution of 1920 gives 1920.
		if (IEU_ITS.sharedITS().countOfConnectedProjectors() != 0) {
			IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
			width = pro.horView();
			if (width == 0 || !pro.isMultiConnection()) {
				width = pro.horResolution();
			}
		}

		if (width == 0) {
			width = DEFAULT_SCREEN_WIDTH;
		}

		return width;
	}

	// get device view height
	public int getDisplayHeight() {
		if (IEU_ITS.sharedITS().countOfConnectedProjectors() != 0) {
			IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
			height = pro.verView();
			if (height == 0 || !pro.isMultiConnection()) {
				height = pro.verResolution();
			}
		}

		if (height == 0) {
			height = DEFAULT_SCREEN_HEIGHT;
		}

		return height;
	}

	// get volume of device connected
	public int getVolume() {
		int ret = 0;
		if (IEU_ITS.sharedITS().countOfConnectedProjectors() != 0) {
			IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
			if (pro != null) {
				ret = pro.volume();
			}
		}
		return ret;
	}

	// get maximum Volume of device connected
	public int getMaximumVolume() {
		int ret = 0;
		if (IEU_ITS.sharedITS().countOfConnectedProjectors() != 0) {
			IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
			if (pro != null) {
				ret = pro.maximumVolume();					
			}
		}
		return ret;
	}

	// get minimum Volume of device connected
	public int getMinimumVolume() {
		int ret = 0;
		if (IEU_ITS.sharedITS().countOfConnectedProjectors() != 0) {
			IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
			if (pro != null) {
				ret = pro.minimumVolume();
			}
		}
		return ret;
	}

	/*************************** PROJECTOR INFORMATION *****************************/

	/*************************** PROJECTOR ACTIONS *****************************/
	// Send request to get device informations
	public void requestDevicesInfo() {
		IEU_PJC.sharedPJC().send_GetDevicesInfo (this,
				IEU_ITS.sharedITS().projectors(),
				Locale.getDefault());
	}

	// set member user name
	public void setUserName(String user) {
		IEU_ITS.sharedITS().setUserName(user);
	}

	// send username to projector
	public void sendUserName(String user) {
		// No connected-count check here; the send happens only when projectorAtIndex(0) gives a
		// non-null device.
		IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
		if (pro != null) {
			pro.send_UserName(user);
		}
	}

	// set the picture mute state
	public void setPictureMuted(boolean muted) {
		IEU_ITS.sharedITS().setMutePicture(muted);
	}

	// power off the device
	public void powerOffProjector() {
		if (IEU_ITS.sharedITS().countOfConnectedProjectors() != 0) {
			IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);

			if (pro != null) {
				// The power-off command is sent before the local disconnect, while the device is
				// still attached.
				pro.send_PowerOff();
				disconnectAll();
			}
		}
	}

	// return whether muting picture is available on the projector
	public boolean canMutePicture() {
		IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
		// Picture mute is offered only in multi-connection mode.
		return (pro != null) && pro.isMultiConnection()
				&& pro.isAvailableToMutePicture();
	}

	// notify muting picture command
	public void requestPictureMute() {
		if (isConnected()) {
			IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
			if (pro != null) {
				pro.send_MutePicture(this);
			}
		}
	}

	// exec mute picture command
	public void sendPictureMute(boolean muted) {
		IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
		if (pro != null) {
			pro.send_MutePicture(muted);
		}
	}

	// return whether the projector can be controlled
	public boolean canControlProjector() {
		IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
		// In single-connection mode a non-null projector is always controllable. In
		// multi-connection mode it also needs the library's control-availability flag.
		return (pro != null)
				&& (!(pro.isMultiConnection() && !pro
						.isAvailableToControlProjector()));
	}

	// return the maximize result from projector
	public boolean canMaximize() {
		IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
		return (pro != null) && pro.isMultiConnection()
				&& pro.isAvailableToMaximize();
	}

	// return changing minimize result from projector
	public boolean canMinimize() {
		IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
		return (pro != null) && pro.isMultiConnection()
				&& pro.isAvailableToMinimize();
	}

	// return changing interrupt result from projector
	public boolean canChangeInterrupt() {
		IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
		return (pro != null) && pro.isMultiConnection()
				&& pro.isAvailableToChangeEnabledInterrupt();
	}

	// return changing presenter result from projector
	public boolean canChangePresenter() {
		IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
		return (pro != null) && pro.isMultiConnection()
				&& pro.isAvailableToChangePresenter();
	}

	// enable/disable multi connection
	public void setMultiConnection(boolean multiConnection) {
		IEU_ITS.sharedITS().setMultiConnection(multiConnection);
	}

	// notify change device to maximize the window
	public void requestMaximize() {
		IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
		if (pro != null) {
			pro.send_RequestToMaximize();
		}
	}

	// notify change device to minimize the window
	public void requestMinimize() {
		IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
		if (pro != null) {
			pro.send_RequestToChangeMinimize();
		}
	}

	// notify change to be presenter screen
	public void requestPresenterChange() {
		IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
		if (pro != null) {
			pro.send_RequestToChangePresenter();
		}
	}

	// send freeze picture command
	public void freezePicture() {
		if (IEU_ITS.sharedITS().countOfConnectedProjectors() != 0) {
			IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
			if (pro != null) {
				pro.send_FreezePicture(this);
			}
		}
	}

	// send resume freeze of picture command
	public void resumePicture() {
		if (IEU_ITS.sharedITS().countOfConnectedProjectors() != 0) {
			IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
			if (pro != null) {
				pro.send_ResumePicture(this);
			}
		}
	}

	// send mute sound command
	public void muteSound() {
		if (IEU_ITS.sharedITS().countOfConnectedProjectors() != 0) {
			IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
			if (pro != null) {
				pro.send_MuteSound(this);
			}
		}
	}

	// send resume mute sound command
	public void resumeSound() {
		if (IEU_ITS.sharedITS().countOfConnectedProjectors() != 0) {
			IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
			if (pro != null) {
				pro.send_ResumeSound(this);
			}
		}
	}

	// send set volume command
	public void setVolume(int volume) {
		if (IEU_ITS.sharedITS().countOfConnectedProjectors() != 0) {
			IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
			if (pro != null) {
				pro.send_SetVolume(this, volume);
			}
		}
	}

	// select a source to send to the device
	public void selectSource(int indexOfSource) {
		if (IEU_ITS.sharedITS().countOfConnectedProjectors() != 0) {
			IEU_Device pro = IEU_ITS.sharedITS().projectorAtIndex(0);
			// The index counts positions in the list from getSources. The device maps it to a
			// source type.
			pro.send_SelectSource(this,
					pro.sourceTypeAtIndex(indexOfSource));
		}
	}

	// return interrupt is enable or not
	public boolean isInterruptEnabled() {
		return interruptEnabled;
	}

	// set interrupt for device
	public void setInterruptEnabled(boolean value) {
		// Kept locally so selectDevice can apply it again to the next selected device.
		interruptEnabled = value;
		IEU_ITS.sharedITS().setEnabledInterruptPresentation(
				interruptEnabled);
	}

	// set image quality of IEU_ITS
	public void setImageQuality(int i) {
		IEU_ITS.sharedITS().setImageQuality(i);
	}

	/*************************** PROJECTOR CONNECTIONS *****************************/
	// stop search for pjc device
	void stopDeviceSearch() {
		IEU_SearchDev.sharedSearchDevice().stopSearchDevice();
	}

	// search for pjc device
	void startDeviceSearch() {
		// Earlier results are cleared before the new searches start, so callbacks report only
		// devices found by this run.
		IEU_SearchDev.sharedSearchDevice().clearFoundDevices();
		String localIp = NetworkInfo.getInstance().getLocalAddress();
		
		IEU_SearchDev.sharedSearchDevice().startSearchBySelectedDevices(localIp, this);
		IEU_SearchDev.sharedSearchDevice().startSearchByBroadcast(localIp, this);
		// search unicast if set
		if (unicastSearch) {
			IEU_SearchDev.sharedSearchDevice().startSearchByUnicast(localIp, ipAddress, this);
		}
	}

	// start unicast search
	void startUnicastSearch(String ip) {
		// Remembered so later startDeviceSearch calls repeat the unicast search to this address.
		unicastSearch = true;
		ipAddress = ip;
		IEU_SearchDev.sharedSearchDevice().startSearchByUnicast(
				NetworkInfo.getInstance().getLocalAddress(),
				ipAddress, this);
	}

	// check unicast IP is valid or not
	boolean isValidIpAddress(String ip) {
		return IEU_SearchDev.sharedSearchDevice().isValidIpAddress(
				NetworkInfo.getInstance().getLocalAddress(), ip);
	}

	// prepare and select the found device at index
	void selectDevice(int index) {
		// The delegate is set before prepareDevice so onEndPrepareAllDevices reaches this
		// controller. The index must refer to a filled entry of foundDevices; after reset every
		// slot is null.
		IEU_ITS.sharedITS().setDelegate(this);
		IEU_ITS.sharedITS().prepareDevice(foundDevices[index]); // prepare
																				// device

		IEU_SearchDev.sharedSearchDevice().setSelectedDevice(
				foundDevices[index]);
		IEU_ITS.sharedITS().setEnabledInterruptPresentation(
				interruptEnabled);
	}

	// prepare the device, setting the connecting password if given
	void connectDevice(IEU_Device selectedDevice, String password) {
		// A null password leaves any earlier connecting password in place.
		if (password != null) {
			IEU_ITS.sharedITS().setConnectingPassword(password);
		}
		IEU_ITS.sharedITS().prepareDevice(selectedDevice);
	}

	// disconnect from all device
	void disconnectAll() {
		// Local flags are cleared before the library disconnects, so isConnected is already false
		// during teardown.
		streaming = false;
		stopped = true;
		connected = false;
		retryCount = 0;
		IEU_ITS.sharedITS().disconnectAllProjectors();
		IEU_ITS.sharedITS().removeAllDevices();
	}

	// return device connected or not
	boolean isConnected() {
		return connected;
	}

	//disconnects and notifies a connection was stopped
	private void disconnectAndNotify() {
		// Order: command-info notice, then the disconnect, then lost-all, which also sends
		// connection-stopped.
		callbackOnPjcCommandInfo();
		disconnectAll();
		callbackOnLostAllDevice();
	}

	/*************************** CAPTURING IMAGE *****************************/
	//begins streaming as soon as the connection is made
	public void beginStreaming() {
		// If not yet connected, sendImage only counts a retry. onDeviceResumed later sets the
		// flags and sends.
		imagePending = true;
		streaming = true;
		stopped = false;

		sendImage();
	}

	// set the pointer image and location
	public boolean setPointerImage(Bitmap bitmap, Point loc) {
		return IEU_Capture.sharedCapture().setPointer(bitmap, loc);
	}

	// show the pointer
	public boolean showPointer() {
		return IEU_Capture.sharedCapture().showPointer();
	}

	// hide the pointer
	public boolean hidePointer() {
		return IEU_Capture.sharedCapture().hidePointer();
	}

	// sets a new display image
	public void sendBitmap(Bitmap bitmap) {
		// Bitmaps passed in while disconnected are dropped, not queued.
		if (isConnected()) {
			IEU_Capture.sharedCapture().setBitmap(bitmap, this);
		}
	}

	// move the pointer to a position
	public boolean movePointer(Point loc) {
		return IEU_Capture.sharedCapture().movePointer(loc);
	}
	/*************************** CALLBACK FROM PJC HANDLER *****************************/
	// callback for sending image is started
	@Override
	public boolean onCaptureStarted(IEU_Capture capture) {
		// onCaptureStopped sets both flags back to true.
		streaming = false;
		imagePending = false;

		return true;
	}

	// callback for capture stopped
	@Override
	public boolean onCaptureStopped(IEU_Capture capture) {
		streaming = true;
		imagePending = true;

		return true;
	}

	@Override
	public boolean didReceivePjcResult(IEU_PJCResult result) {
		// errorId 1 is handled as success. Only then are source or volume changes forwarded. The
		// device-info notice below fires for every result, failed ones included.
		if (1 == result.errorId()) {
			switch (result.functionId()) {
			case PJC_FNC_GET_ALL_INFO_MULTI:
			case PJC_FNC_GET_ALL_INFO_ALL_PJ:
				callbackOnResumeDevice();
				break;
			case PJC_FNC_CHG_SRC:
				callbackOnSourceChanged();
				break;
			case PJC_FNC_INC_VOLUME:
			case PJC_FNC_DEC_VOLUME:
			case PJC_FNC_SET_VOLUME:	
			case PJC_FNC_GET_VOLUME:
			case PJC_FNC_MUTE_SOUND:
			case PJC_FNC_RESUME_SOUND:
				callbackOnVolumeChanged();
				break;
			default:
				break;
			}
		}

		callbackOnReceiveGetDeviceInfo();
		
		return true;
	}

	// connect when all devices are prepared, otherwise notify the UI
	@Override
	public boolean onEndPrepareAllDevices(PrepareStatus status) {

		switch (status) {

		// Only a full success connects. A password request goes to the UI so it can call
		// connectDevice with the password.
		case ITS_PREPARE_STATUS_SUCCESS:
			IEU_ITS.sharedITS().connectToAllProjectors();
			break;

		case ITS_PREPARE_STATUS_REQUIRE_PASSWORD:
			if (null != callback) {
				callback.onRequirePassword();
			}
			break;

		// Connect failure and cancellation share the connection-stopped notifier.
		case ITS_PREPARE_STATUS_ERR_CANNOT_CONNECT:
			callbackOnNotifyConnectionStopped();
			break;

		case ITS_PREPARE_STATUS_CANCELLED_CONNECTING:
			callbackOnNotifyConnectionStopped();
			break;

		default:
			// ignore other
			break;
		}
		return true;
	}

	// remove all devices, disconnect and notify
	@Override
	public boolean onInterrupted(boolean mainValue) {
		// Devices are removed before the shared disconnect-and-notify path, which removes them
		// again.
		IEU_ITS.sharedITS().removeAllDevices();
		disconnectAndNotify();
		return true;
	}

	// not implement
	@Override
	public boolean onAllDevicesRunningAll(boolean arg0) {
		return false;
	}

	// update the found devices and notify the UI
	@Override
	public void onDeviceChanged(IEU_SearchDev searchDevice) {
		if (searchDevice != null) {
			foundDevices = searchDevice.foundDevices();
			callbackOnPjcFoundDevice(); // callback to UI
		}
	}

	// not implement
	@Override
	public boolean onDeviceDisconnected(int count) {
		return true;
	}

	// not implement
	@Override
	public boolean onDeviceDisconnectedAll(int code) {
		return false;
	}

	// begin streaming again
	@Override
	public boolean onDeviceResumed(int code) {
		// The resume notices run while connected may still be false. The state-change notice then
		// sees connected true with streaming false. Streaming flags are set only after that, and
		// the first image goes out last.
		callbackOnResumeDevice(); // call back to UI
		streaming = false;
		imagePending = false;
		connected = true;
		callbackOnChangeDeviceState(); // call back to UI
		imagePending = true;
		streaming = true;
		stopped = false;

		sendImage();
		return true;
	}

	// request the device informations
	@Override
	public boolean onDeviceResumed1st(int code) {
		// The result of this request comes back through didReceivePjcResult, where a successful
		// get-all-info triggers the resume notices.
		IEU_PJC.sharedPJC().send_GetDevicesInfo(this,
				IEU_ITS.sharedITS().projectors(),
				Locale.getDefault());
		return true;
	}

	// not implement
	@Override
	public boolean onDisplayChanged(int arg0) {
		return false;
	}

	// treat as lost when no projector is enabled any more
	@Override
	public boolean onDevicesPowerOff(int code) {
		// A power-off is handled as lost only when no enabled projector remains. One projector
		// powering off among several is ignored.
		if (0 == IEU_ITS.sharedITS().countOfEnabledProjectors()) {
			onLostAllDevices(code);
		}
		return true;
	}

	// call disconnect all and notify the devices were lost
	@Override
	public boolean onLostAllDevices(int code) {
		disconnectAll();
		callbackOnLostAllDevice();

		return true;
	}

	// notify the UI
	@Override
	public boolean onCapsChanged(int code) {
		// Returns false after notifying, unlike the PJC handlers above, which return true.
		if (callback != null) {
			callback.onCapsChanged();
		}
		return false;
	}

	// notify the UI
	@Override
	public boolean onViewChanged(int code) {
		if (callback != null) {
			callback.onViewChanged();
		}
		return false;
	}

	// not implement
	@Override
	public boolean onDeviceSuspended(int code) {
		return false;
	}

	// not implement
	@Override
	public boolean onDeviceJoined(int code) {
		return false;
	}

	// not implement
	@Override
	public boolean onPowerOnDevices(boolean mainValue) {
		return false;
	}
	/*************************** CONTROLLER CALLBACK TO UI *****************************/
	// set callback to UI screen if needed
	public synchronized void setCallback(ProjectorCallback cb) {
		callback = cb;
	}

	// not implement
	@Override
	public void onDeviceFound(IEU_SearchDev arg0) {

	}

	// update the found devices and notify the UI
	@Override
	public void onSearchFinished(IEU_SearchDev searchDevice) {
		// The array is replaced by the library's own list. A null search object leaves the
		// previous list and sends no notice.
		if (searchDevice != null) {
			foundDevices = searchDevice.foundDevices();
			callbackOnPjcFoundDevice(); // callback to UI
		}
	}

}
