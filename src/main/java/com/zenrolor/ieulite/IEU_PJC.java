/*
 * Keeps a registry of projector devices, each tagged with opaque native handle bytes stored as a
 * device attribute, and forwards control requests and status queries for them to native methods. A
 * request method looks up the device's handle, queues the caller's delegate, and passes both to
 * its native counterpart. When native code later calls notifyComplete, the oldest queued delegate
 * is paired with that result and posted to the SDK handler, so delegates are matched to
 * completions strictly in queue order. The network port is read from preferences when the
 * singleton is built and is handed to native init by startup.
 */
package com.zenrolor.ieulite;

import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

public class IEU_PJC
{
  /**
   * Created during class initialization, so the constructor's preference read runs the first time
   * this class is touched; IEU_Preferences.startup must already have supplied a context by then.
   */
  private static IEU_PJC instance = new IEU_PJC();

  private static final String PJC_KEY_PORT = "pjc.network.port";
  /**
   * Port used when nothing is stored under PJC_KEY_PORT, and the value defaultPort reports.
   */
  private static final int PJC_VAL_PORT = 7142;
  /**
   * Attribute name under which each registered device keeps its native handle bytes.
   */
  private static final String PJC_HANDLE = "PJC_HANDLE";

  /**
   * FIFO of delegates waiting for native completions; additions and removals go through the
   * synchronized enqueDelegate and dequeDelegate.
   */
  private ArrayList delegates = null;
  /**
   * Devices that hold a native handle, kept in step with their PJC_HANDLE attribute by the add and
   * remove methods.
   */
  private ArrayList projectors = null;
  private int port = PJC_VAL_PORT;

  private IEU_PJC()
  {
    // Starts from the saved port, falling back to 7142 when none was stored.
    port = IEU_Preferences.sharedPreferences().loadData(PJC_KEY_PORT, PJC_VAL_PORT);
    delegates = new ArrayList(10);
    projectors = new ArrayList(10);
  }

  public static IEU_PJC sharedPJC()
  {
    return instance;
  }

  //---------------------------------------------------------------------------------
  //
  // Module Management
  //
  //---------------------------------------------------------------------------------

  boolean startup()
  {
    // Passes the in-memory port, so a setPort call made before startup reaches native code, while
    // a later one does not until startup runs again.
    init(port);
    return true;
  }

  boolean cleanup()
  {
    release();
    return true;
  }

  private native void init(int port);
  private native void release();

  //---------------------------------------------------------------------------------
  //
  // Port Management
  //
  //---------------------------------------------------------------------------------

  public int defaultPort()
  {
    return PJC_VAL_PORT;
  }

  public int port()
  {
    return port;
  }

  /**
   * Changes only the in-memory value; savePort persists separately.
   */
  public void setPort(int port)
  {
    this.port = port;
  }

  /**
   * Reads the stored value without touching the in-memory port.
   */
  public int loadPort()
  {
    return IEU_Preferences.sharedPreferences().loadData(PJC_KEY_PORT, PJC_VAL_PORT);
  }

  public boolean savePort(int port)
  {
    // IEU_Preferences commits the write before this returns true.
    IEU_Preferences.sharedPreferences().saveData(PJC_KEY_PORT, port);
    return true;
  }

  //---------------------------------------------------------------------------------
  //
  // PJC Delegate Management
  //
  //---------------------------------------------------------------------------------

  public boolean isRunning()
  {
    // True while at least one delegate is waiting for a native completion, which is separate from
    // whether startup has run.
    return delegates.size() > 0;
  }

  private synchronized IEU_PJCDelegate dequeDelegate()
  {
    // Takes the oldest waiting delegate; ArrayList.remove(0) throws IndexOutOfBoundsException when
    // none is queued.
    return (IEU_PJCDelegate) delegates.remove(0);
  }

  private synchronized boolean enqueDelegate(IEU_PJCDelegate delegate)
  {
    // A null delegate is not queued and yields false, which each send method forwards as its
    // enqueued argument.
    return delegate != null ? delegates.add(delegate) : false;
  }

  //---------------------------------------------------------------------------------
  //
  // PJC Projector Management
  //
  //---------------------------------------------------------------------------------

