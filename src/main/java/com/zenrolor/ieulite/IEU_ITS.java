/*
 * Singleton bridge between IEU_Device objects and a native library: most methods either call a
 * native method directly or look up the device's ITS handle and pass it to native code. A device's
 * handle is a byte array returned by native registration and stored in the device's own attribute
 * map under ITS_HANDLE. prepareDevice and prepareAllDevices first unregister every known device,
 * then register the new ones natively (each also gets a PJC handle registered with IEU_PJC), and
 * finally start native preparation. startup calls native init, and cleanup calls native release.
 * The enabled-interrupt setting is persisted through IEU_Preferences and replayed at startup; the
 * notify methods turn event names into DeviceEventTask objects posted through the SDK handler.
 */
package com.zenrolor.ieulite;

import java.util.ArrayList;

public class IEU_ITS
 {
	/**
	 * Attribute key for the native handle in each IEU_Device; itsHandle reads it and
	 * removeAllDevices removes it.
	 */
	private static final String		ITS_HANDLE						= "ITS_HANDLE";

	// Key
	private static final String		ITS_KEY_ENABLED_INTERRUPT		= "its.enabledInterrupt";

	// Values
	private static final boolean	ITS_VAL_ENABLED_INTERRUPT		= false;

	/**
	 * Created eagerly; the private constructor keeps this the only instance.
	 */
	private static IEU_ITS			instance						= new IEU_ITS();

	private DeviceListener			delegate						= null;
	/**
	 * Devices registered through addDevice_IPv4, in the order they were added; projectorAtIndex
	 * and connectedProjectors index into this list, and 10 is only its starting capacity.
	 */
	private ArrayList				projectors						= null;

	private IEU_ITS()
	 {
		projectors = new ArrayList(10);
	 }

	/**
	 * The do/while(false) lets break skip the remaining steps when native registration returns
	 * null, so the device is neither given a handle nor listed and false is returned. Otherwise
	 * the device is appended even when IEU_PJC registration fails, and the result reflects only
	 * that registration.
	 */
	private boolean addDevice_IPv4(IEU_Device source)
	 {
		boolean bResult = false;

		do
		 {
			byte[] pHandleITS = addDevice_IPv4LowLevel(source.ipV4AddrStr(), source.horResolution(), source.verResolution());
			if (pHandleITS == null)
				break;
			source.setAttribute(pHandleITS, ITS_HANDLE);
			byte[] pHandlePJC = pjcHandleFromITSLowLowLevel(pHandleITS);
			bResult = IEU_PJC.sharedPJC().addDevice_Handle(source, pHandlePJC);
			projectors.add(source);
		} while (false);
		return (bResult);
	 }

	private native byte[] addDevice_IPv4LowLevel(String sIpv4Addr, int nHorReso, int nVerReso);

	private native boolean changeScreenAttributesLowLevel();

	private native boolean connectToAllProjectorsLowLevel();

	private native int countOfConnectedProjectorsLowLevel();

	private native int countOfEnabledProjectorsLowLevel();

	private native int countOfProjectorsLowLevel();

	private native int countOfProjectorsWithStateLowLevel(String sState);

	private native int defaultImageQualityLowLevel();

	private native int defaultPortLowLevel();

	private native boolean disconnectAllProjectorsLowLevel();

	private native boolean forceUpdateImageLowLevel();

	private native boolean getInternalInfoDiffTimeLowLevel(int nTimeDiffPowerOn, int nTimeDiffPowerOnWait, int nTimeDiffSearch, int nTimeDiffResearre);

	private native int horViewLowLevel(byte[] pHandleITS);

	private native int imageQualityLowLevel();

	private native void init();

	private native boolean isAvailableToChangeEnabledInterruptLowLevel(byte[] pHandleITS);

	private native boolean isAvailableToChangePresenterLowLevel(byte[] pHandleITS);

	private native boolean isAvailableToControlProjectorLowLevel(byte[] pHandleITS);

	private native boolean isAvailableToMaximizeLowLevel(byte[] pHandleITS);

	private native boolean isAvailableToMinimizeLowLevel(byte[] pHandleITS);

	private native boolean isAvailableToMutePictureLowLevel(byte[] pHandleITS);

	private native boolean isAvailableToScrollLowLevel(byte[] pHandleITS);

	private native boolean isAvailableToSendAudioLowLevel(byte[] pHandleITS);

	private native boolean isAvailableToSetPosLowLevel(byte[] pHandleITS);

	private native boolean isAvailableToSetViewModeLowLevel(byte[] pHandleITS);

	private native boolean isMultiConnectionLowLevel(byte[] pHandleITS);

	private boolean isState(String sKey, boolean bDefault)
	 {
		return state(sKey, bDefault);
	 }

	private byte[] itsHandle(IEU_Device source)
	 {
		return ((byte[]) source.attribute(ITS_HANDLE));
	 }

	private native int loadPortLowLevel();

	private native int maxCaptureRateDefaultLowLevel();

	private native int maxCaptureRateLowLevel();

	private native int maxCountOfProjectorsLowLevel();

	/**
	 * Captures the delegate current at call time in the task and posts it rather than calling the
	 * delegate directly; each notify method returns true.
	 */
	private boolean notifyAllWithPjIndex(String sEvent, int pJIndex)
	 {
		DeviceEventTask task = new DeviceEventTask(this, delegate, DeviceEvent.valueOf(sEvent), pJIndex);

		IEULiteSDK.sharedSDK().handler().post(task);
		return true;
	 }

	private boolean notifyAllWithStatus(String sEvent, boolean bStatus)
	 {
		DeviceEventTask task = new DeviceEventTask(this, delegate, DeviceEvent.valueOf(sEvent), bStatus);

		IEULiteSDK.sharedSDK().handler().post(task);
		return true;
	 }

	/**
	 * The status string is turned into a PrepareStatus by name before posting.
	 */
	private boolean notifyEndPrepareDevices(String sStatus)
	 {
		DeviceEventTask task = new DeviceEventTask(this, delegate, DeviceEvent.didEndPrepareAllDevices, PrepareStatus.valueOf(sStatus));

		IEULiteSDK.sharedSDK().handler().post(task);
		return true;
	 }

	private native boolean pauseAllSendingImageLowLevel();

	private native byte[] pjcHandleFromITSLowLowLevel(byte[] pHandleITS);

	private native boolean prepareAllDevicesLowLevel();

	private native void release();

	private native boolean removeAllDevicesLowLevel();

	private native boolean savePortLowLevel(int nPort);

	private native boolean sendEnabledAudioLowLevel(byte[] pHandleITS, boolean bStatus);

	private native boolean sendImageLowLevel();

	private native boolean sendMutePictureLowLevel(byte[] pHandleITS, boolean bStatus);

	private native boolean sendRequestToChangeMinimizeLowLevel(byte[] pHandleITS);

	private native boolean sendRequestToChangePresenterLowLevel(byte[] pHandleITS);

	private native boolean sendRequestToMaximizeLowLevel(byte[] pHandleITS);

	private native boolean sendUserNameLowLevel(byte[] pHandleITS, String sName);

	private native boolean setConnectingPasswordLowLevel(String sPassword);

	private native boolean setEnabledInterruptPresentationLowLevel(boolean bStatus);

	private native boolean setImageQualityLowLevel(int nImageQuality);

	private native boolean setMaxCaptureRateLowLevel(int nRate);

	private native boolean setMultiConnectionLowLevel(boolean bStatus);

	private native boolean setMutePictureLowLevel(boolean bStatus);

	private native void setPortLowLevel(int nPort);

	/**
	 * Persists only; native code is not told, which setEnabledInterruptPresentation does
	 * separately.
	 */
	private void setState(String sKey, boolean bValue)
	 {
		IEU_Preferences.sharedPreferences().saveData(sKey, bValue);
	 }

	private native boolean setUserNameLowLevel(String sName);

	public static IEU_ITS sharedITS()
	 {
		return (instance);
	 }

	private boolean state(String sKey, boolean bDefault)
	 {
		return (IEU_Preferences.sharedPreferences().loadData(sKey, bDefault));
	 }

	private native String stateLowLevel(byte[] pHandleITS);

	private native boolean stopPrepareProjectorsLowLevel();

	private native int verViewLowLevel(byte[] pHandleITS);

	public boolean changeScreenAttributes()
	 {
		return changeScreenAttributesLowLevel();
	 }

	/**
	 * Returns true whatever release does.
	 */
	boolean cleanup()
	 {
		release();
		return (true);
	 }

	public boolean connectToAllProjectors()
	 {
		return connectToAllProjectorsLowLevel();
	 }

	/**
	 * The array is sized to all registered devices and filled from the front with those whose
	 * state lies strictly between ITS_STATE_CONNECTED_TOP and ITS_STATE_CONNECTED_BTM, so the
	 * remaining slots stay null. For example, three registered with one connected give [device,
	 * null, null]. Returns null when nothing is registered.
	 */
	public IEU_Device[] connectedProjectors()
	 {
		int nCount = 0;
		int nProjectorCount = projectors.size();
		IEU_Device[] ppDevices = null;

		if (nProjectorCount > 0)
		 {
			ppDevices = new IEU_Device[nProjectorCount];
			for (int nIndex = 0; nIndex < nProjectorCount; nIndex++)
			 {
				IEU_Device source = (IEU_Device) projectors.get(nIndex);
				ItsState state = itsState(source);
				if ((state.compareTo(ItsState.ITS_STATE_CONNECTED_TOP) > 0) && (state.compareTo(ItsState.ITS_STATE_CONNECTED_BTM) < 0))
				 {
					ppDevices[nCount] = source;
					nCount++;
				 }
			 }
		 }
		return (ppDevices);
	 }

	public int countOfConnectedProjectors()
	 {
		return (countOfConnectedProjectorsLowLevel());
	 }

	public int countOfEnabledProjectors()
	 {
		return countOfEnabledProjectorsLowLevel();
	 }

	public int countOfProjectors()
	 {
		return countOfProjectorsLowLevel();
	 }

	/**
	 * Native code receives the state's string form.
	 */
	public int countOfProjectorsWithState(ItsState state)
	 {
		return (countOfProjectorsWithStateLowLevel(state.toString()));
	 }

	public int defaultImageQuality()
	 {
		return (defaultImageQualityLowLevel());
	 }

	public int defaultPort()
	 {
		return defaultPortLowLevel();
	 }

	public boolean disconnectAllProjectors()
	 {
		return (disconnectAllProjectorsLowLevel());
	 }

	/**
	 * Reads the persisted preference, not the native setting.
	 */
	public boolean enabledInterruptPresentation()
	 {
		return (isState(ITS_KEY_ENABLED_INTERRUPT, ITS_VAL_ENABLED_INTERRUPT));
	 }

	public boolean forceUpdateImage()
	 {
		return (forceUpdateImageLowLevel());
	 }

	int horView(IEU_Device source)
	 {
		return (horViewLowLevel(itsHandle(source)));
	 }

	public int imageQuality()
	 {
		return (imageQualityLowLevel());
	 }

	boolean isAvailableToChangeEnabledInterrupt(IEU_Device source)
	 {
		return (isAvailableToChangeEnabledInterruptLowLevel(itsHandle(source)));
	 }

	boolean isAvailableToChangePresenter(IEU_Device source)
	 {
		return (isAvailableToChangePresenterLowLevel(itsHandle(source)));
	 }

	boolean isAvailableToControlProjector(IEU_Device source)
	 {
		return (isAvailableToControlProjectorLowLevel(itsHandle(source)));
	 }

	boolean isAvailableToMaximize(IEU_Device source)
	 {
		return (isAvailableToMaximizeLowLevel(itsHandle(source)));
	 }

	boolean isAvailableToMinimize(IEU_Device source)
	 {
		return (isAvailableToMinimizeLowLevel(itsHandle(source)));
	 }

	boolean isAvailableToMutePicture(IEU_Device source)
	 {
		return (isAvailableToMutePictureLowLevel(itsHandle(source)));
	 }

	boolean isAvailableToScroll(IEU_Device source)
	 {
		return (isAvailableToScrollLowLevel(itsHandle(source)));
	 }

	boolean isAvailableToSendAudio(IEU_Device source)
	 {
		return (isAvailableToSendAudioLowLevel(itsHandle(source)));
	 }

	boolean isAvailableToSetPos(IEU_Device source)
	 {
		return (isAvailableToSetPosLowLevel(itsHandle(source)));
	 }

	boolean isAvailableToSetViewMode(IEU_Device source)
	 {
		return (isAvailableToSetViewModeLowLevel(itsHandle(source)));
	 }

	boolean isMultiConnection(IEU_Device source)
	 {
		return (isMultiConnectionLowLevel(itsHandle(source)));
	 }

	/**
	 * Native code returns a state name that is converted back through ItsState.valueOf.
	 */
	ItsState itsState(IEU_Device source)
	 {
		return ItsState.valueOf(stateLowLevel(itsHandle(source)));
	 }

	public int loadPort()
	 {
		return loadPortLowLevel();
	 }

	public int maxCaptureRate()
	 {
		return maxCaptureRateLowLevel();
	 }

	public int maxCaptureRateDefault()
	 {
		return maxCaptureRateDefaultLowLevel();
	 }

	public int maxCountOfProjectors()
	 {
		return maxCountOfProjectorsLowLevel();
	 }

	public boolean pauseAllSendingImage()
	 {
		return pauseAllSendingImageLowLevel();
	 }

	/**
	 * Unregisters everything first so handles from an earlier preparation are dropped, then
	 * registers each device and starts native preparation. Registration failures are ignored, and
	 * only the native result is returned; an empty array just clears and prepares.
	 */
	public boolean prepareAllDevices(IEU_Device[] ppDevices)
	 {
		int nCount = ppDevices.length;
		boolean bResult = false;

		removeAllDevices();
		for (int nIndex = 0; nIndex < nCount; nIndex++)
			addDevice_IPv4(ppDevices[nIndex]);
		bResult = prepareAllDevicesLowLevel();
		return (bResult);
	 }

	/**
	 * Same sequence as prepareAllDevices, for a single device.
	 */
	public boolean prepareDevice(IEU_Device source)
	 {
		boolean bResult = false;

		removeAllDevices();
		addDevice_IPv4(source);
		bResult = prepareAllDevicesLowLevel();
		return (bResult);
	 }

	/**
	 * Returns null for an index at or past the end; a negative index reaches ArrayList.get and
	 * throws.
	 */
	public IEU_Device projectorAtIndex(int nIndex)
	 {
		IEU_Device result = null;

		if (nIndex < projectors.size())
			result = (IEU_Device) projectors.get(nIndex);
		return (result);
	 }

	/**
	 * The local array shadows the field, so this.projectors is used for the list; returns null
	 * rather than an empty array when nothing is registered.
	 */
	public IEU_Device[] projectors()
	 {
		int nCount = projectors.size();
		IEU_Device[] projectors = null;

		if (nCount > 0)
		 {
			projectors = new IEU_Device[nCount];
			for (int nIndex = 0; nIndex < nCount; nIndex++)
				projectors[nIndex] = (IEU_Device) this.projectors.get(nIndex);
		 }
		return (projectors);
	 }

	/**
	 * Strips each device's handle and unregisters it from IEU_PJC before clearing the list, so no
	 * listed device keeps a handle after native removal.
	 */
	public boolean removeAllDevices()
	 {
		for (int nIndex = 0; nIndex < projectors.size(); nIndex++)
		 {
			IEU_Device source = (IEU_Device) projectors.get(nIndex);
			source.removeAttribute(ITS_HANDLE);
			IEU_PJC.sharedPJC().removeDevice_Handle(source);
		 }
		projectors.clear();
		return (removeAllDevicesLowLevel());
	 }

	public boolean savePort(int nPort)
	 {
		return savePortLowLevel(nPort);
	 }

	boolean sendEnabledAudio(IEU_Device source, boolean bStatus)
	 {
		return sendEnabledAudioLowLevel(itsHandle(source), bStatus);
	 }

	public boolean sendImage()
	 {
		return sendImageLowLevel();
	 }

	boolean sendMutePicture(IEU_Device source, boolean bStatus)
	 {
		return (sendMutePictureLowLevel(itsHandle(source), bStatus));
	 }

	boolean sendRequestToChangeMinimize(IEU_Device source)
	 {
		return (sendRequestToChangeMinimizeLowLevel(itsHandle(source)));
	 }

	boolean sendRequestToChangePresenter(IEU_Device source)
	 {
		return (sendRequestToChangePresenterLowLevel(itsHandle(source)));
	 }

	boolean sendRequestToMaximize(IEU_Device source)
	 {
		return (sendRequestToMaximizeLowLevel(itsHandle(source)));
	 }

	boolean sendUserName(IEU_Device source, String sUserName)
	 {
		return (sendUserNameLowLevel(itsHandle(source), sUserName));
	 }

	public void setConnectingPassword(String sPassword)
	 {
		setConnectingPasswordLowLevel(sPassword);
	 }

	public void setDelegate(DeviceListener pDelegate)
	 {
		delegate = pDelegate;
	 }

	/**
	 * Saves the preference before calling native code, so the value is persisted even when the
	 * native call returns false.
	 */
	public boolean setEnabledInterruptPresentation(boolean bStatus)
	 {
		setState(ITS_KEY_ENABLED_INTERRUPT, bStatus);
		return (setEnabledInterruptPresentationLowLevel(bStatus));
	 }

	public boolean setImageQuality(int nImageQuality)
	 {
		return setImageQualityLowLevel(nImageQuality);
	 }

	public boolean setMaxCaptureRate(int nRate)
	 {
		return setMaxCaptureRateLowLevel(nRate);
	 }

	public void setMultiConnection(boolean bStatus)
	 {
		setMultiConnectionLowLevel(bStatus);
	 }

	public void setMutePicture(boolean bStatus)
	 {
		setMutePictureLowLevel(bStatus);
	 }

	public void setPort(int nPort)
	 {
		setPortLowLevel(nPort);
	 }

	public void setUserName(String sUserName)
	 {
		setUserNameLowLevel(sUserName);
	 }

	/**
	 * Calls init before any other native call here, sets the capture rate to 0, and replays the
	 * persisted interrupt setting, which re-saves the same value.
	 */
	boolean startup()
	 {
		init();
		setMaxCaptureRate(0);
		setEnabledInterruptPresentation(state(ITS_KEY_ENABLED_INTERRUPT, ITS_VAL_ENABLED_INTERRUPT));
		return (true);
	 }

	/**
	 * An out-of-range index gives a null device, which itsHandle then dereferences.
	 */
	public ItsState stateOfProjectorAtIndex(int nIndex)
	 {
		return (itsState(projectorAtIndex(nIndex)));
	 }

	public boolean stopPrepareProjectors()
	 {
		return stopPrepareProjectorsLowLevel();
	 }

	int verView(IEU_Device source)
	 {
		return verViewLowLevel(itsHandle(source));
	 }
 }
