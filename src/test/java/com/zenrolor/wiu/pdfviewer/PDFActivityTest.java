package com.zenrolor.wiu.pdfviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrolor.projectorcontrol.ContentsViewerActivity;
import com.zenrolor.projectorcontrol.ProjectorController;
import com.zenrolor.projectorcontrol.ProjectorHost;
import com.zenrolor.projectorcontrol.R;
import com.zenrolor.projectorcontrol.StandInProjector;
import com.zenrolor.projectorcontrol.WiuApplication;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PDFActivityTest {
	private static final String ADDRESS = "127.0.0.8";

	// three pages of the projector's shape: red, green, blue
	private static File pdf(String password) throws IOException {
		File file = File.createTempFile("pages", ".pdf");
		try (PDDocument doc = new PDDocument()) {
			for (int i = 0; i < 3; i++) {
				// 400 x 250 points has the same 1.6 ratio as the projector's 1280 x 800, and the
				// rectangle fills the whole page, so the centre of any sent image shows that
				// page's colour.
				PDPage page = new PDPage(new PDRectangle(400, 250));
				doc.addPage(page);
				try (PDPageContentStream s = new PDPageContentStream(doc, page)) {
					// Page 0 gets (1, 0, 0), red; page 1 gets (0, 1, 0), green; page 2 gets (0, 0,
					// 1), blue.
					s.setNonStrokingColor(i == 0 ? 1 : 0, i == 1 ? 1 : 0, i == 2 ? 1 : 0);
					s.addRect(0, 0, 400, 250);
					s.fill();
				}
			}
			if (password != null) {
				// The given password is the user password, so the file can't be opened without it.
				doc.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
			}
			doc.save(file);
		}
		return file;
	}

	private static ActivityController<PDFActivity> open(File file) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFActivity.class)
				.setData(Uri.fromFile(file)).putExtra("title", "pages");
		return Robolectric.buildActivity(PDFActivity.class, intent).setup();
	}

	// disconnects while the screen still takes the controller's notices, then closes it
	private static void close(ActivityController<PDFActivity> controller) {
		// Disconnecting while the screen is still resumed lets it handle the disconnect notice
		// before the lifecycle runs down.
		ProjectorHost.disconnect();
		controller.pause().stop().destroy();
		// The controller is a shared instance that outlives the activity, so its callback is
		// cleared before the next test.
		ProjectorController.getInstance().setCallback(null);
	}

	// the colour at the centre of a saved projector image
	private static int centre(File png) throws IOException {
		BufferedImage image = ImageIO.read(png);
		// Masking drops the alpha byte: opaque red 0xFFFF0000 becomes 0xFF0000, the value the
		// tests compare against.
		return image.getRGB(image.getWidth() / 2, image.getHeight() / 2) & 0xFFFFFF;
	}

	private static String indicator(PDFActivity activity) {
		// The page indicator is the action view of a menu item; its text reads as current/total,
		// such as "1/3".
		return ((TextView) shadowOf(activity).getOptionsMenu().findItem(R.id.pageIndicatorView)
				.getActionView()).getText().toString();
	}

	// opens the pointer menu's dialog
	private static AlertDialog pointerDialog(PDFActivity activity) {
		ProjectorHost.idleUntil(() -> true, 0);
		Dialog before = ShadowDialog.getLatestDialog();
		shadowOf(activity).clickMenuItem(R.id.pointerMenu);
		// The previous dialog is compared by reference, so this waits up to 2 s for a new dialog
		// object.
		ProjectorHost.idleUntil(() -> ShadowDialog.getLatestDialog() != before, 2000);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, and the meta state is 0.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	// two fingers at (10, 10) and (10 + spread, 10); a second finger's down and up need index 1
	private static void pinch(View view, int action, float spread) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 10 + i * spread;
			coords[i].y = 10;
		}
		long now = SystemClock.uptimeMillis();
		// For a pointer down or up, the second finger's index is packed above the action:
		// ACTION_POINTER_DOWN (5) | (1 << 8) gives 0x105. A move carries both pointers and needs
		// no index.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action == MotionEvent.ACTION_MOVE ? action
				: action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	// one finger down at (10, 10), a second one spreading from 40 to the given distance, both up
	private static void spread(View view, float to) {
		// The fingers start 40 px apart, so the scale factor is to / 40: a spread to 80 gives 2.0,
		// and a spread to 60 gives 1.5.
		touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		pinch(view, MotionEvent.ACTION_POINTER_DOWN, 40);
		pinch(view, MotionEvent.ACTION_MOVE, to);
		pinch(view, MotionEvent.ACTION_POINTER_UP, to);
		touch(view, MotionEvent.ACTION_UP, 10, 10);
	}

	@Test
	public void opensSeeksAndSendsPages() throws Exception {
		try (StandInProjector projector = StandInProjector.start(ADDRESS, "PdfProjector", null)) {
			ProjectorHost.connect(ADDRESS, null);
			ActivityController<PDFActivity> controller = open(pdf(null));
			PDFActivity activity = controller.get();
			try {
				// The page must be loaded and the projector must have saved an image, since later
				// checks read that image.
				assertTrue(ProjectorHost.idleUntil(() -> activity.documentLoaded
						&& projector.lastImage() != null, 20000));
				assertEquals("1/3", indicator(activity));
				assertEquals("pages", activity.getTitle().toString());
				// The projector reports the size of the image it got, and the send image is 1280 x
				// 800.
				assertTrue(projector.awaitLine("image 1280x800", 5000));
				assertEquals(0xFF0000, centre(projector.lastImage()));

				SeekBar seekBar = (SeekBar) activity.findViewById(R.id.pageSeekBar);
				seekBar.setProgress(2);
				// setProgress alone does not end a drag, so the listener's stop callback is called
				// directly. Progress is zero-based, so 2 is the third page, which is blue.
				shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
				assertTrue(ProjectorHost.idleUntil(() -> {
					File png = projector.lastImage();
					try {
						return centre(png) == 0x0000FF;
					} catch (IOException e) {
						return false;
					}
				}, 20000));
				assertEquals("3/3", indicator(activity));

				// a tap hides the overlay, another shows it again
				View overlay = activity.getSupportFragmentManager().findFragmentByTag("TAG_MULTI_UI_FRAGMENT").getView();
				// The page view is the frame's first child; the pointer is the second child.
				PdfView pdfView = (PdfView) ((FrameLayout) activity.findViewById(R.id.frameView)).getChildAt(0);
				touch(pdfView, MotionEvent.ACTION_DOWN, 100, 100);
				touch(pdfView, MotionEvent.ACTION_UP, 100, 100);
				assertEquals(View.GONE, overlay.getVisibility());
				touch(pdfView, MotionEvent.ACTION_DOWN, 100, 100);
				touch(pdfView, MotionEvent.ACTION_UP, 100, 100);
				assertEquals(View.VISIBLE, overlay.getVisibility());

				// two fingers zoom the page twice, then one finger moves it 50 px left
				spread(pdfView, 80);
				// 80 / 40 = 2.0.
				assertEquals(2.0f, pdfView.getScale(), 0.01f);
				int moveX = pdfView.getMovePx();
				touch(pdfView, MotionEvent.ACTION_DOWN, 100, 100);
				touch(pdfView, MotionEvent.ACTION_MOVE, 50, 100);
				touch(pdfView, MotionEvent.ACTION_UP, 50, 100);
				// Moving from x 100 to x 50 shifts the page 50 px left.
				assertEquals(moveX - 50, pdfView.getMovePx());

				// a view change of the projector sends the page again
				File sent = projector.lastImage();
				projector.raise("view");
				// Images are named image-NNN and sorted by name, so a new save makes lastImage
				// return a different file.
				assertTrue(ProjectorHost.idleUntil(() -> !sent.equals(projector.lastImage()), 10000));

				shadowOf(activity).clickMenuItem(R.id.sendImageMenu);
				Bitmap preview = ((WiuApplication) activity.getApplication()).getContentsBitmap();
				// 0xFF0000FF is opaque blue, because page 3 is still shown.
				assertEquals(0xFF0000FF, preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
				Intent started = shadowOf(activity).getNextStartedActivity();
				assertEquals(ContentsViewerActivity.class.getName(), started.getComponent().getClassName());
			} finally {
				close(controller);
			}
		}
	}

	@Test
	public void pointerIsSentMovedAndHidden() throws Exception {
		try (StandInProjector projector = StandInProjector.start(ADDRESS, "PdfProjector", null)) {
			ProjectorHost.connect(ADDRESS, null);
			ActivityController<PDFActivity> controller = open(pdf(null));
			PDFActivity activity = controller.get();
			try {
				assertTrue(ProjectorHost.idleUntil(() -> activity.documentLoaded
						&& projector.lastImage() != null, 20000));
				FrameLayout frame = (FrameLayout) activity.findViewById(R.id.frameView);
				PdfView pdfView = (PdfView) frame.getChildAt(0);
				View pointer = frame.getChildAt(1);
				// k converts on-screen preview pixels to send-image pixels; with a 640 px wide
				// preview, k is 2.
				float k = 1280f / pdfView.getRectPreview().width();

				shadowOf(pointerDialog(activity)).clickOnItem(1);
				// the dot's icon at its size on the send image, centred on the display
				assertTrue(projector.awaitLine("pointer " + Math.round(104 * k) + "x"
						+ Math.round(104 * k), 5000));
				// 640,400 is the centre of the 1280 x 800 send image.
				assertTrue(projector.awaitLine("pointer_move 640,400", 5000));
				assertTrue(projector.awaitLine("pointer_show", 5000));
				assertEquals(View.VISIBLE, pointer.getVisibility());

				// one finger on the icon drags it 20 px right and 10 px down
				touch(pointer, MotionEvent.ACTION_DOWN, 52, 52);
				touch(pointer, MotionEvent.ACTION_MOVE, 72, 62);
				touch(pointer, MotionEvent.ACTION_UP, 72, 62);
				// With k = 2, the expected line is "pointer_move 680,420".
				assertTrue(projector.awaitLine("pointer_move " + Math.round(640 + 20 * k) + ","
						+ Math.round(400 + 10 * k), 5000));

				// two fingers spreading from 40 to 60 px make it half as big again
				spread(pointer, 60);
				// 104 × 60 / 40 = 156 on screen, then scaled by k.
				assertTrue(projector.awaitLine("pointer " + Math.round(156 * k) + "x"
						+ Math.round(156 * k), 5000));

				shadowOf(pointerDialog(activity)).clickOnItem(3);
				assertTrue(projector.awaitLine("pointer_hide", 5000));
				// Hidden leaves the pointer view INVISIBLE rather than GONE.
				assertEquals(View.INVISIBLE, pointer.getVisibility());
			} finally {
				close(controller);
			}
		}
	}

	@Test
	public void lockedOrBrokenFileShowsError() throws Exception {
		File broken = File.createTempFile("broken", ".pdf");
		try (FileOutputStream out = new FileOutputStream(broken)) {
			out.write("not a pdf".getBytes());
		}
		// Two cases: a file locked with the user password "secret" and opened without it, and a
		// file of plain bytes that is not a PDF.
		for (File file : new File[] { pdf("secret"), broken }) {
			// Resetting makes the latest toast come from this file's run only.
			ShadowToast.reset();
			ActivityController<PDFActivity> controller = open(file);
			// No projector is started here: the error must come from loading the file alone.
			assertTrue(ProjectorHost.idleUntil(() -> ShadowToast.getLatestToast() != null, 10000));
			assertEquals(controller.get().getString(R.string.pdf_error), ShadowToast.getTextOfLatestToast());
			assertFalse(controller.get().documentLoaded);
			controller.pause().stop().destroy();
		}
	}
}
