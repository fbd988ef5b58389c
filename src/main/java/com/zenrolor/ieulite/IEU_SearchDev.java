/*
 * Finds projector devices on the network through native search routines and keeps the search
 * settings in IEU_Preferences. A caller first runs startup with a Context, which stores it for
 * Wi-Fi lookups and initialises the native layer. A startSearch method then records a shared
 * listener and starts a native search on the in-memory port. The native layer calls back
 * notifyStartSearchDevices, then notifyFindSearchDevices for each reply, then
 * notifyFinishSearcheDevices, and each of these posts a task to the SDK handler that calls the
 * listener. Found devices collect without repeats in a shared list, which foundDevices reads as a
 * snapshot and clearFoundDevices empties.
 */
package com.zenrolor.ieulite;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Locale;

public class IEU_SearchDev
{
    //----------------------------------------
    // Property:
    //   key:search.network.searchPrevProjector
    private static final String SEARCH_KEY_SEARCH_PREV_PROJECTOR = "search.network.searchPrevProjector";
    /**
     * Returned by searchingPrevProjector when nothing is stored under the key yet.
     */
    private static final boolean SEARCH_VAL_SEARCH_PREV_PROJECTOR = true;

    // Property:
    //   key:search.network.selectedNic
    private static final String SEARCH_KEY_SELECTED_NIC = "search.network.selectedNic";
    
    // Property:
    //   key:search.network.useBroadcast
    private static final String SEARCH_KEY_USE_BROADCAST = "search.network.useBroadcast";
    private static final boolean SEARCH_VAL_USE_BROADCAST = true;

    // Property:
    //   key:search.network.selectedDevices
    //   val:<list of ip4v address>, first element is number of the devices.
    private static final String SEARCH_KEY_SELECTED_DEVICES = "search.network.selectedDevices";
    private static final String SEARCH_VAL_SELECTED_DEVICES = "0";
    private static final String SEARCH_VAL_SELECTED_DEVICES_SEPARATOR = ";";

    // Property:
    //   key:search.network.port
    //   val:<port number>
    private static final String SEARCH_KEY_PORT = "search.network.port";
    /**
     * Default search port, used when nothing is saved and returned by defaultPort.
     */
    private static final int SEARCH_VAL_PORT = 5320;

    // IEU_Device attribute keys
    private static final String SEARCH_STATUS = "SEARCH_STATUS";
    /**
     * Attribute keys under which notifyFindSearchDevices stores the native status and its
     * translated text on each found device.
     */
    private static final String SEARCH_STATUS_STR = "SEARCH_STATUS_STR";

    /**
     * The single instance is built when the class is first initialised, so its constructor reads
     * the saved port from IEU_Preferences at that moment.
     */
    static IEU_SearchDev instance = new IEU_SearchDev();
    // delegate object
    static SearchDeviceListener delegate = null;

    private IEU_SearchDev()
    {
        // loads port value from the preference
        port = IEU_Preferences.sharedPreferences().loadData(SEARCH_KEY_PORT, SEARCH_VAL_PORT);
        // make a pool to store the result of searching
        foundDevices = new ArrayList<IEU_Device>(10);
    }

    /**
     * Set by startup; ipAddressFromNic, and so isValidIpAddress, read it.
     */
    private static Context contextMain;


    public static IEU_SearchDev sharedSearchDevice()
    {
        return instance;
    }

    // Returns the Wi-Fi IP address; the NIC name is not used.
    public String ipAddressFromNic(String nic)
    {
        WifiManager wifiManager = (WifiManager) contextMain.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();

        return convertIpAddressToString(ipAddress);
    }

    private static String convertIpAddressToString(int ipAddress)
    {
        // WifiInfo reports the address with its first octet in the lowest byte, so bytes are
        // printed low to high: 0x0101A8C0 gives 192.168.1.1.
        String ipString = String.format(
            Locale.US,
            "%d.%d.%d.%d",
            (ipAddress >>  0) & 0xFF,
            (ipAddress >>  8) & 0xFF,
            (ipAddress >> 16) & 0xFF,
            (ipAddress >> 24) & 0xFF );

        return ipString;
    }