  public boolean addDevice_IPv4(IEU_Device device)
  {
    boolean ok = false;

    // A null return means native code produced no handle for this address, and then nothing is
    // recorded.
    byte[] byteHandle = addDevice_IPv4LowLevel(device.ipV4AddrStr());

    if (byteHandle != null) {
      device.setAttribute(byteHandle, PJC_HANDLE);
      projectors.add(device);
      ok = true;
    }

    return ok;
  }

    private native byte[] addDevice_IPv4LowLevel(String ipV4Addr);

  /**
   * Registers a device with handle bytes obtained elsewhere; a null handle leaves both the device
   * and the list untouched and returns false.
   */
  boolean addDevice_Handle(IEU_Device device, byte[] lowLevel)
  {
    boolean ok = false;
    if (lowLevel != null) {
      device.setAttribute(lowLevel, PJC_HANDLE);
      projectors.add(device);
      ok = true;
    }

    return ok;
  }

  /**
   * Detaches the handle and hands it back to the caller, on the Java side only with no native
   * call.
   */
  byte[] removeDevice_Handle(IEU_Device device)
  {
    byte[] lowLevel = (byte[]) device.removeAttribute(PJC_HANDLE);
    projectors.remove(device);

    return lowLevel;
  }

  /**
   * Gathers every device's handle into an array, strips the attribute and empties the list before
   * asking native code to release the gathered handles. With no devices it returns false and makes
   * no native call.
   */
  public boolean removeAllDevices()
  {
    boolean ok = false;

    int count = projectors.size();

    if (count > 0) {
      Object[] items = new Object[count];

      for (int i = 0; i < count; i++) {
        IEU_Device device = (IEU_Device) projectors.get(i);
        items[i] = pjcHandle(device);
        device.removeAttribute(PJC_HANDLE);
      }

      projectors.clear();
      ok = removeAllDevicesLowLevel(items);
    }

    return ok;
  }

    private native boolean removeAllDevicesLowLevel(Object[] items);

  /**
   * Returns a snapshot array, which later additions or removals do not change.
   */
  public IEU_Device[] projectors()
  {
      int count = projectors.size();
      IEU_Device[] devices = new IEU_Device[count];
      for (int i = 0; i < count; i++) {
        devices[i] = (IEU_Device) projectors.get(i);
      }
      return devices;
  }

  private byte[] pjcHandle(IEU_Device device)
  {
    // Null when the device was never registered or has since been removed.
    byte[] byteHandle = (byte[]) device.attribute(PJC_HANDLE);
    return byteHandle;
  }

  /**
   * Called from IEU_PJCResult.finalize to free the native data behind a result handle.
   */
  public void deleteResult(byte[] result)
  {
    deleteResultLowLevel(result);
  }

    private native void deleteResultLowLevel(byte[] byteHandle);

  //---------------------------------------------------------------------------------
  //
  // Callback from native
  //
  //---------------------------------------------------------------------------------

  private void notifyComplete(byte[] result, String funcName, int errorId, int retval)
  {
    // ProjectorFunction.valueOf throws IllegalArgumentException if the name matches no constant.
    ProjectorFunction funcId = ProjectorFunction.valueOf(funcName);
    // Pairs the completion with the oldest queued delegate; for example, after send_PowerOn then
    // send_GetVolume, the first completion goes to the PowerOn delegate whatever function it
    // reports.
    IEU_PJCResult r = new IEU_PJCResult(dequeDelegate(), result, funcId, errorId, retval);
    // Posting moves the delegate callback off the native calling thread onto the SDK handler's
    // thread.
    IEULiteSDK.sharedSDK().handler().post(r);
  }

  //---------------------------------------------------------------------------------
  //
  // Send Request Low Level
  //
  //---------------------------------------------------------------------------------

  boolean send_FreezePicture(IEU_PJCDelegate delegate, IEU_Device userInfo)
  {
    // Null for an unregistered device, and passed to native code as is; every send method below
    // looks up its handle the same way.
    byte[] byteHandle = pjcHandle(userInfo);
    // The delegate is queued before the native call, so it is already waiting if the completion
    // comes back at once.
    return send_FreezePictureLowLevel(enqueDelegate(delegate), byteHandle);
  }

    private native boolean send_FreezePictureLowLevel(boolean enqueued, byte[] byteHandle);

