package com.zenrolor.projectorcontrol;

import android.app.Activity;
import android.os.FileObserver;

/**
 * Watches one album folder; a change rebuilds the album list (or, for AlbumFileObserver, the
 * thumbnails) by recreating the activity on the UI thread.
 */
public class AlbumDirObserver extends FileObserver {

	private Activity activity;

	public AlbumDirObserver(Activity activity, String path, int mask) {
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
