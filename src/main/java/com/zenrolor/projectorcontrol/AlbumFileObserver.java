package com.zenrolor.projectorcontrol;

import android.os.FileObserver;

/**
 * Watches the folder of the shown album; a change reloads its thumbnails by recreating the activity
 * on the UI thread.
 */
public class AlbumFileObserver extends FileObserver {

	private AlbumActivity activity;

	public AlbumFileObserver(AlbumActivity activity, String path, int mask) {
		super(path, mask);
		this.activity = activity;
	}

	@Override
	public void onEvent(int event, String path) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Several events can arrive for one change; only the first one recreates.
				if (!activity.isDestroyed()) {
					activity.recreate();
				}
			}
		});
	}
}
