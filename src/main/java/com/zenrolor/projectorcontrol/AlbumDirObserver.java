package com.zenrolor.projectorcontrol;

import android.os.FileObserver;

/**
 * Watches one album folder; a change rebuilds the album list by recreating the activity on the UI
 * thread.
 */
public class AlbumDirObserver extends FileObserver {

	private AlbumSelectActivity activity;

	public AlbumDirObserver(AlbumSelectActivity activity, String path, int mask) {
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