  boolean send_ResumePicture(IEU_PJCDelegate delegate, IEU_Device userInfo)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return send_ResumePictureLowLevel(enqueDelegate(delegate), byteHandle);
  }

    private native boolean send_ResumePictureLowLevel(boolean enqueued, byte[] byteHandle);

  boolean send_MutePicture(IEU_PJCDelegate delegate, IEU_Device userInfo)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return send_MutePictureLowLevel(enqueDelegate(delegate), byteHandle);
  }

    private native boolean send_MutePictureLowLevel(boolean enqueued, byte[] byteHandle);

  boolean send_PowerOn(IEU_PJCDelegate delegate, IEU_Device userInfo)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return send_PowerOnLowLevel(enqueDelegate(delegate), byteHandle);
  }

    private native boolean send_PowerOnLowLevel(boolean enqueued, byte[] byteHandle);

  boolean send_ResumeSound(IEU_PJCDelegate delegate, IEU_Device userInfo)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return send_ResumeSoundLowLevel(enqueDelegate(delegate), byteHandle);
  }

    private native boolean send_ResumeSoundLowLevel(boolean enqueued, byte[] byteHandle);

  boolean send_IncVolume(IEU_PJCDelegate delegate, IEU_Device userInfo)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return send_IncVolumeLowLevel(enqueDelegate(delegate), byteHandle);
  }

    private native boolean send_IncVolumeLowLevel(boolean enqueued, byte[] byteHandle);

  boolean send_MuteSound(IEU_PJCDelegate delegate, IEU_Device userInfo)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return send_MuteSoundLowLevel(enqueDelegate(delegate), byteHandle);
  }

    private native boolean send_MuteSoundLowLevel(boolean enqueued, byte[] byteHandle);

  boolean send_PowerOff(IEU_PJCDelegate delegate, IEU_Device userInfo)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return send_PowerOffLowLevel(enqueDelegate(delegate), byteHandle);
  }

    private native boolean send_PowerOffLowLevel(boolean enqueued, byte[] byteHandle);

  boolean send_DecVolume(IEU_PJCDelegate delegate, IEU_Device userInfo)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return send_DecVolumeLowLevel(enqueDelegate(delegate), byteHandle);
  }

    private native boolean send_DecVolumeLowLevel(boolean enqueued, byte[] byteHandle);

  boolean send_GetDeviceInfo(IEU_PJCDelegate delegate, IEU_Device userInfo, Locale locale)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    // The locale reaches native code as the name Language.nameForLocale gives for it.
    return send_GetDeviceInfoLowLevel(enqueDelegate(delegate), byteHandle, Language.nameForLocale(locale));
  }

    private native boolean send_GetDeviceInfoLowLevel(boolean enqueued, byte[] byteHandle, String lang);

  boolean send_GetVolume(IEU_PJCDelegate delegate, IEU_Device userInfo)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return send_GetVolumeLowLevel(enqueDelegate(delegate), byteHandle);
  }

    private native boolean send_GetVolumeLowLevel(boolean enqueued, byte[] byteHandle);

  /**
   * Takes no delegate and queues none, so no completion is paired with this request; the native
   * boolean is returned directly.
   */
  boolean send_PowerOffSync(IEU_Device userInfo)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return send_PowerOffSyncLowLevel(byteHandle);
  }

    private native boolean send_PowerOffSyncLowLevel(byte[] byteHandle);

  boolean send_GetResolution(IEU_PJCDelegate delegate, IEU_Device userInfo)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return send_GetResolutionLowLevel(enqueDelegate(delegate), byteHandle);
  }

    private native boolean send_GetResolutionLowLevel(boolean enqueued, byte[] byteHandle);

  boolean send_SetVolume(IEU_PJCDelegate delegate, IEU_Device userInfo, int volume)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return send_SetVolumeLowLevel(enqueDelegate(delegate), byteHandle, volume);
  }

    private native boolean send_SetVolumeLowLevel(boolean enqueued, byte[] byteHandle, int volume);

  boolean send_GetBasicInfo(IEU_PJCDelegate delegate, IEU_Device userInfo)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return send_GetBasicInfoLowLevel(enqueDelegate(delegate), byteHandle);
  }

    private native boolean send_GetBasicInfoLowLevel(boolean enqueued, byte[] byteHandle);

  /**
   * The resolution object comes straight back from native code rather than through a queued
   * delegate.
   */
  IEU_Resolution send_GetResolutionSync(IEU_Device userInfo)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return send_GetResolutionSyncLowLevel(byteHandle);
  }

    private native IEU_Resolution send_GetResolutionSyncLowLevel(byte[] byteHandle);

  boolean send_SelectSource(IEU_PJCDelegate delegate, IEU_Device userInfo, int index)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return send_SelectSourceLowLevel(enqueDelegate(delegate), byteHandle, index);
  }

    private native boolean send_SelectSourceLowLevel(boolean enqueued, byte[] byteHandle, int index);

    /**
     * Devices without a handle are skipped, and one delegate is queued for the whole batch. For
     * example, three devices with one unregistered send two handles; if none has a handle, nothing
     * is queued and false is returned.
     */
    public boolean send_GetDevicesInfo(IEU_PJCDelegate delegate, IEU_Device[] device, Locale locale)
    {
        boolean ok = false;
        ArrayList byteHandles = new ArrayList(10);

        int length = device.length;
        for (int i = 0; i < length; i++) {
            byte[] byteHandle = pjcHandle(device[i]);
            if (byteHandle != null) {
                Log.d("send_GetDevicesInfo", "byteHandle.length = " + byteHandle.length);
                byteHandles.add(byteHandle);
            }
        }

        if (byteHandles.size() > 0) {
            ok = send_GetDevicesInfoLowLevel(enqueDelegate(delegate), byteHandles, Language.nameForLocale(locale));
        }

        return ok;
    }

    private native boolean send_GetDevicesInfoLowLevel(boolean enqueued, ArrayList byteHandles, String lang);

  /**
   * A device counts as valid only while it holds a handle from addDevice_IPv4 or addDevice_Handle.
   */
  boolean isValidPJC(IEU_Device userInfo)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return (byteHandle != null);
  }

  /**
   * This and the query methods below return straight from native code using the device's handle,
   * without queuing any delegate.
   */
  String deviceName(IEU_Device userInfo)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return deviceNameLowLevel(byteHandle);
  }

  private native String deviceNameLowLevel(byte[] byteHandle);

  String[] sources(IEU_Device userInfo)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return sourcesLowLevel(byteHandle);
  }

    private native String[] sourcesLowLevel(byte[] byteHandle);

  int volume(IEU_Device userInfo)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return volumeLowLevel(byteHandle);
  }

    private native int volumeLowLevel(byte[] byteHandle);

  int minimumVolume(IEU_Device userInfo)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return minimumVolumeLowLevel(byteHandle);
  }

    private native int minimumVolumeLowLevel(byte[] byteHandle);

  int maximumVolume(IEU_Device userInfo)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return maximumVolumeLowLevel(byteHandle);
  }

    private native int maximumVolumeLowLevel(byte[] byteHandle);

  int countOfSources(IEU_Device userInfo)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return countOfSourcesLowLevel(byteHandle);
  }

    private native int countOfSourcesLowLevel(byte[] byteHandle);

  /**
   * The index goes to native code unchecked; countOfSources gives the number of sources.
   */
  String sourceNameAtIndex(IEU_Device userInfo, int index)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return sourceNameAtIndexLowLevel(byteHandle, index);
  }

    private native String sourceNameAtIndexLowLevel(byte[] byteHandle, int index);

  int sourceTypeAtIndex(IEU_Device userInfo, int index)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return sourceTypeAtIndexLowLevel(byteHandle, index);
  }

    private native int sourceTypeAtIndexLowLevel(byte[] byteHandle, int index);

  int indexOfSelectedSource(IEU_Device userInfo)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return indexOfSelectedSourceLowLevel(byteHandle);
  }

    private native int indexOfSelectedSourceLowLevel(byte[] byteHandle);

  String selectedSourceName(IEU_Device userInfo)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return selectedSourceNameLowLevel(byteHandle);
  }

    private native String selectedSourceNameLowLevel(byte[] byteHandle);

  int selectedSourceType(IEU_Device userInfo)
  {
    byte[] byteHandle = pjcHandle(userInfo);
    return selectedSourceTypeLowLevel(byteHandle);
  }

    private native int selectedSourceTypeLowLevel(byte[] byteHandle);

}