    public String subNetMaskFromNic(String nic)
    {
        // Returned unchanged when the interface is missing or the lookup throws.
        String netMask = "0.0.0.0";

        try
        {
            NetworkInterface networkInterface = NetworkInterface.getByName(nic);
            short networkPrefixLength = 0;
            // null when no interface has that name; the default mask is returned then
            if (networkInterface == null)
            {
                return netMask;
            }

            // the prefix length of the last IPv4 address on the interface is used
            for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses())
            {
                if (interfaceAddress.getAddress() instanceof Inet4Address)
                {
                    networkPrefixLength = interfaceAddress.getNetworkPrefixLength();
                }
            }

            int netmaskIntForm;
            String netmaskString;

            netmaskIntForm = (int) ((-1L) << (32 - networkPrefixLength));
            netmaskString = String.format(
                Locale.US,
                "%d.%d.%d.%d",
                (netmaskIntForm >> 24) & 0xFF,
                (netmaskIntForm >> 16) & 0xFF,
                (netmaskIntForm >>  8) & 0xFF,
                (netmaskIntForm >>  0) & 0xFF );

            netMask = netmaskString;
        }
        catch (SocketException e)
        {
            e.printStackTrace();
        }

        return netMask;
    }

    public boolean isValidIpAddress(String nic, String ipv4)
    {
        boolean isValid = true;

        // Holds the parsed octets so the address can be rebuilt without leading zeros for the
        // comparisons below.
        int nmbn[] = new int[4];
        String[] nmbs = ipv4.split("\\."); // "." is a special character
        if (4 == nmbs.length)
        {
            for (int i = 0; i < nmbs.length; i++)
            {
                // Only digits are allowed, at most three after leading zeros, so signs, empty
                // fields such as the one in "1..2.3" and numbers too long to parse are rejected.
                if (nmbs[i].matches("^0*[0-9]{1,3}$"))
                {
                    nmbn[i] = Integer.parseInt( nmbs[i] );
                    // The pattern still admits values such as 256 or 999, so the range is checked
                    // here.
                    if (nmbn[i] < 0 || 255 < nmbn[i])
                    {
                        isValid = false;
                        break;
                    }
                }
                else
                {
                    isValid = false;
                    break;
                }
            }
        }
        else
        {
            isValid = false;
        }

        if (isValid)
        {
            String ipv4_out = String.format(
                Locale.US,
                "%d.%d.%d.%d",
                nmbn[0],
                nmbn[1],
                nmbn[2],
                nmbn[3] );

            if (ipv4_out.equals(ipAddressFromNic(nic)))
            {// same as the adapter
                isValid = false;
            }
            else if (ipv4_out.equals("0.0.0.0"))
            {
                isValid = false;
            }
            else if (ipv4_out.equals("255.255.255.255"))
            {
                isValid = false;
            }
            else if (ipv4_out.equals("127.0.0.1"))
            {
                isValid = false;
            }
        }

        return isValid;
    }

    public boolean searchingPrevProjector()
    {
        boolean value = IEU_Preferences.sharedPreferences().loadData(SEARCH_KEY_SEARCH_PREV_PROJECTOR, SEARCH_VAL_SEARCH_PREV_PROJECTOR);

        return value;
    }

    public void setSearchingPrevProjector(boolean option)
    {
        IEU_Preferences.sharedPreferences().saveData(SEARCH_KEY_SEARCH_PREV_PROJECTOR, option);
    }

    public boolean usingBroadcast()
    {
        boolean value = IEU_Preferences.sharedPreferences().loadData(SEARCH_KEY_USE_BROADCAST, SEARCH_VAL_USE_BROADCAST);

        return value;
    }

    public void setUsingBroadcast(boolean option)
    {
        IEU_Preferences.sharedPreferences().saveData(SEARCH_KEY_USE_BROADCAST, option);
    }

    public IEU_Device[] selectedDevices()
    {
        IEU_Device devices[] = {};

        String key = SEARCH_KEY_SELECTED_DEVICES;
        String defaultVal = SEARCH_VAL_SELECTED_DEVICES;
        String value = IEU_Preferences.sharedPreferences().loadData(key, defaultVal);
        String ipAddrs[];
        ipAddrs = value.split(SEARCH_VAL_SELECTED_DEVICES_SEPARATOR);
        if (ipAddrs.length > 0)
        {
            if (ipAddrs.length == Integer.parseInt(ipAddrs[0]) + 1)
            {
                devices = new IEU_Device[Integer.valueOf(ipAddrs[0])];

                for (int i = 0; i < (ipAddrs.length - 1); i++)
                {
                    // Only the address comes from the preference; name, mask, MAC and size are the
                    // same fixed values for every rebuilt device.
                    String name         = "selectedDevices";
                    String ipV4AddrStr  = ipAddrs[i + 1];
                    String subNetMaskStr= "255.255.255.0";
                    String macAddrStr   = "00:00:00:00:00:00";
                    int width  = 1280;
                    int height = 800;
                    IEU_Device device = new IEU_Device(name, ipV4AddrStr, subNetMaskStr, macAddrStr,
                        width, height);

                    devices[i] = device;
                }
            }
        }

        return devices;
    }

    public void setSelectedDevice(IEU_Device device)
    {
        // A null device leaves the stored list untouched; otherwise the whole list is replaced by
        // this one device.
        if (device != null)
        {
            ArrayList<IEU_Device> els = new ArrayList<>();
            els.add(device);

            setSelectedDevices(els);
        }
    }

    public void setSelectedDevices(ArrayList els)
    {
        if (els != null)
        {
            // Writes the count first and then each address, the format selectedDevices parses; an
            // empty list stores 0. Elements are cast to IEU_Device, so any other type throws
            // ClassCastException.
            String value = Integer.toString(els.size());
            for (int i = 0; i < els.size(); i++)
            {
                IEU_Device device = (IEU_Device) els.get(i);
                value = value.concat(SEARCH_VAL_SELECTED_DEVICES_SEPARATOR
                    + device.ipV4AddrStr() );
            }

            IEU_Preferences.sharedPreferences().saveData(SEARCH_KEY_SELECTED_DEVICES, value);
        }
    }

    public int defaultPort()
    {
        return SEARCH_VAL_PORT;
    }

    /**
     * The in-memory port used by every startSearch call; setPort changes only this copy, savePort
     * only the preference, and loadPort only reads the preference, so storing and applying a port
     * are separate calls.
     */
    public int port()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public int loadPort()
    {
        return IEU_Preferences.sharedPreferences().loadData(SEARCH_KEY_PORT, SEARCH_VAL_PORT);
    }

    public boolean savePort(int port)
    {
        IEU_Preferences.sharedPreferences().saveData(SEARCH_KEY_PORT, port);
        return true;
    }

    private native void init();
    private native void release();
    /**
     * Stores the context used for Wi-Fi lookups, then calls native init; cleanup calls native
     * release.
     */
    boolean startup(Context context)
    {
        contextMain = context;
        init();
        return true;
    }
    boolean cleanup()
    {
        release();
        return true;
    }

    // Starts search by broadcasting on the given NIC.
    private native boolean startSearchByBroadcastLowLevel(String nic, int port);
    public boolean startSearchByBroadcast(String nic, SearchDeviceListener delegate)
    {
        // The listener is static, so starting a search replaces the one every callback task reads
        // when it runs, including tasks already posted for an earlier search.
        this.delegate = delegate;
        return startSearchByBroadcastLowLevel(nic, port);
    }

    // Starts search by unicast to a single address.
    // @param nic adapter
    // @param dst target device address
    private native boolean startSearchByUnicastLowLevel(String nic, String dst, int port);
    public boolean startSearchByUnicast(String nic, String dst, SearchDeviceListener delegate)
    {
        this.delegate = delegate;
        return startSearchByUnicastLowLevel(nic, dst, port);
    }

    // Starts search by range.
    private native boolean startSearchByRangeLowLevel(String firstAddr, String lastAddr, String subNetMask, int port);
    public boolean startSearchByRange(String firstAddr, String lastAddr, String subNetMask, SearchDeviceListener delegate)
    {
        this.delegate = delegate;
        return startSearchByRangeLowLevel(firstAddr, lastAddr, subNetMask, port);
    }

    // Starts search by selected device list, that is stored in preferences.
    // @return false if no device is selected.
    private native boolean startSearchBySelectedDevicesLowLevel(String nic, String[] selectedDevices, int port);
    public boolean startSearchBySelectedDevices(String nic, SearchDeviceListener delegate)
    {
        this.delegate = delegate;

        // Stays false, and no native search starts, when no device is stored or the stored count
        // does not match.
        boolean status = false;

        IEU_Device[] devices = selectedDevices();
        if (devices.length > 0)
        {
            String[] ipV4List = new String[devices.length];
            for (int i = 0; i < devices.length; i++)
            {
                ipV4List[i] = devices[i].ipV4AddrStr();
            }

            status = startSearchBySelectedDevicesLowLevel(nic, ipV4List, port);
        }

        return status;
    }

    public boolean stopSearchDevice()
    {
        return stopSearchDeviceLowLevel();
    }

    private native boolean stopSearchDeviceLowLevel();

    // attribute
    // Holds the search state of the device.
    int searchState(IEU_Device device)
    {
        // Unboxes the attribute set by notifyFindSearchDevices from the native status.
        return (int)device.attribute(SEARCH_STATUS);
    }

    // attribute
    // Holds localized search state string.
    String searchStateStr(IEU_Device device)
    {
        return (String)device.attribute(SEARCH_STATUS_STR);
    }

    // Returns whether the device is available or not.
    private native boolean isAvailableLowLevel(int state);
    boolean isAvailable(IEU_Device device)
    {
        // Native code decides availability from the stored search state.
        int state = searchState(device);
        return isAvailableLowLevel(state);
    }

    // array
    private static ArrayList foundDevices;
    // property

    private int port;

    // Returns all found devices.
    // @see #startSearchByBroadcast
    // @see #startSearchByUnicast
    // @see #startSearchByRange
    // @see #clearFoundDevices
    public synchronized IEU_Device[] foundDevices()
    {
        int ndx;
        // Copies the list under the instance lock, so callers get a snapshot that later finds do
        // not change.
        int cnt = foundDevices.size();

        IEU_Device list[] = new IEU_Device[cnt];
        for (ndx = 0; ndx < cnt; ndx++)
        {
            list[ndx] = (IEU_Device)foundDevices.get(ndx);
        }

        return list;
    }

    // Stops searching and clears all found devices.
    // @return true for success.
    public boolean clearFoundDevices()
    {
        // The search is stopped before the list is emptied, and the clear takes the same lock as
        // foundDevices and notifyFindSearchDevices.
        stopSearchDevice();
        synchronized (this)
        {
            foundDevices.clear();
        }
        return true;
    }

    // Notify a searching start.<br />
    // Called back from the native layer when a searching starts.
    private void notifyStartSearchDevices()
    {
        // The listener is not called here; the posted task calls it later on the SDK handler.
        IEULiteSDK.sharedSDK().handler().post(new SearchStartedTask(this));
    }

    // Notify a device found.
    // Called back from the native layer when a device is found; only new devices are added and notified.
    private synchronized void notifyFindSearchDevices(
        String deviceName,
        String ipV4AddrStr,
        String subNetMaskStr,
        String macAddrStr,
        int width,
        int height,
        int status,
        String statusStr)
    {
        IEU_Device device = new IEU_Device(
            deviceName,
            ipV4AddrStr,
            subNetMaskStr,
            macAddrStr,
            width,
            height);
        device.setAttribute(status, SEARCH_STATUS);
        // LocalizedStatus translates the native status text before it is stored.
        statusStr = LocalizedStatus.translate(statusStr);
        device.setAttribute(statusStr, SEARCH_STATUS_STR);

        int ndx;
        // Stops at the first stored device equal to the new one; with no match the loop ends at
        // the list size.
        for (ndx = 0; ndx < foundDevices.size(); ndx++)
        {
            IEU_Device known = (IEU_Device)foundDevices.get(ndx);
            if(known.equals(device))
            {
                break;
            }
        }

        // if not exists, add this device
        if (ndx == foundDevices.size())
        {
            // Only a new device is stored and reported; a repeat reply from a known device changes
            // nothing, so its newer status is not kept.
            foundDevices.add(device);

            IEULiteSDK.sharedSDK().handler().post(new SearchDeviceFoundTask(this));
        }
    }

    // Notify finishing the search.<br />
    // Called back from the native layer after finishing a searching.
    private void notifyFinishSearcheDevices()
    {
        // Posts the task that calls onSearchFinished.
        IEULiteSDK.sharedSDK().handler().post(new SearchFinishedTask(this));
    }
}
