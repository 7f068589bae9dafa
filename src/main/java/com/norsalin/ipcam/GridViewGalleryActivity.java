/*
 * Shows the files of one folder in a grid in descending name order. The user can open one file in
 * PhotoViewerActivity, or select several and delete them. onResume rebuilds images from the
 * folder, drops files BitmapFactory cannot decode, and hands the list to a new PhotoWallAdapter.
 * deleteFiles edits images and then notifies that adapter. selectMode, selectClicks and
 * selectedImages carry the selection across the select button, item clicks, deletion and resume.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsalin.ipcam.adpater.PhotoWallAdapter;
import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GridViewGalleryActivity extends Activity {

	private static final int DEFAULT_LIST_SIZE = 20;
	private GridView gridview;
	private String path;
	final List<String> images = new ArrayList<String>(DEFAULT_LIST_SIZE);
	final List<String> selectedImages = new ArrayList<String>(DEFAULT_LIST_SIZE);
	private ImageButton leftBt;
	private RelativeLayout delete_layout;
	private PhotoWallAdapter photoWallAdapter;
	private TextView selectTv;
	/**
	 * The parity of this counter picks the select button's action: even enters select mode, odd
	 * leaves it.
	 */
	private int selectClicks;
	private boolean selectMode = false;
	private TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		setContentView(R.layout.gridviewgalleryactivity);
		path = getIntent().getExtras().getString("path");
		title = findViewById(R.id.bm_title_text);
		title.setText(R.string.ctxViewSnapshot);
		delete_layout = findViewById(R.id.delete_layout);
		selectTv = findViewById(R.id.bm_select);
		selectTv.setText(R.string.login_tips18);
		selectTv.setVisibility(View.VISIBLE);
		selectTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With no images the click returns before selectClicks++, so the next click still
				// tries to enter select mode.
				if (selectClicks % 2 == 0) {
					if (images.size() <= 0) {
						return;
					}
					selectMode = true;
					selectTv.setText(R.string.cancel);
					photoWallAdapter.setCheckItem(true);
					delete_layout.setVisibility(View.VISIBLE);
				} else {
					// Leaving select mode drops every pick, so entering it again starts with
					// nothing selected.
					selectedImages.clear();
					selectMode = false;
					selectTv.setText(R.string.login_tips18);
					photoWallAdapter.setCheckItem(false);
					delete_layout.setVisibility(View.GONE);
				}
				selectClicks++;
				photoWallAdapter.notifyDataSetChanged();
			}
		});
		leftBt = findViewById(R.id.bm_left_bt);
		leftBt.setVisibility(View.VISIBLE);
		leftBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		gridview = findViewById(R.id.gridview);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				if (!selectMode) {
					Intent intent = new Intent(GridViewGalleryActivity.this, PhotoViewerActivity.class);
					// The position indexes images in its descending name order.
					intent.putExtra("filepath", path);
					intent.putExtra("Index", position);
					TextView timetv = v.findViewById(R.id.timetv);
					String timeStr = timetv.getText().toString().trim();
					intent.putExtra("time", timeStr);
					startActivity(intent);
				} else {
					// Toggles the pick: a name already in selectedImages is removed, otherwise it
					// is added, so no name is held twice.
					photoWallAdapter.clickItem(position);
					if (selectedImages.contains(images.get(position))) {
						selectedImages.remove(images.get(position));
					} else {
						selectedImages.add(images.get(position));
					}
				}
			}
		});
	}

	public void delete(View view) {
		if (selectedImages == null || selectedImages.size() == 0) {
			return;
		}

		photoWallAdapter.setCheckItem(false);
		photoWallAdapter.setCheckItem(true);
		deleteFiles();
	}

	/**
	 * Deletes each selected file at path/name, then removes every selected name from images
	 * whatever File.delete returns, and clears the picks.
	 */
	public void deleteFiles() {
		for (int i = 0; i < selectedImages.size(); i++) {
			File file = new File(path + "/" + selectedImages.get(i));
			file.delete();
		}
		images.removeAll(selectedImages);
		selectedImages.clear();
		photoWallAdapter.notifyDataSetChanged();
	}

	public final void removeCorruptImage() {

		// Decodes each file in full. A null bitmap, as for a non-image or unreadable file, removes
		// the name through the iterator, which lets the loop edit images while walking it.
		Iterator<String> it = images.iterator();

		while (it.hasNext()) {
			String pathtemp = path + "/" + it.next();
			Bitmap bitmap = BitmapFactory.decodeFile(pathtemp);
			if (bitmap == null) {
				it.remove();
			}
		}
	}

	/**
	 * folder.list returns null when the path is not a readable directory, which leaves images
	 * empty. Example: names a, c, b sort to a, b, c and are reversed to c, b, a; item positions
	 * refer to this order.
	 */
	public final synchronized void setImagesPath(String path) {

		images.clear();

		File folder = new File(path);

		String[] imageFiles = folder.list();

		if (imageFiles != null && imageFiles.length > 0) {
			Arrays.sort(imageFiles);
			for (String imageFile : imageFiles) {
				images.add(imageFile);
			}
			Collections.reverse(images);
		}
	}

	protected void onResume() {
		super.onResume();
		// The list and adapter are rebuilt on every resume, so files changed while the screen was
		// away show up. The new adapter takes over select mode and the picks whose files remain.
		setImagesPath(path);
		removeCorruptImage();
		photoWallAdapter = new PhotoWallAdapter(this, 0, images, gridview, path);
		photoWallAdapter.setCheckItem(selectMode);
		selectedImages.retainAll(images);
		// retainAll has already dropped picks whose files are gone, so indexOf always finds each
		// remaining name here.
		for (String name : selectedImages) {
			photoWallAdapter.clickItem(images.indexOf(name));
		}
		gridview.setAdapter(photoWallAdapter);
		HomeWatcherReceive.registerHomeKeyReceiver(this);
		BatteryWatcherReceive.registerScreenOffReceiver(this);
	}
	
	/**
	 * Unregisters the receivers that onResume registered, so they are active only while this
	 * screen is in the foreground.
	 */
	protected void onPause() {
		super.onPause();
		HomeWatcherReceive.unregisterHomeKeyReceiver(this);
		BatteryWatcherReceive.unregisterScreenOffReceiver(this);
	}
	
}
