/*
 * Lists album directories found under the external storage root. collectAlbums walks the tree
 * depth-first and adds each directory that MediaFileChecker.containsMedia reports for albumStore.
 * It also gives each such directory an AlbumDirObserver. loadAlbumList passes the collected
 * directories to an AlbumSelectAdapter. The observers start watching on each resume and stop in
 * onDestroy. albumStore must exist before loadAlbumList runs, which onCreate ensures.
 */
package com.zenrolor.projectorcontrol;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class AlbumSelectActivity extends WiuBaseActivity  {

	Context context = this;
	/**
	 * Defaults to AlbumActivity until setJumpTarget replaces it.
	 */
	Class jumpActivity = AlbumActivity.class;
	private ArrayList albumObservers;
	private AlbumStore albumStore;
	
	/**
	 * Appends to collectTo every qualifying directory under rootFiles and creates an unstarted
	 * observer for each.
	 */
	private void collectAlbums(File[] rootFiles, ArrayList collectTo) {
		// null for a directory that can't be read, which holds no albums then
		if (rootFiles == null) {
			return;
		}
		for (int i=0; i<rootFiles.length; i++) {
			if (rootFiles[i].isDirectory()) {
				// Skips names that begin with a dot, such as ".thumbnails", and the name "Android"
				// exactly. A skipped directory's subdirectories are not searched either.
				Pattern pat =  Pattern.compile("^[.]+|^Android$");
				if (pat.matcher(rootFiles[i].getName()).find()) {
					continue;
				}
				// Recursing before adding puts child albums ahead of their parent. For example,
				// DCIM/Camera comes before DCIM when both hold media.
				collectAlbums(rootFiles[i].listFiles(),collectTo);
				if (MediaFileChecker.containsMedia(rootFiles[i],albumStore)) {
					collectTo.add(rootFiles[i]);
					albumObservers.add(new AlbumDirObserver(this,rootFiles[i].toString(),
							FileObserver.MODIFY|FileObserver.MOVED_FROM|FileObserver.MOVED_TO|FileObserver.CREATE
							|FileObserver.DELETE|FileObserver.DELETE_SELF|FileObserver.MOVE_SELF));
				}
			}

		}
	}
	
	private void loadAlbumList() {

		File []rootFiles;
		ArrayList<File> albumPaths = new ArrayList<File>(0);
		// The list must be created before collectAlbums, which adds observers to it.
		albumObservers = new ArrayList(0);
		// listFiles returns null for an unreadable root; collectAlbums handles that case.
		rootFiles = Environment.getExternalStorageDirectory().listFiles();
		collectAlbums(rootFiles,albumPaths);
		
		ListView listViewAlbum = (ListView)findViewById(R.id.listViewAlbumName);
		List<HashMap<String, Object>> albumListItemList = new ArrayList<HashMap<String, Object>>();
		File [] imageFiles;
		
		for(int count = 0; count < albumPaths.size(); count++) {
			// Get number of pictures files in album

			imageFiles = albumPaths.get(count).listFiles(albumStore);

			// Set album info
			HashMap<String, Object> albumListItem = new HashMap<String, Object>();
			albumListItem.put("textViewAlbumName", albumPaths.get(count).getName());
			// The count is the number of entries albumStore accepts as a file filter. For example,
			// 12 matching files show as "(12)".
			albumListItem.put("textViewAlbumNumberOfFiles", "(" + imageFiles.length + ")");
			albumListItem.put("textViewAlbumPath", albumPaths.get(count));
			albumListItem.put("jumpActivity", ContentsViewerActivity.class);
			albumListItem.put("imageViewAlbumIcon", R.drawable.albumicon);
			albumListItem.put("filePath", albumPaths.get(count).getAbsoluteFile());
			
			albumListItemList.add(albumListItem);
		}
		AlbumSelectAdapter albumSelectAdapter = new AlbumSelectAdapter(this, this, R.layout.item_album);

		// The adapter gets the album directories in collection order.
		for(int count = 0; count < albumPaths.size(); count++) {
			albumSelectAdapter.addAlbum(albumPaths.get(count));
		}
		listViewAlbum.setAdapter(albumSelectAdapter);
	}
	
	/**
	 * Stops each observer created by the last loadAlbumList.
	 */
	final void stopObservers() {
		for (int i=0; i< albumObservers.size(); i++) {
			FileObserver f = (FileObserver)albumObservers.get(i);
			f.stopWatching();
		}
	}
	
	/**
	 * Replaces both the source context and the target activity class.
	 */
	protected void setJumpTarget(Context jumpFrom, Class jumpTarget) {
		context = jumpFrom;
		jumpActivity = jumpTarget;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_album_select);
		
		// Must come before loadAlbumList, because both collectAlbums and the file count use
		// albumStore.
		albumStore = new AlbumStore();
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		loadAlbumList();
		
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		stopObservers();
	}
	 
	@Override
	public void onResume() {
		super.onResume();
		ProjectorController.getInstance().setCallback(this);
		invalidateOptionsMenu();
		
		// Observers are built once, in onCreate, and restarted on every resume.
		for (int i=0;i<albumObservers.size(); i++) {
			FileObserver f = (FileObserver)albumObservers.get(i);
			f.startWatching();
		}
	}
	
}
