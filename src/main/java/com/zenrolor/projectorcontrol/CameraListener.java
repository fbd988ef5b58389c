package com.zenrolor.projectorcontrol;

/**
 * What CameraView tells its screen.
 */
public interface CameraListener {
	// A new frame is ready in CameraView.getCameraBitmap().
	void onBitmapReady();

	void onTouchPosition(float x, float y);

	void onSurfaceChanged(int x, int y, int width, int height);
}
