package com.zenrolor.wiu.pdfviewer;

/**
 * A page view state: zoom over the fitted page, and the page's offset in view pixels from its
 * centred place.
 */
public class ViewInfo {
	public float scale = 1.0f;
	public int moveX = 0;
	public int moveY = 0;
}
