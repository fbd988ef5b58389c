/*
 * Stand-in for the device's media store (the "media" content provider, MediaStore.Images), which
 * Robolectric lacks: the host side of a run registers it under the authority "media". It answers
 * AlbumActivity.loadThumbnail's query (DATA = path on content://media/external/images/media) for
 * any picture file on storage, numbering files as they are first asked for, and opens
 * content://media/external/images/media/<id> as that picture, which is what
 * MediaStore.Images.Thumbnails.getThumbnail reads (ContentResolver.loadThumbnail: openTypedAssetFile
 * with "image/*", then decoded and sampled down to the thumbnail size).
 */
package com.zenrolor.mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;

public class StandInMediaProvider extends ContentProvider {

	// The id of a picture is its index here.
	private final ArrayList<String> paths = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		String path = selectionArgs[0];
		if (new File(path).isFile()) {
			if (!paths.contains(path)) {
				paths.add(path);
			}
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				if (projection[i].equals(MediaStore.Images.Media.DATA)) {
					row[i] = path;
				} else if (projection[i].equals(MediaStore.Images.Media._ID)) {
					row[i] = paths.indexOf(path);
				} else if (projection[i].equals(MediaStore.Images.Media.MIME_TYPE)) {
					row[i] = URLConnection.guessContentTypeFromName(path);
				}
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return URLConnection.guessContentTypeFromName(paths.get((int)ContentUris.parseId(uri)));
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(new File(paths.get((int)ContentUris.parseId(uri))),
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
