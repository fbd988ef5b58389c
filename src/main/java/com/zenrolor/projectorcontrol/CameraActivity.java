/*
 * Shows a camera preview with a capture button over it and sends frames to the projector. The
 * CameraView gets the projector display width and height as its target size. When it calls
 * onBitmapReady, the frame is kept as capturedBitmap, passed to sendBitmap, and then streaming
 * begins. The save menu item hands the latest live bitmap to ContentsViewerActivity through the
 * application object. The camera is opened on each resume and the view is finalized in onDestroy.
 */
package com.zenrolor.projectorcontrol;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public class CameraActivity extends WiuBaseActivity implements CameraListener {

	CameraView cameraView;
	ImageButton captureButton;
	private boolean captureEnabled = false;
	// 直前の描画したビットマップ
	private Bitmap capturedBitmap;
	private Bitmap lastBitmap = null;
	private FrameLayout container;
	
	/**
	 * sendBitmap runs before beginStreaming for every frame.
	 */
	private void publishBitmap(Bitmap b) {
		ProjectorController.getInstance().sendBitmap(b);
		ProjectorController.getInstance().beginStreaming();
	}

	@Override
	public void onBitmapReady() {
		capturedBitmap = cameraView.getCameraBitmap();
		publishBitmap(capturedBitmap);
	}
	
	@Override
	public void onTouchPosition(float x, float y) {
	}

	@Override
	public void onSurfaceChanged(int x, int y, int width, int height) {
		// nothing
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		ProjectorController.getInstance().setCallback(this);
		container = (FrameLayout) findViewById(R.id.cameraViewLayout);
		
		cameraView = new CameraView(this);
		cameraView.setTargetSize(ProjectorController.getInstance().getDisplayWidth(), ProjectorController.getInstance().getDisplayHeight());
		cameraView.setViewListener(this);
		FrameLayout.LayoutParams cameraParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		cameraParams.gravity = Gravity.CENTER;
		// The camera view is added before the button, so the FrameLayout draws the button above
		// the preview.
		container.addView(cameraView, cameraParams);

		captureButton = new ImageButton(this);
		// The button is rotated 90 degrees.
		captureButton.setRotation(90);
		captureButton.setImageResource(R.drawable.capturebtn);
		captureButton.setOnClickListener(new CaptureClickListener(this));

		FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.gravity = (Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		container.addView(captureButton, buttonParams);
		
		ProjectorController.getInstance().setCallback(this);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.activity_camera, menu);
		return true;
	}

	@Override
	protected void onDestroy(){
		// The camera view is finalized before the base class is destroyed.
		cameraView.finalize();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch(item.getItemId()){
		case R.id.menu_camera_save:
			// The item does nothing when no frame has arrived yet or the bitmap was recycled, and
			// still reports the item as handled.
			if( capturedBitmap != null && !capturedBitmap.isRecycled() ){
				Intent intent = new Intent(this,ContentsViewerActivity.class);
				WiuApplication app = (WiuApplication) this.getApplication();
				// The bitmap is passed through the application object, not as an intent extra; the
				// intent carries no data of its own.
				app.setSharedBitmap(capturedBitmap);
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				startActivity(intent);
			}
			break;
			
		default:
			// Other items, such as the Up arrow, go to the base class.
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The camera is opened and its preview started on every resume.
		cameraView.openCamera();
		cameraView.startPreview();
		captureButton.setImageResource(R.drawable.capturebtn);
		ProjectorController.getInstance().setCallback(this);
		invalidateOptionsMenu();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touches on the activity itself unconsumed.
		return false;
	}

	
}
