package com.zenrolor.projectorcontrol;

/**
 * A screen that follows the projector's display size. WiuFragmentActivity calls it when the
 * controller reports a view or capability change.
 */
public interface ViewerListener {
	void onDisplaySizeChanged();
}
