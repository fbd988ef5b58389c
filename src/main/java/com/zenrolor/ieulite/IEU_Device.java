/*
 * Holds one device's identity (name, IPv4 address and mask, MAC address, resolution) in a
 * string-keyed attribute map, and forwards most queries and commands to shared singletons, passing
 * itself along. IEU_PJC handles projector control, IEU_ITS handles transmission state, and
 * IEU_SearchDev handles discovery state. Package classes can also keep their own per-device data
 * in the same map through attribute, setAttribute and removeAttribute; IEU_ITS, for example,
 * stores a native handle there. Two devices compare equal through equals(IEU_Device) when their
 * MAC address strings match.
 */
package com.zenrolor.ieulite;

import java.util.HashMap;
import java.util.Locale;

public class IEU_Device
 {
	private static final String	IPV4ADDR_STR		= "IPV4ADDR_STR";
	private static final String	IPV4MASK_STR		= "IPV4MASK_STR";
	private static final String	MACADDR_STR			= "MACADDR_STR";
	private static final String	NAME				= "NAME";
	private static final String	RESO_HOR			= "RESO_HOR";
	private static final String	RESO_STR			= "RESO_STR";
	private static final String	RESO_VER			= "RESO_VER";

	/**
	 * Public raw map holding the constant keys, the literal "TEST" key and any keys other package
	 * classes add, so anything holding the device can change it.
	 */
	public HashMap				mapAttributes		= new HashMap();

	public IEU_Device()
	 {
	 }

	/**
	 * Fills every attribute through the private setters; the resolution arguments are stored three
	 * ways by setResolusion.
	 */
	public IEU_Device(String sName, String sIpv4Addr, String sIpv4Mask, String sMacAddr, int nHorReso, int nVerReso)
	 {
		setName(sName);
		setIpAddr(sIpv4Addr);
		setIpMask(sIpv4Mask);
		setMacAddr(sMacAddr);
		setResolusion(nHorReso, nVerReso);
	 }

	/**
	 * Copies the mappings, not the values, and checks no keys; a device built this way that lacks
	 * RESO_HOR or RESO_VER makes horResolution or verResolution throw NullPointerException when
	 * unboxing.
	 */
	public IEU_Device(HashMap mapObj)
	 {
		mapAttributes.putAll(mapObj);
	 }

	private void setIpAddr(String sIpv4AddrStr)
	 {
		mapAttributes.put(IPV4ADDR_STR, sIpv4AddrStr);
	 }

	private void setIpMask(String sIpMaskStr)
	 {
		mapAttributes.put(IPV4MASK_STR, sIpMaskStr);
	 }

	private void setMacAddr(String sMacAddrStr)
	 {
		mapAttributes.put(MACADDR_STR, sMacAddrStr);
	 }

	private void setName(String sNameStr)
	 {
		mapAttributes.put(NAME, sNameStr);
	 }

	/**
	 * Stores both the boxed numbers and a ready-made label, so strResolution needs no formatting;
	 * for example 1920 and 1080 give "1920x1080".
	 */
	private void setResolusion(int nHorReso, int nVerReso)
	 {
		mapAttributes.put(RESO_HOR, Integer.valueOf(nHorReso));
		mapAttributes.put(RESO_VER, Integer.valueOf(nVerReso));
		mapAttributes.put(RESO_STR, String.format("%dx%d", nHorReso, nVerReso));
	 }

	/**
	 * Package-private so IEU_ITS can read the handle it stored under its own key.
	 */
	Object attribute(String sKey)
	 {
		return mapAttributes.get(sKey);
	 }

	public int countOfSources()
	 {
		return IEU_PJC.sharedPJC().countOfSources(this);
	 }

	/**
	 * Overloads rather than overrides Object.equals, so HashMap and ArrayList lookups still
	 * compare by identity; throws NullPointerException when this device has no MAC address.
	 */
	public boolean equals(IEU_Device source)
	 {
		return macAddress().equals(source.macAddress());
	 }

	public int horResolution()
	 {
		// Casts and unboxes the stored Integer, so a missing key throws instead of returning a
		// default.
		return ((Integer) mapAttributes.get(RESO_HOR)).intValue();
	 }

	public int horView()
	 {
		return IEU_ITS.sharedITS().horView(this);
	 }

	public int indexOfSelectedSource()
	 {
		return IEU_PJC.sharedPJC().indexOfSelectedSource(this);
	 }

	public String ipV4AddrStr()
	 {
		return (String) mapAttributes.get(IPV4ADDR_STR);
	 }

	public String ipV4MaskStr()
	 {
		return (String) mapAttributes.get(IPV4MASK_STR);
	 }

	public boolean isAvailable()
	 {
		return IEU_SearchDev.sharedSearchDevice().isAvailable(this);
	 }

	public boolean isAvailableToChangeEnabledInterrupt()
	 {
		return IEU_ITS.sharedITS().isAvailableToChangeEnabledInterrupt(this);
	 }

	public boolean isAvailableToChangePresenter()
	 {
		return IEU_ITS.sharedITS().isAvailableToChangePresenter(this);
	 }

	public boolean isAvailableToControlProjector()
	 {
		return IEU_ITS.sharedITS().isAvailableToControlProjector(this);
	 }

	public boolean isAvailableToMaximize()
	 {
		return IEU_ITS.sharedITS().isAvailableToMaximize(this);
	 }

	public boolean isAvailableToMinimize()
	 {
		return IEU_ITS.sharedITS().isAvailableToMinimize(this);
	 }

	public boolean isAvailableToMutePicture()
	 {
		return IEU_ITS.sharedITS().isAvailableToMutePicture(this);
	 }

	public boolean isAvailableToScroll()
	 {
		return IEU_ITS.sharedITS().isAvailableToScroll(this);
	 }

	public boolean isAvailableToSendAudio()
	 {
		return IEU_ITS.sharedITS().isAvailableToSendAudio(this);
	 }

	public boolean isAvailableToSetPos()
	 {
		return IEU_ITS.sharedITS().isAvailableToSetPos(this);
	 }

	public boolean isAvailableToSetViewMode()
	 {
		return IEU_ITS.sharedITS().isAvailableToSetViewMode(this);
	 }

	public boolean isMultiConnection()
	 {
		return IEU_ITS.sharedITS().isMultiConnection(this);
	 }

	public ItsState itsState()
	 {
		return IEU_ITS.sharedITS().itsState(this);
	 }

	public String macAddress()
	 {
		return (String) mapAttributes.get(MACADDR_STR);
	 }

	public int maximumVolume()
	 {
		return IEU_PJC.sharedPJC().maximumVolume(this);
	 }

	public int minimumVolume()
	 {
		return IEU_PJC.sharedPJC().minimumVolume(this);
	 }

	/**
	 * Prefers the name IEU_PJC reports when it accepts the device as a valid PJC and returns a
	 * non-empty name; otherwise falls back to the stored NAME. For example, a device created with
	 * "Room A" that IEU_PJC names "" still returns "Room A".
	 */
	public String name()
	 {
		String sName = "";

		if (IEU_PJC.sharedPJC().isValidPJC(this))
			sName = IEU_PJC.sharedPJC().deviceName(this);
		if (sName.equals(""))
			sName = (String) mapAttributes.get(NAME);
		return (sName);
	 }

	Object removeAttribute(String sKey)
	 {
		return mapAttributes.remove(sKey);
	 }

	public int searchState()
	 {
		return IEU_SearchDev.sharedSearchDevice().searchState(this);
	 }

	public String searchStateStr()
	 {
		return IEU_SearchDev.sharedSearchDevice().searchStateStr(this);
	 }

	public String selectedSourceName()
	 {
		return IEU_PJC.sharedPJC().selectedSourceName(this);
	 }

	public int selectedSourceType()
	 {
		return IEU_PJC.sharedPJC().selectedSourceType(this);
	 }

	public boolean send_DecVolume(IEU_PJCDelegate cmdObj)
	 {
		return IEU_PJC.sharedPJC().send_DecVolume(cmdObj, this);
	 }

	public boolean send_EnabledAudio(boolean bState)
	 {
		return IEU_ITS.sharedITS().sendEnabledAudio(this, bState);
	 }

	public boolean send_FreezePicture(IEU_PJCDelegate cmdObj)
	 {
		return IEU_PJC.sharedPJC().send_FreezePicture(cmdObj, this);
	 }

	public boolean send_GetBasicInfo(IEU_PJCDelegate cmdObj)
	 {
		return IEU_PJC.sharedPJC().send_GetBasicInfo(cmdObj, this);
	 }

	public boolean send_GetDeviceInfo(IEU_PJCDelegate cmdObj, Locale currentLocale)
	 {
		return IEU_PJC.sharedPJC().send_GetDeviceInfo(cmdObj, this, currentLocale);
	 }

	/**
	 * The overload without a delegate returns an IEU_Resolution from IEU_PJC's Sync call; the
	 * delegate overload below returns only a boolean.
	 */
	public IEU_Resolution send_GetResolution()
	 {
		return IEU_PJC.sharedPJC().send_GetResolutionSync(this);
	 }

	public boolean send_GetResolution(IEU_PJCDelegate cmdObj)
	 {
		return IEU_PJC.sharedPJC().send_GetResolution(cmdObj, this);
	 }

	public boolean send_GetVolume(IEU_PJCDelegate cmdObj)
	 {
		return IEU_PJC.sharedPJC().send_GetVolume(cmdObj, this);
	 }

	public boolean send_IncVolume(IEU_PJCDelegate cmdObj)
	 {
		return IEU_PJC.sharedPJC().send_IncVolume(cmdObj, this);
	 }

	public boolean send_MutePicture(IEU_PJCDelegate cmdObj)
	 {
		return IEU_PJC.sharedPJC().send_MutePicture(cmdObj, this);
	 }

	/**
	 * The boolean overload goes through IEU_ITS, while the delegate overload above goes through
	 * IEU_PJC, so the two mute paths reach different subsystems.
	 */
	public boolean send_MutePicture(boolean bState)
	 {
		return (IEU_ITS.sharedITS().sendMutePicture(this, bState));
	 }

	public boolean send_MuteSound(IEU_PJCDelegate cmdObj)
	 {
		return IEU_PJC.sharedPJC().send_MuteSound(cmdObj, this);
	 }

	/**
	 * Uses IEU_PJC's Sync call; the delegate overload below hands cmdObj to IEU_PJC instead.
	 */
	public boolean send_PowerOff()
	 {
		return IEU_PJC.sharedPJC().send_PowerOffSync(this);
	 }

	public boolean send_PowerOff(IEU_PJCDelegate cmdObj)
	 {
		return IEU_PJC.sharedPJC().send_PowerOff(cmdObj, this);
	 }

	public boolean send_PowerOn(IEU_PJCDelegate cmdObj)
	 {
		return IEU_PJC.sharedPJC().send_PowerOn(cmdObj, this);
	 }

	public boolean send_RequestToChangeMinimize()
	 {
		return (IEU_ITS.sharedITS().sendRequestToChangeMinimize(this));
	 }

	public boolean send_RequestToChangePresenter()
	 {
		return (IEU_ITS.sharedITS().sendRequestToChangePresenter(this));
	 }

	public boolean send_RequestToMaximize()
	 {
		return (IEU_ITS.sharedITS().sendRequestToMaximize(this));
	 }

	public boolean send_ResumePicture(IEU_PJCDelegate cmdObj)
	 {
		return IEU_PJC.sharedPJC().send_ResumePicture(cmdObj, this);
	 }

	public boolean send_ResumeSound(IEU_PJCDelegate cmdObj)
	 {
		return IEU_PJC.sharedPJC().send_ResumeSound(cmdObj, this);
	 }

	public boolean send_SelectSource(IEU_PJCDelegate cmdObj, int nIndexOfSource)
	 {
		return IEU_PJC.sharedPJC().send_SelectSource(cmdObj, this, nIndexOfSource);
	 }

	public boolean send_SetVolume(IEU_PJCDelegate cmdObj, int nVolume)
	 {
		return IEU_PJC.sharedPJC().send_SetVolume(cmdObj, this, nVolume);
	 }

	public boolean send_UserName(String userName)
	 {
		return (IEU_ITS.sharedITS().sendUserName(this, userName));
	 }

	/**
	 * Takes the value first and the key second, the reverse of HashMap.put.
	 */
	void setAttribute(Object objValue, String sKey)
	 {
		mapAttributes.put(sKey, objValue);
	 }

	/**
	 * Stores under the literal "TEST" key that test() reads back.
	 */
	public void setTest(String sTest)
	 {
		mapAttributes.put("TEST", sTest);
	 }

	public String sourceNameAtIndex(int nIndexOfSource)
	 {
		return IEU_PJC.sharedPJC().sourceNameAtIndex(this, nIndexOfSource);
	 }

	public int sourceTypeAtIndex(int nIndexOfSource)
	 {
		return IEU_PJC.sharedPJC().sourceTypeAtIndex(this, nIndexOfSource);
	 }

	public String[] sources()
	 {
		return IEU_PJC.sharedPJC().sources(this);
	 }

	public String strResolution()
	 {
		return (String) mapAttributes.get(RESO_STR);
	 }

	public String test()
	 {
		return (String) mapAttributes.get("TEST");
	 }

	public int verResolution()
	 {
		return ((Integer) mapAttributes.get(RESO_VER)).intValue();
	 }

	public int verView()
	 {
		return IEU_ITS.sharedITS().verView(this);
	 }

	public int volume()
	 {
		return IEU_PJC.sharedPJC().volume(this);
	 }
 }
