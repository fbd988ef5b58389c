/*
 * Drives the album screens end to end under Robolectric. Real PNG and JPEG files are written under
 * external storage; AlbumSelectActivity lists each folder holding pictures with its count, a row
 * click opens AlbumActivity for that folder, its grid shows media-store thumbnails, and a grid tap
 * opens ContentsViewerActivity. New files must show without restarting either activity, so the
 * test adds files and polls with idleUntil.
 */
package com.zenrolor.projectorcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrolor.mediastore.StandInMediaProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	/**
	 * Creates the folder, then writes a 200 by 150 picture in one color; names ending in ".png"
	 * become PNG, any other name JPEG at quality 100.
	 */
	private static File picture(File dir, String name, int color) throws Exception {
		dir.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}

	// album name -> "(count)" of the rows the list shows
	private static Map<String, String> rows(AlbumSelectActivity activity) {
		ListView list = activity.findViewById(R.id.listViewAlbumName);
		// The ListView creates its child rows only after populateItems, so getChildAt would find
		// nothing without it.
		shadowOf(list).populateItems();
		// A TreeMap sorts by album name, so the string compared below does not depend on row
		// order.
		Map<String, String> rows = new TreeMap<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.put(((TextView) list.getChildAt(i).findViewById(R.id.textViewAlbumName)).getText().toString(),
					((TextView) list.getChildAt(i).findViewById(R.id.textViewAlbumNumberOfFiles)).getText().toString());
		}
		return rows;
	}

	private static AdapterView<?> grid(AlbumActivity activity) {
		return activity.findViewById(R.id.gridViewAlbumContents);
	}

	@Test
	public void albumsListThumbnailsReloadAndViewer() throws Exception {
		// host side: the media store that AlbumActivity queries for thumbnails
		Robolectric.buildContentProvider(StandInMediaProvider.class).create("media");
		File root = Environment.getExternalStorageDirectory();
		File trip = new File(root, "Trip");
		picture(trip, "red.png", Color.RED);
		picture(trip, "green.jpg", Color.GREEN);
		File cats = new File(root, "Pets/Cats");
		picture(cats, "blue.png", Color.BLUE);
		// Docs holds only a text file and is not listed; the Cats picture is listed under Cats,
		// not under Pets.
		new File(root, "Docs").mkdirs();
		new File(root, "Docs/notes.txt").createNewFile();
		// hidden folders and the Android folder are skipped with all beneath them
		picture(new File(root, ".thumbnails"), "t.png", Color.BLACK);
		picture(new File(root, "Android/media"), "m.png", Color.BLACK);

		ActivityController<AlbumSelectActivity> select = Robolectric.buildActivity(AlbumSelectActivity.class).setup();
		assertEquals("{Cats=(1), Trip=(2)}", rows(select.get()).toString());

		// a picture added to an album reloads the list
		picture(cats, "white.png", Color.WHITE);
		// The reload is asynchronous, so the count is polled for up to ten seconds.
		assertTrue(ProjectorHost.idleUntil(() -> "(2)".equals(rows(select.get()).get("Cats")), 10000));

		ListView list = select.get().findViewById(R.id.listViewAlbumName);
		// The Trip row is found by its name, since the test does not fix the list order.
		int tripRow = "Trip".equals(((TextView) list.getChildAt(0).findViewById(R.id.textViewAlbumName)).getText().toString()) ? 0 : 1;
		list.getChildAt(tripRow).performClick();
		Intent open = shadowOf(select.get()).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), open.getComponent().getClassName());
		// The extra carries the folder as a File, equal to trip.
		assertEquals(trip, open.getExtras().get("pictureDirectory"));

		// the album shows a small thumbnail per picture, from the media store
		ActivityController<AlbumActivity> album = Robolectric.buildActivity(AlbumActivity.class, open).setup();
		assertEquals(2, grid(album.get()).getCount());
		Bitmap thumbnail = (Bitmap) grid(album.get()).getItemAtPosition(0);
		assertTrue(thumbnail.getWidth() <= 100 && thumbnail.getHeight() <= 100);
		int pixel = thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2);
		// Position 0 may hold either the red or the green picture; the XOR accepts exactly one
		// strong channel, with 200 leaving room for JPEG colour shifts.
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 ^ Color.green(pixel) > 200);

		// a picture added to the folder shows after the observer fires
		picture(trip, "yellow.png", Color.YELLOW);
		assertTrue(ProjectorHost.idleUntil(() -> grid(album.get()).getCount() == 3, 10000));

		// a tap opens that picture in the viewer
		AdapterView<?> grid = grid(album.get());
		shadowOf(grid).populateItems();
		// Child 2 is expected to be the third file that listFiles returns with the image filter,
		// so grid order must match that listing.
		grid.getChildAt(2).performClick();
		Intent view = shadowOf(album.get()).getNextStartedActivity();
		assertEquals(ContentsViewerActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(Uri.fromFile(trip.listFiles(ImageFileFilter.imageFilter)[2]), view.getData());
		// Opened from an album, the viewer gets 1 in this extra; the default 0 would mean it is
		// missing.
		assertEquals(1, view.getIntExtra("intent_extra_contents_from", 0));
		// Both activities are taken through their full pause, stop and destroy sequence before the
		// test ends.
		album.pause().stop().destroy();
		select.pause().stop().destroy();
	}
}
