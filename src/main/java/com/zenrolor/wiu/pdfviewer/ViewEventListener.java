package com.zenrolor.wiu.pdfviewer;

/**
 * What PdfView reports to its screen.
 */
public interface ViewEventListener {
	void onScaleChanged(float scale);

	void onViewTapped();

	/**
	 * mx and my are the page's offset, newScrollWidth and newScrollHeight its shown size.
	 */
	void onViewMoved(int mx, int my, int newScrollWidth, int newScrollHeight);

	void onProgressStart();

	void onProgressEnd();

	void onProgressFailed();

	/**
	 * A sharper send image of the shown part is ready.
	 */
	void onSendImageUpdated();

	void onPageChanged(int pageIndex);

	void onRenderStarted();
}
