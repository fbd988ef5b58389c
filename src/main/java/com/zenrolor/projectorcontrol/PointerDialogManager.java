/*
 * Builds the rows as maps bound by SimpleAdapter: one per pointer icon in iconIds order, plus a
 * final close row. It shows them in an AlertDialog. A tap goes back through the hosting activity,
 * so the row index doubles as the pointer type.
 */
package com.zenrolor.projectorcontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the pointer icons and, last, a close entry. The choice goes to the activity, which must be
 * a PointerListener.
 */
public class PointerDialogManager extends DialogFragment {
	// Names of the icons, in the order of PointerIcons.iconIds
	private static final int[] nameIds = { R.string.pointer_arrow,
			R.string.pointer_dot, R.string.pointer_cross };

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		// nameIds needs at least as many entries as iconIds, since both are read with the same
		// index.
		for (int i = 0; i < PointerIcons.iconIds.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			// SimpleAdapter shows an Integer bound to an ImageView as a resource id.
			item.put("imageViewPointerIcon", PointerIcons.iconIds[i]);
			item.put("textViewPointerName", getString(nameIds[i]));
			items.add(item);
		}
		HashMap<String, Object> close = new HashMap<String, Object>();
		close.put("imageViewPointerIcon", R.drawable.wiu_hand_off);
		close.put("textViewPointerName", getString(R.string.pointer_close));
		items.add(close);

		String[] from = { "imageViewPointerIcon", "textViewPointerName" };
		int[] to = { R.id.imageViewPointerIcon, R.id.textViewPointerName };
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), items,
				R.layout.item_pointer, from, to);

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.pointer_title)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PointerListener listener = (PointerListener) getActivity();
						// With three icons, rows 0 to 2 select a pointer and row 3, the close row,
						// closes it.
						if (which < PointerIcons.iconIds.length) {
							listener.onPointerSelected(which);
						} else {
							listener.onPointerClosed();
						}
					}
				}).create();
	}
}
