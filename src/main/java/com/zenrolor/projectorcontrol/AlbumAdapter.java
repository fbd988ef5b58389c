/*
 * Holds one bitmap per picture of an album and inflates a row view only when none is recycled. A
 * tap finds its picture by listing the activity's pictureDirectory again, so thumbnails must have
 * been added in the same order as that listing.
 */
package com.zenrolor.projectorcontrol;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.io.File;

/**
 * The thumbnail grid of one album. A tap opens the picture at the same position of the album's
 * listing in ContentsViewerActivity, which sends it to the projector.
 */
public class AlbumAdapter extends ArrayAdapter<Bitmap> {

	private AlbumActivity activity;
	private int layout;

	public AlbumAdapter(Context context, AlbumActivity activity, int layout) {
		super(context, layout);
		this.activity = activity;
		this.layout = layout;
	}

	public void addThumbnail(Bitmap thumbnail) {
		add(thumbnail);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		((ImageView)convertView.findViewById(R.id.imageViewAlbumIcon)).setImageBitmap(getItem(position));
		// The listener is replaced on every bind, so a recycled view opens the position it now
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File picture = activity.pictureDirectory.listFiles(ImageFileFilter.imageFilter)[position];
				Intent intent = new Intent(activity, ContentsViewerActivity.class);
				intent.setData(Uri.fromFile(picture));
				// With 1, ContentsViewerActivity decodes this file itself, or hands it to
				// PDFActivity when its path ends in .pdf.
				intent.putExtra("intent_extra_contents_from", 1);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}
}
