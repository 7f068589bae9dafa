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
	/**
	 * Both lists hold bare file names relative to path. The second list holds the names selected
	 * for deletion.
	 */
	final List<String> IMAGE_FILES = new ArrayList<String>(20);
	final List<String> IMAGE_FILES_TEMP = new ArrayList<String>(20);
	private ImageButton leftBt;
	private RelativeLayout delete_layout;
	private PhotoWallAdapter photoWallAdapter;
	private TextView selectTv;
	private int clickSeleteTimes;
	private boolean isClickSeleteTv = false;
	private TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		setContentView(R.layout.gridviewgalleryactivity);
		path = getIntent().getExtras().getString("path");
		title = (TextView) findViewById(R.id.bm_title_text);
		title.setText(R.string.ctxViewSnapshot);
		delete_layout = (RelativeLayout) findViewById(R.id.delete_layout);
		selectTv = (TextView) findViewById(R.id.bm_select);
		selectTv.setText(R.string.login_tips18);
		selectTv.setVisibility(View.VISIBLE);
		selectTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The parity of the counter toggles select mode: even enters it, odd leaves it.
				// With no images the method returns before counting, so the parity does not
				// change.
				if (clickSeleteTimes % 2 == 0) {
					if (IMAGE_FILES.size() <= 0) {
						return;
					}
					isClickSeleteTv = true;
					selectTv.setText(R.string.cancel);
					photoWallAdapter.setCheckItem(true);
					delete_layout.setVisibility(View.VISIBLE);
				} else {
					IMAGE_FILES_TEMP.clear();
					isClickSeleteTv = false;
					selectTv.setText(R.string.login_tips18);
					photoWallAdapter.setCheckItem(false);
					delete_layout.setVisibility(View.GONE);
				}
				clickSeleteTimes++;
				photoWallAdapter.notifyDataSetChanged();
			}
		});
		leftBt = (ImageButton) findViewById(R.id.bm_left_bt);
		leftBt.setVisibility(View.VISIBLE);
		leftBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				if (!isClickSeleteTv) {
					Intent intent = new Intent(GridViewGalleryActivity.this, PhotoViewerActivity.class);
					// The position indexes IMAGE_FILES in its descending name order.
					intent.putExtra("filepath", path);
					intent.putExtra("Index", position);
					TextView timetv = (TextView) v.findViewById(R.id.timetv);
					String timeStr = timetv.getText().toString().trim();
					intent.putExtra("time", timeStr);
					startActivity(intent);
				} else {
					photoWallAdapter.clickItem(position);
					// Selection is keyed by file name, so a second tap on the same item removes it
					// again.
					if (IMAGE_FILES_TEMP.contains(IMAGE_FILES.get(position))) {
						IMAGE_FILES_TEMP.remove(IMAGE_FILES.get(position));
					} else {
						IMAGE_FILES_TEMP.add(IMAGE_FILES.get(position));
					}
				}
			}
		});
	}

	public void delete(View view) {
		if (IMAGE_FILES_TEMP == null || IMAGE_FILES_TEMP.size() == 0) {
			return;
		}

		photoWallAdapter.setCheckItem(false);
		photoWallAdapter.setCheckItem(true);
		deleteFiles();
	}

	public void deleteFiles() {
		for (int i = 0; i < IMAGE_FILES_TEMP.size(); i++) {
			File file = new File(path + "/" + IMAGE_FILES_TEMP.get(i));
			file.delete();
		}
		// Every selected name is dropped from the grid, and the selection is cleared after
		// deleting.
		IMAGE_FILES.removeAll(IMAGE_FILES_TEMP);
		IMAGE_FILES_TEMP.clear();
		photoWallAdapter.notifyDataSetChanged();
	}

	public final void removeCorruptImage() {

		Iterator<String> it = IMAGE_FILES.iterator();

		while (it.hasNext()) {
			String pathtemp = path + "/" + it.next();
			// Every file is decoded in full to find the unreadable ones, so the cost grows with
			// the folder size.
			Bitmap bitmap = BitmapFactory.decodeFile(pathtemp);
			if (bitmap == null) {
				it.remove();
			}
		}
	}

	public final synchronized void setImagesPath(String path) {

		IMAGE_FILES.clear();

		File folder = new File(path);

		// File.list returns null when the path is not a readable directory. The grid then stays
		// empty.
		String[] imageFiles = folder.list();

		if (imageFiles != null && imageFiles.length > 0) {
			Arrays.sort(imageFiles);
			for (String imageFile : imageFiles) {
				IMAGE_FILES.add(imageFile);
			}
			// Sorting ascending and then reversing gives descending name order, for example a, b,
			// c becomes c, b, a.
			Collections.reverse(IMAGE_FILES);
		}
	}

	protected void onResume() {
		super.onResume();
		// The list and adapter are rebuilt on every resume, so files changed while the screen was
		// away show up. The new adapter takes over select mode and the picks whose files remain.
		setImagesPath(path);
		removeCorruptImage();
		photoWallAdapter = new PhotoWallAdapter(this, 0, IMAGE_FILES, gridview, path);
		photoWallAdapter.setCheckItem(isClickSeleteTv);
		IMAGE_FILES_TEMP.retainAll(IMAGE_FILES);
		for (String name : IMAGE_FILES_TEMP) {
			photoWallAdapter.clickItem(IMAGE_FILES.indexOf(name));
		}
		gridview.setAdapter(photoWallAdapter);
		HomeWatcherReceive.registerHomeKeyReceiver(this);
		BatteryWatcherReceive.registerHomeKeyReceiver(this);
	}
	
	protected void onPause() {
		super.onPause();
		HomeWatcherReceive.unregisterHomeKeyReceiver(this);
		BatteryWatcherReceive.unregisterHomeKeyReceiver(this);
	}
	
}
