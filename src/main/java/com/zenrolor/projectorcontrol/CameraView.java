/*
 * Shows the camera preview on its own surface. Once startPreview runs, it converts every frame to
 * ARGB, scales it to the setTargetSize size and notifies the listener, which then reads
 * getCameraBitmap. openCamera must come before startPreview. The target size and the listener must
 * be set before frames, touches or surface changes arrive. CaptureClickListener reads previewing
 * to toggle the preview.
 */
package com.zenrolor.projectorcontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera preview. Each preview frame (NV21) is turned into a bitmap of the target size and
 * reported to the listener.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CameraView";

	Camera camera = null;
	boolean previewing = false;
	private CameraListener listener;
	private int targetWidth;
	private int targetHeight;
	private Bitmap cameraBitmap = null;

	public CameraView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setTargetSize(int width, int height) {
		targetWidth = width;
		targetHeight = height;
	}

	public void setViewListener(CameraListener listener) {
		this.listener = listener;
	}

	// Opens the camera unless this view holds it already.
	public void openCamera() {
		if (camera == null) {
			camera = Camera.open();
		}
	}

	public void startPreview() {
		try {
			camera.setPreviewDisplay(getHolder());
		} catch (IOException e) {
			Log.e(TAG, "preview display", e);
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
		previewing = true;
	}

	// No frames arrive until startPreview is called again.
	public void stopPreview() {
		// The callback is cleared before stopping, so no frame arrives once previewing is false.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		previewing = false;
	}

	// The latest frame, scaled to the target size
	public Bitmap getCameraBitmap() {
		return cameraBitmap;
	}

	@Override
	public void finalize() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The size is read from the camera on each frame, so a changed preview size is followed.
		Camera.Size size = camera.getParameters().getPreviewSize();
		Bitmap frame = Bitmap.createBitmap(toArgb(data, size.width, size.height),
				size.width, size.height, Bitmap.Config.ARGB_8888);
		cameraBitmap = Bitmap.createScaledBitmap(frame, targetWidth, targetHeight, true);
		listener.onBitmapReady();
	}

	// NV21: a full Y plane, then V and U interleaved for each 2x2 block.
	private static int[] toArgb(byte[] nv21, int width, int height) {
		int[] argb = new int[width * height];
		for (int row = 0; row < height; row++) {
			// Each chroma row serves two luma rows. For example, at 640x480, row 5 and col 7 give
			// uv = 307200 + 2*640 = 308480, with V at 308486 and U at 308487, because col & ~1
			// makes both columns of a pair share one V/U.
			int uv = width * height + (row >> 1) * width;
			for (int col = 0; col < width; col++) {
				int y = Math.max((nv21[row * width + col] & 0xff) - 16, 0);
				int v = (nv21[uv + (col & ~1)] & 0xff) - 128;
				int u = (nv21[uv + (col & ~1) + 1] & 0xff) - 128;
				// The math is fixed point with 10 fraction bits: a y byte of 235 gives y 219, and
				// with neutral chroma r = (1192*219)>>10 = 254; clamp keeps each result in 0..255.
				int r = clamp((1192 * y + 1634 * v) >> 10);
				int g = clamp((1192 * y - 833 * v - 400 * u) >> 10);
				int b = clamp((1192 * y + 2066 * u) >> 10);
				argb[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return argb;
	}

	private static int clamp(int c) {
		return c < 0 ? 0 : (c > 255 ? 255 : c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		listener.onTouchPosition(event.getX(), event.getY());
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new surface needs the preview display set again, so a running preview is stopped and
		// restarted on it.
		if (previewing) {
			stopPreview();
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		listener.onSurfaceChanged(getLeft(), getTop(), width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
