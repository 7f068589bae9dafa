/*
 * Shows the file names found in the directory given by the "path" extra as a sorted grid and lets
 * the user play, share or delete them. The same videoList object is passed to VideoWallAdapter, so
 * deleteFiles edits that list and then calls notifyDataSetChanged to refresh the grid. The select
 * text switches selectMode. Outside selection mode a tap opens VideoPlayer; inside it a tap
 * toggles the name in selectedVideos, which upload and delete then read. The home-key and
 * screen-off receivers are registered in onResume and removed in onPause, so they are active only
 * while this screen is in the foreground.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalin.ipcam.adpater.VideoWallAdapter;
import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the file names in the directory passed as the "path" extra. A tap plays the file, but in
 * selection mode a tap toggles the file in selectedVideos instead.
 */
public class GridViewVideoActivity extends Activity {
	private List<String> videoList = new ArrayList<String>();
	private List<String> selectedVideos = new ArrayList<String>();
	private String videosPath;
	private GridView gridview;
	private VideoWallAdapter videoWallAdapter;

	private ImageButton leftbtn, uploadBt;

	private TextView title, selectTv;

	private RelativeLayout delete_layout;

	private boolean selectMode = false;

	/**
	 * A message whose what is 0 shows a "No VideoPlay" toast; other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(GridViewVideoActivity.this, "No VideoPlay", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewlistview);

		videosPath = this.getIntent().getExtras().getString("path");

		title = findViewById(R.id.bm_title_text);
		leftbtn = findViewById(R.id.bm_left_bt);
		delete_layout = findViewById(R.id.delete_layout);
		uploadBt = findViewById(R.id.uploadBt);

		leftbtn.setVisibility(View.VISIBLE);
		title.setText(R.string.txtvideoList);

		selectTv = findViewById(R.id.bm_select);
		selectTv.setText(R.string.login_tips18);
		selectTv.setVisibility(View.VISIBLE);
		selectTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!selectMode) {
					// With an empty list, selection mode is never entered, so delete and upload
					// never see a selection from an empty grid.
					if (videoList.size() <= 0) {
						return;
					}
					selectMode = true;
					selectTv.setText(R.string.cancel);
					videoWallAdapter.setCheckItem(true);
					delete_layout.setVisibility(View.VISIBLE);
				} else {
					// Cancelling drops the whole selection and hides upload, so the next selection
					// session starts from nothing.
					selectedVideos.clear();
					selectMode = false;
					uploadBt.setVisibility(View.GONE);
					selectTv.setText(R.string.login_tips18);
					videoWallAdapter.setCheckItem(false);
					delete_layout.setVisibility(View.GONE);
				}
				videoWallAdapter.notifyDataSetChanged();
			}
		});

		gridview = findViewById(R.id.listView1);
		videoWallAdapter = new VideoWallAdapter(this, 0, videoList, gridview, videosPath);
		gridview.setAdapter(videoWallAdapter);
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (!selectMode) {
					Intent intent = new Intent(GridViewVideoActivity.this, VideoPlayer.class);
                    // The full path is rebuilt from the directory and the bare name, because init
                    // stores only names.
                    String filePath = videosPath + "/" + videoList.get(position);
                    Log.d("mark1211", "prepare path: "+ filePath);
                    intent.putExtra("uri", filePath);
					startActivity(intent);
					Log.d("mark1211", "startActivity playing video");

				} else {
					videoWallAdapter.clickItem(position);
					// Names act as keys here; they come from one directory listing, so each name
					// appears once.
					if (selectedVideos.contains(videoList.get(position))) {
						selectedVideos.remove(videoList.get(position));
					} else {
						selectedVideos.add(videoList.get(position));
					}

					// Upload shares exactly one file. For example, selecting a and b gives size 2
					// and hides the button, and deselecting b gives size 1 and shows it again.
					if (selectedVideos.size() == 1) {
						uploadBt.setVisibility(View.VISIBLE);
					} else {
						uploadBt.setVisibility(View.GONE);
					}
				}

			}
		});

		// Runs after the adapter is built, so the names are added to the list object the adapter
		// already holds.
		init();

		leftbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void upload(View view) {
		if (selectedVideos != null){
			// Shares only the first selected name; the button is visible only when exactly one is
			// selected.
			sendVideo(videosPath + "/" + selectedVideos.get(0));
		}
	}

	private void sendVideo(String videoPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		File file = new File(videoPath);
		intent.setType("video/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		// The chooser uses the activity title as its heading, and the intent carries a file URI
		// built from the path.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, getTitle()));
	}

	public void delete(View view) {
		if (selectedVideos == null || selectedVideos.size() == 0) {
			return;
		}

		videoWallAdapter.setCheckItem(false);
		videoWallAdapter.setCheckItem(true);
		deleteFiles();
	}

	public void deleteFiles() {
		File file = null;
		for (int i = 0; i < selectedVideos.size(); i++) {
			file = new File(videosPath + "/" + selectedVideos.get(i));
			file.delete();
		}
		// The names are removed from the grid's list whatever the delete calls returned.
		videoList.removeAll(selectedVideos);
		selectedVideos.clear();
		uploadBt.setVisibility(View.GONE);
		videoWallAdapter.notifyDataSetChanged();
	}

	public void init() {
		File file = new File(videosPath);
		// File.list returns null when the path is not a readable directory; in that case the list
		// stays empty.
		String[] files = file.list();
		if (files != null) {
			// Sorting is lexicographic by name, so "10.mp4" comes before "9.mp4".
			Arrays.sort(files);
			if (files.length > 0) {
				for (int x = 0; x < files.length; x++) {
					videoList.add(files[x]);
				}
			}
		}
	}

	@Override
	protected void onResume() {
        super.onResume();
		HomeWatcherReceive.registerHomeKeyReceiver(this);
		BatteryWatcherReceive.registerScreenOffReceiver(this);
	}

	@Override
	protected void onPause() {
        super.onPause();
		HomeWatcherReceive.unregisterHomeKeyReceiver(this);
		BatteryWatcherReceive.unregisterScreenOffReceiver(this);
	}
}
