/*
 * Top-level content menu with four entries: local files, album, camera and web. Each entry stores
 * its target activity class under "jumpActivity" for ContentsItemClickListener. A web-select
 * result is registered through registerWebContent and opened in ContentsViewerActivity. A
 * file-select result reuses the returned intent, redirected to the same viewer. Both launches set
 * "intent_extra_contents_from" to 1 and use request code 1. The Back key is kept from the base
 * class. The activity registers as the controller callback and refreshes status on creation and on
 * every resume.
 */
package com.zenrolor.projectorcontrol;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContentsSelectActivity extends WiuBaseActivity {

	/**
	 * Together with title, holds the web result only while onActivityResult handles it; both are
	 * cleared after the viewer starts.
	 */
	String filePath;
	String title;
	
	/**
	 * The viewer is launched with request code 1, which matches neither constant, so its result
	 * falls through both branches.
	 */
	static final int REQUEST_FILE_SELECT = 10;
	static final int REQUEST_WEB_SELECT = 11;

	@Override
	public void onRefresh() {
		// A refresh request just redoes the base class's status refresh.
		super.refreshStatus();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_WEB_SELECT && resultCode == RESULT_OK) {
			title = data.getStringExtra("title");
			filePath = data.getStringExtra("filePath");
			// Both extras must be present; if either is missing, handleWebSelectFailure runs
			// instead.
			if (title != null && filePath != null) {
				registerWebContent(title,filePath);
				Intent intent = new Intent(getApplication(), ContentsViewerActivity.class);
				File file = new File(filePath);
				intent.setData(Uri.fromFile(file));
				intent.putExtra("intent_extra_title", title);
				intent.putExtra("intent_extra_contents_from", 1);
				startActivityForResult(intent, 1);
				// Cleared so that stale values cannot leak into the next result.
				title = null;
				filePath = null;
			}
			else {
				handleWebSelectFailure(this);
			}
		}
		// Non-null data is required because the returned intent itself is reused. setClass sends
		// it to the viewer and keeps its data and extras.
		if(requestCode == REQUEST_FILE_SELECT &&
				resultCode == RESULT_OK &&
				data != null) { 
			data.setClass(getApplication(), ContentsViewerActivity.class);
			data.putExtra("intent_extra_contents_from", 1);
			startActivityForResult(data, 1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contents_select);
		ProjectorController.getInstance().setCallback(this);
		ActionBar actionBar = getActionBar();
		// No Up arrow is shown on this screen.
		actionBar.setDisplayHomeAsUpEnabled(false);

		// リストビュー項目の取得
		ListView listViewContents = (ListView) findViewById(R.id.listViewContentsList);
		List<HashMap<String, Object>> contentList = new ArrayList<HashMap<String, Object>>();
		
		// ローカルファイルの項目
		HashMap<String, Object> contentLocalFile = new HashMap<String, Object>();
		contentLocalFile.put("textViewContentsName", getString(R.string.items_local_file));
		contentLocalFile.put("jumpActivity", Files2Activity.class);
		contentLocalFile.put("imageViewContentsIcon", R.drawable.contentsfileicon);
		contentList.add(contentLocalFile);

		// アルバムの項目
		HashMap<String, Object> contentAlbum = new HashMap<String, Object>();
		contentAlbum.put("textViewContentsName", getString(R.string.items_album));
		contentAlbum.put("jumpActivity", AlbumSelectActivity.class);
		contentAlbum.put("imageViewContentsIcon", R.drawable.contentsimageicon);
		contentList.add(contentAlbum);

		// カメラの項目
		HashMap<String, Object> contentCamera = new HashMap<String, Object>();
		contentCamera.put("textViewContentsName", getString(R.string.items_camera));
		contentCamera.put("jumpActivity", CameraActivity.class);
		contentCamera.put("imageViewContentsIcon", R.drawable.contentscameraicon);
		contentList.add(contentCamera);

		// インターネットの項目
		HashMap<String, Object> contentInternet = new HashMap<String, Object>();
		contentInternet.put("textViewContentsName", getString(R.string.items_wwwbrowser));
		contentInternet.put("jumpActivity", WeblistActivity.class);
		contentInternet.put("imageViewContentsIcon", R.drawable.contentswebicon);
		contentList.add(contentInternet);

		// Only the name and icon keys are bound to views; "jumpActivity" stays in each item map
		// unbound.
		String[] from = { "textViewContentsName", "imageViewContentsIcon" };

		int[] to = { R.id.textViewContentsName, R.id.imageViewContentsIcon };

		SimpleAdapter adapter = new SimpleAdapter(this, contentList,
				R.layout.item_contents_list, from, to);
		listViewContents.setAdapter(adapter);
		// List order here matches the order the entries were added: files, album, camera, web.
		listViewContents.setOnItemClickListener(new ContentsItemClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.activity_contents_select, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is not passed to the base class, so its default back handling does not run on this
		// screen.
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ProjectorController.getInstance().setCallback(this);
		invalidateOptionsMenu();
		// Status is refreshed after the callback is registered.
		super.refreshStatus();
	}



}
