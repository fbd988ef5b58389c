package com.zenrolor.projectorcontrol;

import java.io.File;

public class MediaFileChecker {

	// True when the directory itself (not its sub-directories) holds a file the filter accepts.
	public static boolean containsMedia(File directory, AlbumStore albumStore) {
		File[] files = directory.listFiles(albumStore);
		return files != null && files.length > 0;
	}
}
