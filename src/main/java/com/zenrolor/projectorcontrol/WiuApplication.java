package com.zenrolor.projectorcontrol;

import android.app.Application;
import android.graphics.Bitmap;

import com.zenrolor.ieulite.IEULiteSDK;

/**
 * Starts the projector SDK and the controller once per process, and carries the bitmaps that the
 * camera and PDF screens hand to ContentsViewerActivity.
 */
public class WiuApplication extends Application {

	// Last camera frame chosen for saving
	private Bitmap sharedBitmap = null;
	// Preview image of the PDF screen
	private Bitmap contentsBitmap = null;

	@Override
	public void onCreate() {
		super.onCreate();
		IEULiteSDK.sharedSDK().startup(getApplicationContext());
		if (!ProjectorController.getInstance().isInitialized()) {
			ProjectorController.getInstance().reset();
		}
	}

	public Bitmap getSharedBitmap() {
		return sharedBitmap;
	}

	public void setSharedBitmap(Bitmap bitmap) {
		sharedBitmap = bitmap;
	}

	public Bitmap getContentsBitmap() {
		return contentsBitmap;
	}

	public void setContentsBitmap(Bitmap bitmap) {
		contentsBitmap = bitmap;
	}
}
