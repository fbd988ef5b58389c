package com.zenrolor.projectorcontrol;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.widget.Toast;

/**
 * Base of the fragment screens (the PDF screen). It is the controller's callback while shown; a
 * view or capability change of the projector reaches the screen's onDisplaySizeChanged when the
 * screen is a ViewerListener.
 */
public class WiuFragmentActivity extends FragmentActivity implements ProjectorCallback {

	/**
	 * The local path of a file Uri, or the media store's data column of a content Uri; null when
	 * neither gives one.
	 */
	public String getFilePath(Uri uri) {
		String path = null;
		String scheme = uri.getScheme();
		if ("file".equals(scheme)) {
			path = uri.getPath();
		} else if ("content".equals(scheme)) {
			Cursor cursor = getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return path;
	}

	public void showError(Context context) {
		Toast.makeText(context, R.string.pdf_error, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// the "up" arrow goes back to the screen below
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void notifyDisplaySizeChanged() {
		if (this instanceof ViewerListener) {
			((ViewerListener) this).onDisplaySizeChanged();
		}
	}

	@Override
	public void onViewChanged() {
		notifyDisplaySizeChanged();
	}

	@Override
	public void onCapsChanged() {
		notifyDisplaySizeChanged();
	}

	@Override
	public void onSourceChanged() {
	}

	@Override
	public void onVolumeChanged() {
	}

	@Override
	public void onPjcFoundDevice() {
	}

	@Override
	public void onChangeDeviceState() {
	}

	@Override
	public void onReceiveGetDeviceInfo() {
	}

	// only an interruption by another presenter sends this notice
	@Override
	public void onPjcCommandInfo() {
		Toast.makeText(this, R.string.connection_interrupted, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onLostAllDevice() {
		Toast.makeText(this, R.string.connection_lost, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onNotifyConnectionStopped() {
	}

	@Override
	public void onNotifyConnectionStarted() {
	}

	@Override
	public void onResumeDevice() {
	}

	@Override
	public void onRequirePassword() {
	}
}
