package com.zenrolor.projectorcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zenrolor.mediastore.StandInMediaProvider;
import com.zenrolor.wiu.pdfviewer.PDFActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Host side of the start command (./start): Robolectric creates the manifest's application, this
 * launches the manifest's launcher activity and saves pictures of the first screen and of the
 * projector list under target/, then connects the first found projector and opens each content
 * screen as a user would, saving a picture of each. Surefire does not pick it up by its name; run it with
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

	private static void save(Activity activity, String name) throws IOException {
		shadowOf(Looper.getMainLooper()).idle();
		save(activity.getWindow().getDecorView(), name);
	}

	// taps the list entry with that text
	private static void tap(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).equals(text)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(text + " not listed");
	}

	// the screen the activity started, built and shown
	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	private static int images(File projector) {
		String[] names = projector.list();
		return names == null ? 0 : names.length;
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

		// 1. the first found projector is picked and connects
		shadowOf(dialog).clickOnItem(0);
		ProjectorHost.idleUntil(() -> activity.getActionBar().getSubtitle().toString().startsWith("Connected"), 15000);
		System.out.println("status " + activity.getActionBar().getSubtitle());
		save(activity, "start-connected.png");
		File projector = new File("target/start-projector-" + ProjectorController.getInstance().getIpAddress());

		// 2. host side: the device holds a picture and a two-page PDF; the album's media store
		File root = Environment.getExternalStorageDirectory();
		new File(root, "Pictures").mkdirs();
		Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(40, 140, 220));
		try (FileOutputStream out = new FileOutputStream(new File(root, "Pictures/sky.png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		new File(root, "Download").mkdirs();
		try (PDDocument doc = new PDDocument()) {
			for (int i = 1; i <= 2; i++) {
				PDPage page = new PDPage(new PDRectangle(400, 250));
				doc.addPage(page);
				try (PDPageContentStream s = new PDPageContentStream(doc, page)) {
					s.setNonStrokingColor(1f, 0.9f, i == 1 ? 0.6f : 0.9f);
					s.addRect(0, 0, 400, 250);
					s.fill();
					s.beginText();
					s.setNonStrokingColor(0f, 0f, 0f);
					s.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), 36);
					s.newLineAtOffset(40, 110);
					s.showText("Slide " + i + " of 2");
					s.endText();
				}
			}
			doc.save(new File(root, "Download/slides.pdf"));
		}
		Robolectric.buildContentProvider(StandInMediaProvider.class).create("media");
		ListView contents = (ListView) activity.findViewById(R.id.listViewContentsList);

		// 3. Local file: the PDF is chosen, the viewer hands it to the PDF screen, its page goes to the projector
		contents.performItemClick(null, 0, 0);
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		Activity files = Robolectric.buildActivity(Files2Activity.class, request.intent).setup().get();
		tap((ListView) files.findViewById(R.id.listViewFiles), "Download/");
		save(files, "start-files.png");
		tap((ListView) files.findViewById(R.id.listViewFiles), "slides.pdf");
		shadowOf(activity).receiveResult(request.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		Activity viewer = open(activity, ContentsViewerActivity.class);
		int sent = images(projector);
		Activity pdf = open(viewer, PDFActivity.class);
		ProjectorHost.idleUntil(() -> images(projector) > sent, 20000);
		save(pdf, "start-pdf.png");

		// 4. Album: the folder list, then the album's thumbnails
		contents.performItemClick(null, 1, 1);
		Activity albums = open(activity, AlbumSelectActivity.class);
		save(albums, "start-albums.png");
		ListView albumList = (ListView) albums.findViewById(R.id.listViewAlbumName);
		shadowOf(albumList).populateItems();
		albumList.getChildAt(0).performClick();
		save(open(albums, AlbumActivity.class), "start-album.png");

		// 5. Camera, 6. Internet
		contents.performItemClick(null, 2, 2);
		save(open(activity, CameraActivity.class), "start-camera.png");
		contents.performItemClick(null, 3, 3);
		save(open(activity, WeblistActivity.class), "start-web.png");

		// 7. disconnect
		ProjectorHost.disconnect();
		System.out.println("status " + (ProjectorController.getInstance().isConnected() ? "connected" : "disconnected"));
	}
}
