package com.zenrolor.projectorcontrol;

/**
 * The screen that ProjectorController reports to. Every activity sets itself as the controller's
 * callback, so each one implements these.
 */
public interface ProjectorCallback {
	void onSourceChanged();

	void onVolumeChanged();

	void onPjcFoundDevice();

	void onChangeDeviceState();

	void onReceiveGetDeviceInfo();

	void onPjcCommandInfo();

	void onLostAllDevice();

	void onNotifyConnectionStopped();

	void onNotifyConnectionStarted();

	void onResumeDevice();

	void onRequirePassword();

	void onCapsChanged();

	void onViewChanged();
}
