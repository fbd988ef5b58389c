package com.zenrolor.projectorcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.zenrolor.wiu.pdfviewer.PDFActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

	// the intent the start screen opens for its item, run to its result, handed back to the start screen
	private static Intent choose(ContentsSelectActivity start, int item, Class<? extends Activity> screen, Chooser chooser) {
		ListView list = (ListView) start.findViewById(R.id.listViewContentsList);
		list.performItemClick(null, item, item);
		IntentForResult request = shadowOf(start).getNextStartedActivityForResult();
		// Clearing the recorded starts leaves only launches made after this point, so the intent
		// read at the end answers the result, and choose returns null when nothing is launched.
		shadowOf(start).clearNextStartedActivities();
		Activity activity = Robolectric.buildActivity(screen, request.intent).setup().get();
		chooser.choose(activity);
		// The result is matched to the request by its intent, so the start screen handles whatever
		// code and data the lambda left on the chooser screen.
		shadowOf(start).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		return shadowOf(start).getNextStartedActivity();
	}

	interface Chooser {
		void choose(Activity activity);
	}

	// taps the Files2Activity entry with that name
	private static void tap(Activity files, String name) {
		ListView list = (ListView) files.findViewById(R.id.listViewFiles);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Entries are compared with equals against the shown text, so a folder is named with
			// its trailing slash, as in "Pictures/".
			if (list.getAdapter().getItem(i).equals(name)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void localPictureReachesProjectorPdfGoesToPdfScreen() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
		dir.mkdirs();
		Bitmap red = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(new File(dir, "red.png"))) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		new File(dir, "talk.pdf").createNewFile();

		// The resource closes before the finally block runs, so the projector process has stopped
		// by the time the host disconnects.
		try (StandInProjector projector = StandInProjector.start("127.0.0.5", "Viewer", null)) {
			ProjectorHost.connect("127.0.0.5", null);
			ContentsSelectActivity start = Robolectric.buildActivity(ContentsSelectActivity.class).setup().get();

			Intent viewer = choose(start, 0, Files2Activity.class, files -> {
				tap(files, "Pictures/");
				tap(files, "red.png");
			});
			Robolectric.buildActivity(ContentsViewerActivity.class, viewer).setup();
			assertTrue(ProjectorHost.idleUntil(() -> {
				File png = projector.lastImage();
				// An image BitmapFactory can't decode gives null, which counts as not shown, and
				// the poll tries again until the 10 s limit.
				Bitmap shown = png == null ? null : BitmapFactory.decodeFile(png.getPath());
				return shown != null && shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == Color.RED;
			}, 10000));

			viewer = choose(start, 0, Files2Activity.class, files -> {
				tap(files, "Pictures/");
				tap(files, "talk.pdf");
			});
			ContentsViewerActivity pdfViewer = Robolectric.buildActivity(ContentsViewerActivity.class, viewer).setup().get();
			// A PDF is not drawn by the viewer: it launches PDFActivity with the file's Uri and
			// its name as the title, then finishes.
			Intent pdf = shadowOf(pdfViewer).getNextStartedActivity();
			assertEquals(PDFActivity.class.getName(), pdf.getComponent().getClassName());
			assertEquals(Uri.fromFile(new File(dir, "talk.pdf")), pdf.getData());
			assertEquals("talk.pdf", pdf.getStringExtra("title"));
			assertTrue(pdfViewer.isFinishing());
		} finally {
			ProjectorHost.disconnect();
		}
	}

	@Test
	public void webPageIsRegisteredListedAndOpenedResultWithoutTitleFails() {
		ContentsSelectActivity start = Robolectric.buildActivity(ContentsSelectActivity.class).setup().get();
		Intent viewer = choose(start, 3, WeblistActivity.class, web -> {
			((EditText) web.findViewById(R.id.editTextUrl)).setText("http://127.0.0.1/news");
			web.findViewById(R.id.buttonOpen).performClick();
			assertEquals("http://127.0.0.1/news", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
			web.findViewById(R.id.buttonSelect).performClick();
		});
		// The chosen page is stored under the app's files directory, and its URL travels as the
		// title extra that becomes the viewer's title.
		String page = viewer.getData().getPath();
		assertTrue(page.startsWith(start.getFilesDir().getPath()));
		assertEquals("http://127.0.0.1/news", viewer.getStringExtra("intent_extra_title"));
		ContentsViewerActivity shown = Robolectric.buildActivity(ContentsViewerActivity.class, viewer).setup().get();
		assertEquals("http://127.0.0.1/news", shown.getTitle().toString());

		// next time the page is listed, and choosing it opens it again
		viewer = choose(start, 3, WeblistActivity.class, web ->
				((ListView) web.findViewById(R.id.listViewWebContents)).performItemClick(null, 0, 0));
		// Choosing the first listed page gives back the same stored file.
		assertEquals(page, viewer.getData().getPath());

		// The lambda skips the screen's own controls and sets a result that carries only a
		// filePath extra and no title.
		viewer = choose(start, 3, WeblistActivity.class, web -> web.setResult(Activity.RESULT_OK, new Intent().putExtra("filePath", page)));
		// The start screen rejects that result, so it launches nothing and shows a toast instead.
		assertNull(viewer);
		assertNull(shadowOf(start).getNextStartedActivity());
		assertEquals("The web page could not be used", ShadowToast.getTextOfLatestToast());
	}
}
