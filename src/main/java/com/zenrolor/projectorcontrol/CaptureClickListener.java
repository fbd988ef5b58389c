package com.zenrolor.projectorcontrol;

import android.view.View;

/**
 * The capture button: a tap while live stops the preview, so the last frame stays on the projector;
 * a tap while held goes live again. The button's image shows the state.
 */
public class CaptureClickListener implements View.OnClickListener {

	private CameraActivity activity;

	public CaptureClickListener(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.cameraView.previewing) {
			activity.cameraView.stopPreview();
			activity.captureButton.setImageResource(R.drawable.capturebtn_release);
		} else {
			activity.cameraView.startPreview();
			activity.captureButton.setImageResource(R.drawable.capturebtn);
		}
	}
}
