package com.zenrolor.projectorcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Host side of the start command (./start): Robolectric creates the manifest's application, this
 * launches the manifest's launcher activity and saves pictures of the first screen and of the
 * projector list under target/. Surefire does not pick it up by its name; run it with
 * mvn test -Dtest=AppStart while stand-in projectors run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	private static void save(View view, String name) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/" + name)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/" + name);
	}

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		System.out.println("application " + app.getClass().getName());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		save(activity.getWindow().getDecorView(), "start-screen.png");

		// the projector list, once the projectors started by ./start are found
		shadowOf(activity).clickMenuItem(R.id.menu_projector);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ProjectorHost.idleUntil(() -> dialog.getListView().getCount() >= 2, 15000);
		for (int i = 0; i < dialog.getListView().getCount(); i++) {
			System.out.println("found " + dialog.getListView().getItemAtPosition(i));
		}
		save(dialog.getWindow().getDecorView(), "start-projectors.png");
	}
}
