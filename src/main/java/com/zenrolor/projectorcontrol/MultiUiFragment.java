package com.zenrolor.projectorcontrol;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The overlay bar over a screen that tells which projector is connected. A tap on the screen
 * toggles it.
 */
public class MultiUiFragment extends Fragment {
	/**
	 * Kept while the view does not exist yet and applied once it does.
	 */
	private boolean shown = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_multi_ui, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		c(shown);
	}

	public void toggle() {
		c(!shown);
	}

	/**
	 * Shows or hides the overlay, refreshing the projector name when shown.
	 */
	public void c(boolean show) {
		shown = show;
		View view = getView();
		if (view == null) {
			return;
		}
		if (show) {
			String name = ProjectorController.getInstance().getProjectorName();
			((TextView) view.findViewById(R.id.textViewMultiUiProjector)).setText(name != null ? name
					: getString(R.string.multi_ui_not_connected));
		}
		view.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
