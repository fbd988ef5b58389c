/*
 * Turns a tap on the content list into an intent for the item's target screen. The target class
 * decides between a request for a result and a plain start.
 */
package com.zenrolor.projectorcontrol;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import java.util.HashMap;

/**
 * Opens the screen of the tapped content item ("jumpActivity"). The file and web screens return
 * their choice to ContentsSelectActivity.onActivityResult.
 */
public class ContentsItemClickListener implements OnItemClickListener {

	private ContentsSelectActivity activity;

	public ContentsItemClickListener(ContentsSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each item is a map whose "jumpActivity" key holds the Class to open.
		HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
		Class<?> jumpActivity = (Class<?>) item.get("jumpActivity");
		Intent intent = new Intent(activity, jumpActivity);
		// Only these two screens return a pick; the request codes let onActivityResult tell a file
		// from a web page.
		if (jumpActivity == Files2Activity.class) {
			activity.startActivityForResult(intent, ContentsSelectActivity.REQUEST_FILE_SELECT);
		} else if (jumpActivity == WeblistActivity.class) {
			activity.startActivityForResult(intent, ContentsSelectActivity.REQUEST_WEB_SELECT);
		} else {
			activity.startActivity(intent);
		}
	}
}
