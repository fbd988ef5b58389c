package com.zenrolor.projectorcontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrolor.ieulite.IEU_Device;
import com.zenrolor.ieulite.IEU_ITS;

import java.util.ArrayList;

/**
 * Base of the plain screens. It is the controller's callback while shown: the action bar subtitle
 * shows the connection state, and the projector menu item lists the found projectors, searches a
 * typed address and disconnects.
 */
public class WiuBaseActivity extends Activity implements ProjectorCallback {

	// Preferences holding the registered web contents, file path to title
	static final String WEB_CONTENTS_PREFERENCES = "web_contents";

	// Lines of the projector list, and the controller's foundDevices index of each line
	private ArrayAdapter<String> projectorAdapter = null;
	private ArrayList<Integer> projectorIndexes = new ArrayList<Integer>();

	// shows the connection state and the connected projector's name
	public void refreshStatus() {
		ProjectorController controller = ProjectorController.getInstance();
		if (controller.isConnected()) {
			getActionBar().setSubtitle(getString(R.string.status_connected, controller.getProjectorName()));
		} else {
			getActionBar().setSubtitle(R.string.status_not_connected);
		}
	}

	// called when the projector's state changed
	public void onRefresh() {
		refreshStatus();
	}

	// keeps a web content for the list of WeblistActivity
	public void registerWebContent(String title, String filePath) {
		getSharedPreferences(WEB_CONTENTS_PREFERENCES, MODE_PRIVATE).edit()
				.putString(filePath, title).apply();
	}

	// tells the user that the chosen web content could not be used
	public void handleWebSelectFailure(Context context) {
		Toast.makeText(context, R.string.web_select_failed, Toast.LENGTH_LONG).show();
	}

	private void showMessage(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	// fills the projector list from the controller's found devices
	private void loadProjectorList() {
		IEU_Device[] devices = ProjectorController.getInstance().foundDevices;
		projectorAdapter.clear();
		projectorIndexes.clear();
		for (int i = 0; devices != null && i < devices.length; i++) {
			if (devices[i] != null) {
				projectorAdapter.add(getString(R.string.projector_item, devices[i].name(), devices[i].searchStateStr()));
				projectorIndexes.add(i);
			}
		}
	}

	private void showProjectorDialog() {
		projectorAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		loadProjectorList();
		// A new search reports its projectors through onPjcFoundDevice, which reloads the list.
		ProjectorController.getInstance().startDeviceSearch();
		new AlertDialog.Builder(this)
				.setTitle(R.string.projector_list_title)
				.setAdapter(projectorAdapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ProjectorController.getInstance().selectDevice(projectorIndexes.get(which));
					}
				})
				.setNeutralButton(R.string.projector_ip_search, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showIpAddressDialog();
					}
				})
				.setNegativeButton(R.string.projector_disconnect, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ProjectorController.getInstance().disconnectAll();
						refreshStatus();
					}
				})
				.show();
	}

	private void showIpAddressDialog() {
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_PHONE);
		new AlertDialog.Builder(this)
				.setTitle(R.string.projector_ip_search)
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String ip = input.getText().toString();
						if (ProjectorController.getInstance().isValidIpAddress(ip)) {
							ProjectorController.getInstance().startUnicastSearch(ip);
						} else {
							showMessage(R.string.ip_address_invalid);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.wiu_base, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_projector:
			showProjectorDialog();
			return true;
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ProjectorController.getInstance().setCallback(this);
		refreshStatus();
	}

	@Override
	public void onSourceChanged() {
		onRefresh();
	}

	@Override
	public void onVolumeChanged() {
		onRefresh();
	}

	@Override
	public void onPjcFoundDevice() {
		if (projectorAdapter != null) {
			loadProjectorList();
		}
	}

	@Override
	public void onChangeDeviceState() {
		onRefresh();
	}

	@Override
	public void onReceiveGetDeviceInfo() {
		onRefresh();
	}

	// only an interruption by another presenter sends this notice
	@Override
	public void onPjcCommandInfo() {
		showMessage(R.string.connection_interrupted);
	}

	@Override
	public void onLostAllDevice() {
		showMessage(R.string.connection_lost);
	}

	@Override
	public void onNotifyConnectionStopped() {
		showMessage(R.string.connection_stopped);
		onRefresh();
	}

	@Override
	public void onNotifyConnectionStarted() {
		onRefresh();
	}

	@Override
	public void onResumeDevice() {
		onRefresh();
	}

	// asks for the password of the projector being prepared
	@Override
	public void onRequirePassword() {
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(this)
				.setTitle(R.string.password_title)
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ProjectorController.getInstance().connectDevice(
								IEU_ITS.sharedITS().projectorAtIndex(0), input.getText().toString());
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showMessage(R.string.password_cancelled);
					}
				})
				.show();
	}

	@Override
	public void onCapsChanged() {
		onRefresh();
	}

	@Override
	public void onViewChanged() {
		onRefresh();
	}
}
