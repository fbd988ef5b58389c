package com.zenrolor.projectorcontrol;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lists the registered web contents and opens a typed address. The chosen page is saved as a
 * picture in the app's files and goes back to the caller with its title ("title", "filePath").
 */
public class WeblistActivity extends WiuBaseActivity {

	private WebView webView;
	private EditText editTextUrl;
	// file paths of the listed entries, in list order
	private ArrayList<String> filePaths = new ArrayList<String>();
	private ArrayList<String> titles = new ArrayList<String>();

	private void returnContent(String title, String filePath) {
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("filePath", filePath);
		setResult(RESULT_OK, intent);
		finish();
	}

	// draws the shown page into a PNG file of the projector's display size and returns it
	private void selectPage() {
		Bitmap bitmap = Bitmap.createBitmap(ProjectorController.getInstance().getDisplayWidth(),
				ProjectorController.getInstance().getDisplayHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.scale((float) bitmap.getWidth() / webView.getWidth(),
				(float) bitmap.getHeight() / webView.getHeight());
		webView.draw(canvas);
		File file = new File(getFilesDir(), "web_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			handleWebSelectFailure(this);
			return;
		}
		String title = webView.getTitle();
		if (title == null || title.length() == 0) {
			title = webView.getUrl();
		}
		returnContent(title, file.getPath());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weblist);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		editTextUrl = (EditText) findViewById(R.id.editTextUrl);
		webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient());

		// registered entries, oldest file first (file names carry the time they were saved)
		Map<String, ?> entries = new TreeMap<String, Object>(
				getSharedPreferences(WEB_CONTENTS_PREFERENCES, MODE_PRIVATE).getAll());
		for (Map.Entry<String, ?> entry : entries.entrySet()) {
			filePaths.add(entry.getKey());
			titles.add((String) entry.getValue());
		}
		ListView listView = (ListView) findViewById(R.id.listViewWebContents);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				returnContent(titles.get(position), filePaths.get(position));
			}
		});

		findViewById(R.id.buttonOpen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.loadUrl(editTextUrl.getText().toString());
			}
		});
		findViewById(R.id.buttonSelect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPage();
			}
		});
	}
}
