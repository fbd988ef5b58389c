/*
 * Checks, under Robolectric, the rules the projector code keeps: status text per locale, IPv4
 * address checks and mask lookup, the saved string form of the selected devices, and the prepare,
 * connect, result and interruption sequence against a StandInProjector. The first two tests call
 * the shared singletons IEU_SearchDev, IEU_Preferences and IEU_ITS directly. The third records
 * every DeviceListener callback through a dynamic proxy into a thread-safe list, and uses
 * idleUntil to wait for each asynchronous callback before asserting device states.
 */
package com.zenrolor.ieulite;

import static com.zenrolor.projectorcontrol.ProjectorHost.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenrolor.projectorcontrol.StandInProjector;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// the rules the projector jobs rest on
@RunWith(RobolectricTestRunner.class)
public class IEULiteRulesTest {

	/**
	 * Devices differ only by address; every other argument is fixed, so each assertion depends on
	 * the address alone.
	 */
	private static IEU_Device device(String address) {
		return new IEU_Device(address, address, "255.0.0.0", "mac " + address, 1280, 800);
	}

	@Test
	public void localizedStatusAndAddressRules() {
		assertEquals("使用中", LocalizedStatus.translateFor(Locale.JAPANESE, "DEVICE_STS_IN_USE"));
		assertEquals("忙碌", LocalizedStatus.translateFor(Locale.TRADITIONAL_CHINESE, "DEVICE_STS_IN_USE"));
		// A locale without its own table, Dutch here, gets the English text, and a string that is
		// no known key gives an empty string.
		assertEquals("Standby", LocalizedStatus.translateFor(new Locale("nl"), "DEVICE_STS_STANDBY"));
		assertEquals("", LocalizedStatus.translateFor(Locale.ENGLISH, "Available"));

		String nic = NetworkInfo.getInstance().getLocalAddress();
		assertEquals("127.0.0.1", nic);
		IEU_SearchDev search = IEU_SearchDev.sharedSearchDevice();
		// Another host on the local network is valid, while the NIC's own address is rejected with
		// the other bad forms below.
		assertTrue(search.isValidIpAddress(nic, "127.0.0.2"));
		for (String bad : new String[] { nic, "0.0.0.0", "255.255.255.255", "1..2.3", "1.2.3", "256.1.1.1", "+1.2.3.4", "1.2.3.99999999999" }) {
			assertFalse(bad, search.isValidIpAddress(nic, bad));
		}
		// An unknown interface gives an all-zero mask instead of null or an exception.
		assertEquals("0.0.0.0", search.subNetMaskFromNic("nosuch0"));
		// addresses and masks keep ASCII digits in a locale with digits of its own
		Locale locale = Locale.getDefault();
		// The finally block restores the default locale, so later code does not run under Arabic.
		try {
			Locale.setDefault(new Locale("ar"));
			assertEquals("127.0.0.1", NetworkInfo.getInstance().getLocalAddress());
			assertEquals("255.0.0.0", search.subNetMaskFromNic("lo"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void selectedDevicesString() {
		IEU_SearchDev search = IEU_SearchDev.sharedSearchDevice();
		search.setSelectedDevices(new ArrayList<>(Arrays.asList(device("127.0.0.2"), device("127.0.0.3"))));
		// Clearing the single selection with null leaves the saved list as it was.
		search.setSelectedDevice(null);
		assertEquals("2;127.0.0.2;127.0.0.3",
				IEU_Preferences.sharedPreferences().loadData("search.network.selectedDevices", ""));
		IEU_Device[] selected = search.selectedDevices();
		assertEquals(2, selected.length);
		assertEquals("127.0.0.3", selected[1].ipV4AddrStr());
		// A count of 3 with only one address makes the whole saved string be refused, so no
		// devices come back.
		IEU_Preferences.sharedPreferences().saveData("search.network.selectedDevices", "3;127.0.0.2");
		assertEquals(0, search.selectedDevices().length);
		// With no valid selection, no search starts and the call returns false.
		assertFalse(search.startSearchBySelectedDevices("127.0.0.1", null));
	}

	@Test
	public void connectedStatesAndResultOrder() {
		// Try-with-resources closes the projector even when an assertion fails.
		try (StandInProjector projector = StandInProjector.start("127.0.0.2", "Hall", null)) {
			IEU_ITS its = IEU_ITS.sharedITS();
			List<String> events = new CopyOnWriteArrayList<>();
			its.setDelegate((DeviceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { DeviceListener.class }, (proxy, method, args) -> {
						events.add(method.getName() + " " + args[0]);
						return true;
					}));
			IEU_Device on = device("127.0.0.2");
			IEU_Device off = device("127.0.0.4");
			its.prepareAllDevices(new IEU_Device[] { on, off });
			assertTrue(idleUntil(() -> events.contains("onEndPrepareAllDevices ITS_PREPARE_STATUS_ALT_SOME_FAILED"), 5000));
			its.connectToAllProjectors();
			assertTrue(idleUntil(() -> events.contains("onDeviceResumed1st 0"), 5000));
			assertEquals(ItsState.ITS_STATE_TRANSFER, on.itsState());
			assertEquals(ItsState.ITS_STATE_DISCONNECTED, off.itsState());
			// The array keeps one slot per prepared device, with null where none is connected.
			assertArrayEquals(new IEU_Device[] { on, null }, its.connectedProjectors());

			// results reach their own delegates in request order; a request without one gets none
			List<String> results = new CopyOnWriteArrayList<>();
			// The volume result, error 0, arrives before the mute result, error 1; the
			// delegate-less source request still takes effect, as HDMI1 shows.
			on.send_SetVolume(r -> results.add("first " + r.functionId() + " " + r.errorId()), 99);
			on.send_SelectSource(null, 2);
			on.send_MuteSound(r -> results.add("second " + r.functionId() + " " + r.errorId()));
			assertTrue(idleUntil(() -> results.size() == 2, 5000));
			assertEquals(Arrays.asList("first PJC_FNC_SET_VOLUME 0", "second PJC_FNC_MUTE_SOUND 1"), results);
			assertEquals("HDMI1", on.selectedSourceName());

			projector.raise("interrupt");
			assertTrue(idleUntil(() -> events.contains("onInterrupted true"), 5000));
			assertEquals(ItsState.ITS_STATE_SUSPENDED, on.itsState());
			assertArrayEquals(new IEU_Device[] { on, null }, its.connectedProjectors());
			// Disconnecting empties the slots but keeps the array; only removing all devices drops
			// it to null.
			its.disconnectAllProjectors();
			assertArrayEquals(new IEU_Device[] { null, null }, its.connectedProjectors());
			its.removeAllDevices();
			assertNull(its.connectedProjectors());
		}
	}
}
