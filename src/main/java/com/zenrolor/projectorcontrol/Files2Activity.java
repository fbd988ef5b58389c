package com.zenrolor.projectorcontrol;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * Browses the folders and files of the external storage. A chosen file goes back to the caller as
 * the result's data (a file Uri).
 */
public class Files2Activity extends WiuBaseActivity {

	private final File root = Environment.getExternalStorageDirectory();
	private File directory;
	private File[] files;
	private ListView listViewFiles;

	// lists the folders and files of a directory, folders marked with a trailing "/"
	private void openDirectory(File dir) {
		directory = dir;
		setTitle(dir.getPath());
		files = dir.listFiles();
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (File file : files) {
			adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
		}
		listViewFiles.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_files2);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		listViewFiles = (ListView) findViewById(R.id.listViewFiles);
		listViewFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = files[position];
				if (file.isDirectory()) {
					openDirectory(file);
				} else {
					setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
					finish();
				}
			}
		});
		openDirectory(root);
	}

	@Override
	public void onBackPressed() {
		// Back goes up one folder until the storage's root is shown again.
		if (directory.equals(root)) {
			super.onBackPressed();
		} else {
			openDirectory(directory.getParentFile());
		}
	}
}
