package com.zenrolor.projectorcontrol;

import static com.zenrolor.projectorcontrol.ProjectorHost.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import com.zenrolor.ieulite.IEU_Device;

import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Search, connection, events, control and streaming through ProjectorController, with stand-in
// projectors on 127.0.0.2-4
@RunWith(RobolectricTestRunner.class)
public class ProjectorControllerTest {

	private static final String A = "127.0.0.2";
	private static final String B = "127.0.0.3";
	private static final String C = "127.0.0.4";

	private final ProjectorController controller = ProjectorController.getInstance();
	/**
	 * Copy-on-write, so names appended by the callback can be read and compared by the test
	 * without a concurrent-modification failure while more arrive.
	 */
	private final List<String> calls = new CopyOnWriteArrayList<>();

	@Before
	public void recordCallbacks() {
		// The proxy answers every callback method by recording its name and returning null, so the
		// asserted sequences list names only, never arguments.
		controller.setCallback((ProjectorCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ProjectorCallback.class }, (proxy, method, args) -> {
					calls.add(method.getName());
					return null;
				}));
	}

	@After
	public void disconnect() {
		ProjectorHost.disconnect();
		controller.setCallback(null);
	}

	/**
	 * Position of the found device with this IPv4 address, or -1; empty slots in foundDevices are
	 * skipped.
	 */
	private int indexOf(String address) {
		for (int i = 0; i < controller.foundDevices.length; i++) {
			if (controller.foundDevices[i] != null && address.equals(controller.foundDevices[i].ipV4AddrStr())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * True once the callback was recorded within 5 s; calls is cleared before a step whenever an
	 * earlier callback of the same name must not count.
	 */
	private boolean called(String name) {
		return idleUntil(() -> calls.contains(name), 5000);
	}

	@Test
	public void searchFindsByBroadcastAndTypedAddress() throws Exception {
		try (StandInProjector a = StandInProjector.start(A, "Hall", null);
				StandInProjector b = StandInProjector.start(B, "Lab", "x")) {
			// reset starts the broadcast search, which both A and B must log.
			controller.reset();
			assertTrue(idleUntil(() -> indexOf(A) >= 0 && indexOf(B) >= 0, 5000));
			assertTrue(a.awaitLine("search (broadcast)", 5000) && b.awaitLine("search (broadcast)", 5000));
			IEU_Device hall = controller.foundDevices[indexOf(A)];
			assertEquals("Hall", hall.name());
			assertEquals("Available", hall.searchStateStr());
			assertTrue(calls.contains("onPjcFoundDevice"));
			// the broadcast search (800 ms) is over: only the typed address reaches C
			Thread.sleep(1000);
			try (StandInProjector c = StandInProjector.start(C, "Typed", null)) {
				// An octet above 255 is rejected.
				assertFalse(controller.isValidIpAddress("127.0.0.256"));
				assertTrue(controller.isValidIpAddress(C));
				controller.startUnicastSearch(C);
				assertTrue(idleUntil(() -> indexOf(C) >= 0, 5000));
				assertTrue(c.awaitLine("search (unicast)", 5000));
			}
		}
	}

	@Test
	public void connectWithAndWithoutPasswordAndDisconnect() {
		try (StandInProjector a = StandInProjector.start(A, "Hall", null);
				StandInProjector b = StandInProjector.start(B, "Lab", "lab-secret")) {
			ProjectorHost.connect(A, null);
			assertEquals("Hall", controller.getProjectorName());
			assertEquals(A, controller.getIpAddress());
			assertTrue(calls.containsAll(Arrays.asList("onResumeDevice", "onChangeDeviceState")));
			controller.disconnectAll();
			assertFalse(controller.isConnected());
			assertTrue(a.awaitLine("stop ok", 5000));
			// the chosen projector is searched as the selected device
			controller.reset();
			assertTrue(a.toString(), a.awaitLine("search (unicast)", 5000));

			controller.startUnicastSearch(B);
			assertTrue(idleUntil(() -> indexOf(B) >= 0, 5000));
			int index = indexOf(B);
			controller.selectDevice(index);
			assertTrue(called("onRequirePassword"));
			// Cleared so that the wait below sees the second onRequirePassword, the one caused by
			// the wrong password.
			calls.clear();
			controller.connectDevice(controller.foundDevices[index], "wrong");
			assertTrue(called("onRequirePassword"));
			assertTrue(b.awaitLine("wrong password", 5000));
			controller.connectDevice(controller.foundDevices[index], "lab-secret");
			assertTrue(idleUntil(controller::isConnected, 5000));
			assertEquals("Lab", controller.getProjectorName());
		}
	}

	@Test
	public void projectorEventsReachTheScreen() {
		try (StandInProjector a = StandInProjector.start(A, "Hall", null)) {
			ProjectorHost.connect(A, null);
			a.raise("view");
			assertTrue(called("onViewChanged"));
			a.raise("caps");
			assertTrue(called("onCapsChanged"));
			a.raise("interrupt");
			assertTrue(called("onNotifyConnectionStopped"));
			assertFalse(controller.isConnected());
			// An interrupt must report command info before the devices are lost.
			assertTrue(calls.indexOf("onPjcCommandInfo") < calls.indexOf("onLostAllDevice"));

			ProjectorHost.connect(A, null);
			calls.clear();
			a.raise("lost");
			assertTrue(called("onNotifyConnectionStopped"));
			// A lost projector yields exactly these two callbacks, in this order, with nothing in
			// between.
			assertEquals(Arrays.asList("onLostAllDevice", "onNotifyConnectionStopped"), calls);
			assertFalse(controller.isConnected());

			ProjectorHost.connect(A, null);
			calls.clear();
			a.raise("poweroff");
			assertTrue(called("onLostAllDevice"));
			assertFalse(controller.isConnected());
			// a projector that is off refuses the connection, which is told as stopped
			calls.clear();
			controller.selectDevice(indexOf(A));
			assertTrue(called("onNotifyConnectionStopped"));
			assertFalse(calls.contains("onNotifyConnectionStarted"));
		}
	}

	@Test
	public void controlCallsChangeTheProjector() {
		try (StandInProjector a = StandInProjector.start(A, "Hall", null)) {
			ProjectorHost.connect(A, null);
			assertArrayEquals(new String[] { "PC", "HDMI1", "Video" }, controller.getSources());
			assertEquals(1280, controller.getResolutionWidth());
			assertEquals(800, controller.getDisplayHeight());
			calls.clear();
			controller.selectSource(2);
			controller.setVolume(15);
			controller.setVolume(99);
			controller.muteSound();
			controller.freezePicture();
			assertTrue(idleUntil(() -> Collections.frequency(calls, "onReceiveGetDeviceInfo") == 5, 5000));
			// Trace of the five commands: the source change gives onSourceChanged then info;
			// volume 15 gives onVolumeChanged then info; volume 99 lies above the maximum of 20,
			// so it is refused and gives info alone; mute gives onVolumeChanged then info; freeze
			// gives info alone. That makes eight calls with five info replies, which is why the
			// wait above counts to five.
			assertEquals(Arrays.asList("onSourceChanged", "onReceiveGetDeviceInfo", "onVolumeChanged",
					"onReceiveGetDeviceInfo", "onReceiveGetDeviceInfo", "onVolumeChanged", "onReceiveGetDeviceInfo",
					"onReceiveGetDeviceInfo"), calls);
			assertTrue(a.awaitLine("source Video ok", 5000) && a.awaitLine("volume 15 ok", 5000)
					&& a.awaitLine("volume 99 refused", 5000) && a.awaitLine("sound_mute true ok", 5000)
					&& a.awaitLine("freeze true ok", 5000));
			assertEquals(2, controller.getSelectedSourceIndex());
			assertEquals(15, controller.getVolume());
			assertEquals(0, controller.getMinimumVolume());
			assertEquals(20, controller.getMaximumVolume());

			// Minimizing only becomes possible with multi-connection on; after it the display
			// width reads 640, half the 1280 resolution.
			controller.setMultiConnection(true);
			assertTrue(idleUntil(controller::canMinimize, 3000));
			assertFalse(controller.canMaximize());
			controller.requestMinimize();
			assertTrue(idleUntil(controller::canMaximize, 3000));
			assertEquals(640, controller.getDisplayWidth());
			controller.sendUserName("Alice");
			assertTrue(a.awaitLine("user Alice ok", 5000));
			controller.setMultiConnection(false);
			controller.powerOffProjector();
			assertTrue(a.awaitLine("power off ok", 5000));
			assertFalse(controller.isConnected());
		}
	}

	@Test
	public void imageAndPointerReachTheProjector() throws Exception {
		try (StandInProjector a = StandInProjector.start(A, "Hall", null)) {
			ProjectorHost.connect(A, null);
			Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			image.eraseColor(Color.RED);
			image.setPixel(5, 7, Color.BLUE);
			controller.sendBitmap(image);
			controller.beginStreaming();
			assertTrue(a.awaitLine("image 40x30", 5000));
			BufferedImage png = ImageIO.read(a.lastImage());
			// Both sides are opaque ARGB ints, so Color.RED matches the 0xFFFF0000 that getRGB
			// returns, and the single blue pixel at (5, 7) shows the image arrived without being
			// flipped or shifted.
			assertEquals(Color.RED, png.getRGB(0, 0));
			assertEquals(Color.BLUE, png.getRGB(5, 7));

			Bitmap pointer = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			assertTrue(controller.setPointerImage(pointer, new Point(2, 3)));
			assertTrue(controller.showPointer());
			assertTrue(controller.movePointer(new Point(10, 20)));
			assertTrue(controller.hidePointer());
			assertTrue(a.awaitLine("pointer 8x8 hot 2,3", 5000) && a.awaitLine("pointer_show ok", 5000)
					&& a.awaitLine("pointer_move 10,20 ok", 5000) && a.awaitLine("pointer_hide ok", 5000));
		}
	}
}
