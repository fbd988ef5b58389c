package com.zenrolor.projectorcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenrolor.ieulite.IEU_Device;
import com.zenrolor.ieulite.IEU_ITS;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

/**
 * Drives ProjectorController the way a screen does, for tests that need a connected projector.
 */
public class ProjectorHost {

	// idles the main looper in small steps until cond holds or the time is up
	public static boolean idleUntil(BooleanSupplier cond, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	// searches by the address, selects the projector, answers a password request, waits until connected
	public static void connect(String address, String password) {
		final ProjectorController controller = ProjectorController.getInstance();
		controller.startUnicastSearch(address);
		if (!idleUntil(() -> indexOf(address) >= 0, 5000)) {
			throw new AssertionError("projector not found: " + address);
		}
		int index = indexOf(address);
		final IEU_Device device = controller.foundDevices[index];
		final ProjectorCallback screen = callback();
		controller.setCallback((ProjectorCallback) Proxy.newProxyInstance(ProjectorCallback.class.getClassLoader(),
				new Class<?>[] { ProjectorCallback.class }, (proxy, method, args) -> {
					if (method.getName().equals("onRequirePassword") && password != null) {
						controller.connectDevice(device, password);
						return null;
					}
					try {
						return screen != null ? method.invoke(screen, args) : null;
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				}));
		try {
			controller.selectDevice(index);
			if (!idleUntil(controller::isConnected, 10000)) {
				throw new AssertionError("not connected: " + address);
			}
		} finally {
			controller.setCallback(screen);
		}
	}

	public static void disconnect() {
		ProjectorController.getInstance().disconnectAll();
		idleUntil(() -> IEU_ITS.sharedITS().countOfConnectedProjectors() == 0, 2000);
	}

	private static int indexOf(String address) {
		IEU_Device[] found = ProjectorController.getInstance().foundDevices;
		for (int i = 0; found != null && i < found.length; i++) {
			if (found[i] != null && address.equals(found[i].ipV4AddrStr())) {
				return i;
			}
		}
		return -1;
	}

	// the screen the controller reports to, so it keeps its callbacks while connecting
	private static ProjectorCallback callback() {
		try {
			Field field = ProjectorController.class.getDeclaredField("callback");
			field.setAccessible(true);
			return (ProjectorCallback) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
