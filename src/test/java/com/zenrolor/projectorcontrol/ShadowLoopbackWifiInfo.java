package com.zenrolor.projectorcontrol;

import android.net.wifi.WifiInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host side of every run: the device's Wi-Fi address, which the app takes as its local address,
 * is loopback 127.0.0.1 (registered for all tests in robolectric.properties).
 */
@Implements(WifiInfo.class)
public class ShadowLoopbackWifiInfo {

	// first octet in the lowest byte, as WifiInfo gives it
	@Implementation
	protected int getIpAddress() {
		return 0x0100007F;
	}
}
