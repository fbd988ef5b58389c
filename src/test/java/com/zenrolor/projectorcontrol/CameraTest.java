package com.zenrolor.projectorcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	// host side: the camera delivers one solid NV21 frame of its preview size
	private static void feed(Camera camera, int y, int u, int v) {
		// NV21 layout: a full-size luma plane of width*height bytes, followed by interleaved V,U
		// pairs at quarter resolution, so a 4x2 preview needs 8 + 4 = 12 bytes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		int pixels = size.width * size.height;
		byte[] frame = new byte[pixels * 3 / 2];
		Arrays.fill(frame, 0, pixels, (byte) y);
		// V is written before U in each pair, as NV21 orders them; the chroma tail holds pixels/2
		// bytes, an even count whenever both preview sides are even.
		for (int i = pixels; i < frame.length; i += 2) {
			frame[i] = (byte) v;
			frame[i + 1] = (byte) u;
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	// centre colour of the projector's newest picture, 0 while there is none or it is being written
	private static int shown(StandInProjector projector) {
		try {
			// Any read failure, such as no picture yet or a half-written file, falls through to 0,
			// which neither isRed nor isBlue accepts, so polling simply tries again.
			BufferedImage image = ImageIO.read(projector.lastImage());
			return image.getRGB(image.getWidth() / 2, image.getHeight() / 2);
		} catch (Exception e) {
			return 0;
		}
	}

	private static boolean isRed(int c) {
		return Color.red(c) > 200 && Color.blue(c) < 60;
	}

	private static boolean isBlue(int c) {
		return Color.blue(c) > 200 && Color.red(c) < 60;
	}

	@Test
	public void framesReachProjectorCaptureHoldsSaveHandsOn() throws Exception {
		try (StandInProjector projector = StandInProjector.start("127.0.0.7", "Camera", null)) {
			ProjectorHost.connect("127.0.0.7", null);
			try {
				ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
				CameraActivity activity = controller.get();
				Camera camera = activity.cameraView.camera;
				assertTrue(shadowOf(camera).isPreviewing());

				// without a frame, save does nothing
				shadowOf(activity).clickMenuItem(R.id.menu_camera_save);
				assertNull(shadowOf(activity).getNextStartedActivity());

				// a frame is scaled to the projector's display size and shown there
				feed(camera, 81, 90, 240);
				Bitmap red = activity.cameraView.getCameraBitmap();
				assertEquals(ProjectorController.getInstance().getDisplayWidth(), red.getWidth());
				assertEquals(ProjectorController.getInstance().getDisplayHeight(), red.getHeight());
				assertTrue(ProjectorHost.idleUntil(() -> isRed(shown(projector)), 10000));

				// capture holds that frame: the preview stops and later frames are not taken
				activity.captureButton.performClick();
				assertFalse(shadowOf(camera).isPreviewing());
				assertEquals(R.drawable.capturebtn_release, shadowOf(activity.captureButton.getDrawable()).getCreatedFromResId());
				feed(camera, 41, 240, 110);
				assertSame(red, activity.cameraView.getCameraBitmap());
				// Waits the full 500 ms, since the condition never holds, so that any frame sent
				// despite the hold would have reached the projector before the colour is checked.
				ProjectorHost.idleUntil(() -> false, 500);
				assertTrue(isRed(shown(projector)));

				// a second tap goes live again
				activity.captureButton.performClick();
				assertTrue(shadowOf(camera).isPreviewing());
				assertEquals(R.drawable.capturebtn, shadowOf(activity.captureButton.getDrawable()).getCreatedFromResId());
				feed(camera, 41, 240, 110);
				assertTrue(ProjectorHost.idleUntil(() -> isBlue(shown(projector)), 10000));

				// save hands the latest frame to the viewer through WiuApplication
				shadowOf(activity).clickMenuItem(R.id.menu_camera_save);
				Intent viewer = shadowOf(activity).getNextStartedActivity();
				assertEquals(ContentsViewerActivity.class.getName(), viewer.getComponent().getClassName());
				// The same object, not a copy: the viewer gets exactly the bitmap the camera view
				// holds.
				assertSame(activity.cameraView.getCameraBitmap(), ((WiuApplication) activity.getApplication()).getSharedBitmap());

				controller.pause().stop().destroy();
				// Destroying the activity must release the camera.
				assertTrue(shadowOf(camera).isReleased());
			} finally {
				ProjectorHost.disconnect();
			}
		}
	}
}
