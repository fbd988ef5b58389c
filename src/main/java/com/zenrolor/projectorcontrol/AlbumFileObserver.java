package com.zenrolor.projectorcontrol;

/**
 * Watches the folder of the shown album; a change reloads its thumbnails as AlbumDirObserver does.
 */
public class AlbumFileObserver extends AlbumDirObserver {

	public AlbumFileObserver(AlbumActivity activity, String path, int mask) {
		super(activity, path, mask);
	}
}
