/*
 * Holds the album folders and binds each one to a row, inflating a view only when none is
 * recycled. The count uses the same picture filter as the album screen, and the chosen folder
 * reaches the next screen as a Serializable File extra.
 */
package com.zenrolor.projectorcontrol;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * One row per album: its icon, name and number of pictures. A tap opens the activity's jump target
 * with the album folder as the "pictureDirectory" extra.
 */
public class AlbumSelectAdapter extends ArrayAdapter<File> {

	private AlbumSelectActivity activity;
	private int layout;

	public AlbumSelectAdapter(Context context, AlbumSelectActivity activity, int layout) {
		super(context, layout);
		this.activity = activity;
		this.layout = layout;
	}

	public void addAlbum(File album) {
		add(album);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		// The count is read from disk each time the row is bound; for example, a folder with 12
		// pictures shows "(12)".
		final File album = getItem(position);
		((ImageView)convertView.findViewById(R.id.imageViewAlbumIcon)).setImageResource(R.drawable.albumicon);
		((TextView)convertView.findViewById(R.id.textViewAlbumName)).setText(album.getName());
		((TextView)convertView.findViewById(R.id.textViewAlbumNumberOfFiles)).setText(
				"(" + album.listFiles(ImageFileFilter.imageFilter).length + ")");
		// The listener is replaced on every bind, so a recycled row opens the album it shows now.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity.context, activity.jumpActivity);
				intent.putExtra("pictureDirectory", album);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}
}
