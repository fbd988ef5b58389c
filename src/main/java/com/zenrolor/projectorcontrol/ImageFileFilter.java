package com.zenrolor.projectorcontrol;

/**
 * The picture filter of the album screens under the name AlbumActivity uses.
 */
public class ImageFileFilter {

	public static final AlbumStore imageFilter = new AlbumStore();
}
