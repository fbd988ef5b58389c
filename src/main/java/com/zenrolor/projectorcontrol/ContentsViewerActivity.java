package com.zenrolor.projectorcontrol;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenrolor.wiu.pdfviewer.PDFActivity;

/**
 * Shows one picture and sends it to the projector. "intent_extra_contents_from" tells where the
 * picture comes from: 1 the intent's file (a PDF file goes on to PDFActivity), 3 the PDF screen's
 * contents bitmap, none the camera's shared bitmap.
 */
public class ContentsViewerActivity extends WiuBaseActivity {

	private Bitmap bitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contents_viewer);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		WiuApplication app = (WiuApplication) getApplication();
		Intent intent = getIntent();
		Uri data = intent.getData();
		String title = intent.getStringExtra("intent_extra_title");
		if (title == null && data != null) {
			title = data.getLastPathSegment();
		}
		if (title != null) {
			setTitle(title);
		}

		switch (intent.getIntExtra("intent_extra_contents_from", 0)) {
		case 1:
			if (data.getPath().toLowerCase().endsWith(".pdf")) {
				Intent pdfIntent = new Intent(this, PDFActivity.class);
				pdfIntent.setData(data);
				pdfIntent.putExtra("title", title);
				startActivity(pdfIntent);
				finish();
				return;
			}
			bitmap = BitmapFactory.decodeFile(data.getPath());
			break;
		case 3:
			bitmap = app.getContentsBitmap();
			break;
		default:
			bitmap = app.getSharedBitmap();
			break;
		}

		if (bitmap == null) {
			Toast.makeText(this, R.string.viewer_error, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		((ImageView) findViewById(R.id.imageViewContents)).setImageBitmap(bitmap);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sent again on every resume, so the projector shows this picture after other screens.
		if (bitmap != null) {
			ProjectorController.getInstance().sendBitmap(bitmap);
			ProjectorController.getInstance().beginStreaming();
		}
	}
}
