package com.zenrolor.projectorcontrol;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog shown while a page is loading.
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
		setIndeterminate(true);
		setMessage(context.getString(R.string.pdf_loading));
	}
}
