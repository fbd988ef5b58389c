/*
 * Connects the page seek bar to the activity: moving it refreshes the page indicator once a
 * document is loaded, and releasing it jumps to the chosen page.
 */
package com.zenrolor.wiu.pdfviewer;

import android.widget.SeekBar;

class PDFActivitySeekListener implements SeekBar.OnSeekBarChangeListener{
	final PDFActivity activity;
	PDFActivitySeekListener(PDFActivity pdfActivity){
		activity = pdfActivity;
	}
	
	@Override
	public void onProgressChanged(final SeekBar sb,
			final int progress, final boolean fromUser) {

		if (activity.documentLoaded) {
			activity.invalidateOptionsMenu();
	
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar sb) {

	}

	@Override
	// update view by seek bar
	public void onStopTrackingTouch(final SeekBar sb) {
		activity.goToPage(activity.pageSeekBar.getProgress());
	}
}
