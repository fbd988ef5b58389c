package com.zenrolor.projectorcontrol;

/**
 * Receives what happens to the pointer: PointerView reports dragging and resizing, and
 * PointerDialogManager reports the chosen pointer or its closing.
 */
public interface PointerListener {
	void onPointerMoved();

	void onPointerResized();

	void onPointerTypeChanged(int type);

	/**
	 * position indexes PointerIcons.iconIds.
	 */
	void onPointerSelected(int position);

	void onPointerClosed();
}
