package com.zenrolor.projectorcontrol;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the picture files of an album (by their extension, in any case).
 */
public class AlbumStore implements FileFilter {

	private static final Pattern PICTURE = Pattern.compile("\\.(jpe?g|png|gif|bmp|webp)$", Pattern.CASE_INSENSITIVE);

	@Override
	public boolean accept(File file) {
		return file.isFile() && PICTURE.matcher(file.getName()).find();
	}
}
