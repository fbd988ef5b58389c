package com.zenrolor.ieulite;

/**
 * The local network address that searches start from. It is the Wi-Fi address, which
 * IEU_SearchDev reads, so IEULiteSDK.startup must have run first.
 */
public class NetworkInfo
{
    private static NetworkInfo instance = new NetworkInfo();

    public static NetworkInfo getInstance()
    {
        return instance;
    }

    private NetworkInfo()
    {
    }

    // Returns the Wi-Fi IPv4 address as a dotted string.
    public String getLocalAddress()
    {
        return IEU_SearchDev.sharedSearchDevice().ipAddressFromNic(null);
    }
}
