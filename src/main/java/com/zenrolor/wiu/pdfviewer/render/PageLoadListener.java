/*
 * Receives a loaded page handle, or 0 when the load failed or was cancelled.
 */
package com.zenrolor.wiu.pdfviewer.render;

public interface PageLoadListener
{
	public void onPageLoaded(int handle);
}
