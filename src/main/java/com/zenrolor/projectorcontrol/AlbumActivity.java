/*
 * Shows a grid of micro thumbnails for the image files in a directory passed in the launching
 * intent. onCreate lists the files through ImageFileFilter.imageFilter and looks each one up in
 * the MediaStore by its absolute path. It adds every thumbnail found to an AlbumAdapter. A
 * FileObserver on the directory is built in onCreate, watches from onResume and stops in
 * onDestroy.
 */
package com.zenrolor.projectorcontrol;

import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.provider.MediaStore;
import android.widget.GridView;

import java.io.File;

public class AlbumActivity extends WiuBaseActivity{

	private Context context = null;
	private File []imageFiles = null;
	
	FileObserver imageObserver;
	
	File pictureDirectory = null;
	// 画像データを保持するUri
	private final Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Queries the external images table for a row whose DATA column equals the path, then uses the
	 * first row's _ID to fetch a MICRO_KIND thumbnail. Returns null when the cursor is null or
	 * empty.
	 */
	private Bitmap loadThumbnail(String path) {

		Bitmap thumbnail = null;
		ContentResolver resolver = getContentResolver();
		
        // Excuete query
		String[] selectionArgs = new String[] { path };
		String[] proj = new String[] {MediaStore.Images.Media.DATA,
							   		    MediaStore.Images.Media._ID,
								  	    MediaStore.Images.Media.MIME_TYPE};
		// The "=?" placeholder takes the path from selectionArgs rather than pasting it into the
		// clause.
		String selectClause = (MediaStore.Images.Media.DATA + "=?");
		Cursor cursor = resolver.query(
									   mediaUri,
									   proj,
									   selectClause,
									   selectionArgs,
									   null);

		// Check imageFile exist
		if (cursor != null && cursor.getCount() > 0) {
			// Get first item
			cursor.moveToFirst();
			// Get cursor index
			int rows = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			// Get stored media ID
			long vid = cursor.getLong(rows);
			// Create thumbnail
			thumbnail = MediaStore.Images.Thumbnails.getThumbnail(
					resolver,
					(int)vid,
					MediaStore.Images.Thumbnails.MICRO_KIND,
					null
					);
            // Close cursor
			cursor.close();
		} else if (cursor != null) {
			// An empty cursor is closed as well.
			cursor.close();
		}
		return thumbnail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_album);
		
		context = this;
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		GridView gridView = (GridView)findViewById(R.id.gridViewAlbumContents);
		ContentResolver resolver = getContentResolver();
		Intent intent=getIntent();

		Bundle bundle=intent.getExtras();

		// The launching intent must carry a File under "pictureDirectory".
		pictureDirectory = (File)bundle.get("pictureDirectory"); 
		imageFiles = pictureDirectory.listFiles(ImageFileFilter.imageFilter);

		// The observer is only constructed here; it watches nothing until onResume calls
		// startWatching.
		imageObserver = new AlbumFileObserver(this,pictureDirectory.toString(),
				FileObserver.MODIFY|FileObserver.MOVED_FROM|FileObserver.MOVED_TO|FileObserver.CREATE
				|FileObserver.DELETE|FileObserver.DELETE_SELF|FileObserver.MOVE_SELF);
		
		AlbumAdapter adapter = new AlbumAdapter(this, this, R.layout.item_album);

		// Files with no MediaStore row get no thumbnail, so adapter positions need not match
		// imageFiles indexes. For example, if the second of three files is missing, the third
		// lands at position 1.
		for(int count = 0; count < imageFiles.length; count++) {
			Bitmap thumbnail = loadThumbnail(imageFiles[count].getAbsolutePath());
			if (thumbnail != null) {
				adapter.addThumbnail(thumbnail);
			}
		}
		gridView.setAdapter(adapter);
		
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		imageObserver.stopWatching();
	}
	 
	@Override
	public void onResume() {
		super.onResume();
		// Re-registers this activity as the controller callback on every resume, since other
		// screens also set it.
		ProjectorController.getInstance().setCallback(this);
		invalidateOptionsMenu();
		// Watching restarts on each resume, but stops only in onDestroy.
		imageObserver.startWatching();
	}
	
}
