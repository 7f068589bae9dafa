/*
 * Browses a camera's storage card page by page over IOCtrl messages and opens the chosen video or
 * picture. requestListing sends the current directory and page index. A message of type 61935 is
 * parsed in receiveIOCtrlData into entryNames and handed to the adapter on the UI thread. A tap on
 * a name ending in "/" descends into it, ".avi" opens the video player and ".jpg" the image
 * viewer; the pre, next and back buttons and the media-type dialog change index or
 * currentDirectory and request again. The camera is app.myCamera, so it must be set before this
 * activity starts; deletingBegin and deletingEnd show a delete progress dialog and then settle it.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalin.ipcam.adpater.TFCardListNewAdapter;
import com.norsalin.ipcam.bean.TFCardFileInfo;
import com.norsalin.ipcam.utils.DialogCreator;
import com.norsalin.ipcam.utils.Utils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

public class EventListDetailActivity3 extends Activity implements IRegisterIOTCListener ,OnItemClickListener , OnClickListener{
	private ListView list;
	/**
	 * Names from the latest listing. Click positions index into it, so it has to match what the
	 * adapter shows.
	 */
	private String[] entryNames ;
	private Button pre ,next,back_dir;
	/**
	 * These are the two root directories: back stops at either one, and searchType switches
	 * between them.
	 */
	private static final String VIDEO_DIR = "/mnt/sd/video/";
	private static final String IMAGE_DIR = "/mnt/sd/picture/";
	private String currentDirectory ;
	/**
	 * Zero-based page number sent with each listing request, and reset to 0 whenever the directory
	 * changes.
	 */
	private int index;
	private TextView dir, title,indexTV;
	private int selectIndex;
	private TFCardListNewAdapter adapter;
	private AlertDialog alertDialog;
	private ImageButton menu;
	private BabyMonitorApp app ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_tf_card_video_list);
		app = (BabyMonitorApp) this.getApplication();
		app.myCamera.registerIOTCListener(EventListDetailActivity3.this);
		adapter = new TFCardListNewAdapter(this,app);
		list = findViewById(R.id.list);
		list.setOnItemClickListener(this);
		pre = findViewById(R.id.pre);
		next = findViewById(R.id.next);
		back_dir = findViewById(R.id.back);
		pre.setOnClickListener(this);
		next.setOnClickListener(this);
		back_dir.setOnClickListener(this);
		// Browsing starts at the video root on page 0.
		currentDirectory = VIDEO_DIR;
		dir = findViewById(R.id.dir);
		dir.setText(currentDirectory);
		index =0;
		adapter.updateList(null);
		indexTV = findViewById(R.id.index);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// While paused, this activity is no longer registered and gets no replies; onResume
		// registers it again.
		app.myCamera.unregisterIOTCListener(this);
		
	}
	
	protected void onResume() {
		super.onResume();
		app.myCamera.registerIOTCListener(this);
		// Requesting here rather than in onCreate also refreshes the current page when returning
		// from the player or the viewer.
		requestListing();
	}
	
	
	// Requests the listing of the current directory, page "index"
	private void requestListing() {
		Log.d("mark0115", "ls arg("+currentDirectory+","+Integer.toString(index)+","+app.myCamera.mUID+")");
		// The directory goes out as its default-charset bytes together with the page index, under
		// message type 61934.
		app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,61934,AVIOCTRLDEFs.
				SMsgAVIoctrlListOfDirReq.parseContent(currentDirectory.getBytes(), index));
	}	
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		

	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		Log.d("mark0115","ELDA3 recv IOCtrl "+Integer.toHexString(avIOCtrlMsgType));
		switch (avIOCtrlMsgType) {
		// Both types are handled as a delete result, read as a big-endian int, where deletingEnd
		// treats 0 as success.
		case 61731:
		case 61897:
			Log.d("mark0201","recv delete rst "+BabyMonitorApp.bytesToIntBigEndian(data));
			deletingEnd(BabyMonitorApp.bytesToIntBigEndian(data));
			break;
			
		case 61935:
			// First 4 bytes: entry count, then ';'-separated names
			if (data == null || data.length < 4) {
				break;
			}
			// The count is little-endian, unlike the big-endian delete result. It only decides
			// between showing names and showing the no-files toast, because the names come from
			// splitting the remaining bytes.
			int numbers = Packet.byteArrayToInt_Little(data, 0);
			if (numbers > 0) {
				byte[] files = new byte[data.length - 4];
				System.arraycopy(data, 4, files, 0, files.length);
				// The remaining bytes are decoded with the default charset, cut to the length
				// Utils.textLength reports, and split on ';'. Example: the text a.avi;sub/ gives
				// {"a.avi", "sub/"}.
				entryNames = new String(files).substring(0, Utils.textLength(files)).split("\\;");
				// runOnUiThread runs the adapter update on the UI thread, whichever thread
				// delivers the reply.
				runOnUiThread(new Runnable() {
					public void run() {
						adapter.updateList(entryNames);
						list.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(EventListDetailActivity3.this, getString(R.string.warn_no_files), Toast.LENGTH_SHORT).show();
					}
				});
			}
			break;
		}
	}
	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// A trailing "/" marks a directory, whose name is appended to the current path:
		// /mnt/sd/video/ plus sub/ gives /mnt/sd/video/sub/, on page 0.
		if (entryNames[position].endsWith("/")) {
			currentDirectory = currentDirectory + entryNames[position];
			index = 0;
			adapter.updateList(null);
			requestListing();
			dir.setText(currentDirectory);
		} else if(entryNames[position].endsWith(".avi")){		
			// The player gets the file name and its directory as separate extras, and selectIndex
			// records the tapped row.
			selectIndex = position;
			String videoName = entryNames[position];
			Log.d("mark0505","prepare show "+videoName);
			Intent intent = new Intent(this, ABC_RDT_VideoPlayerActivity.class);
			intent.putExtra("name", videoName);
			intent.putExtra("path", currentDirectory);
			startActivity(intent);			
		} else if(entryNames[position].endsWith(".jpg")){
			// The viewer gets the name as default-charset bytes plus the directory, which is also
			// kept in the static absolutePath. A name with any other ending does nothing.
			select_image_file = entryNames[position].getBytes();
			absolutePath = currentDirectory;
			Intent intent = new Intent();     
			Bundle bundle = new Bundle();
			bundle.putByteArray("ImageName", select_image_file);
			bundle.putString("absolutePath", absolutePath);
			intent.putExtras(bundle);
			intent.setClass(EventListDetailActivity3.this ,ImageViewActivity1.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pre:
			// The page never goes below 0, but a request is still sent on page 0, which reloads
			// it.
			if (index > 0) {
				index -= 1;
			}
			adapter.updateList(null);
			requestListing();
			// Click handlers already run on the UI thread, so runOnUiThread performs this update
			// at once.
			runOnUiThread(new Runnable() {
				public void run() {
					indexTV.setText("" + index);
				}
			});
			break;

		case R.id.next:
			// No upper bound is kept here; the reply for the requested page decides what is shown.
			index += 1;
			adapter.updateList(null);
			requestListing();
			runOnUiThread(new Runnable() {
				public void run() {
					indexTV.setText("" + index);
				}
			});
			break;

		case R.id.back:
			// Back does nothing at either root, so getParentDir is never asked to climb above
			// them.
			if (!currentDirectory.equals(VIDEO_DIR)
					&& !currentDirectory.equals(IMAGE_DIR)) {
				index = 0;
				currentDirectory = getParentDir(currentDirectory);
				adapter.updateList(null);
				requestListing();
				runOnUiThread(new Runnable() {
					public void run() {
						dir.setText(currentDirectory);
					}
				});
			}
			break;

		default:
			break;
		}
	}

	public int current_download_file_total_size;

	public int current_download_file_size;

	public String current_download_file_url = null;

	public boolean isDownLoadVideoCompletely = false;

	public float current_download_file_progress;

	/**
	 * Reloads the current page of the current directory.
	 */
	public void deleteFileUpdateList() {
		requestListing();
	}

	/**
	 * Rebuilds the path from the split segments minus the last one, with a trailing "/". Example:
	 * "/mnt/sd/video/sub/" splits into "", "mnt", "sd", "video", "sub", because split drops the
	 * trailing empty string. Joining items 1 to 3 gives "/mnt/sd/video/". Item 0 is skipped
	 * because a path starting with "/" yields an empty first segment.
	 */
	public String getParentDir(String dir) {
		String result = "";
		String[] temp = dir.split("/");
		for (int i = 1; i < temp.length - 1; i++) {
			result += "/" + temp[i];
		}
		result = result + "/";
		return result;
	}

	public void actionChooseMediaType(View v) {
		DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The positive button only dismisses the dialog; any other which value, such as a
				// list item index, picks the media type.
				if (which!= DialogInterface.BUTTON_POSITIVE)
					searchType(which);
			}
		};
		DialogCreator dialogCreator = new DialogCreator();
		dialogCreator.showDialog(this, getString(R.string.file_type),
				getString(R.string.cancel),
				getResources().getStringArray(R.array.search_type), 0,
				dialogButtonClickListener);
	}

	public void searchType(int type) {
		TextView tv = findViewById(R.id.textview_tfcard_media_type);
		// 0 selects videos and any other value selects photos.
		if (type == 0) {
			tv.setText(R.string.title_tfcard_videos);
			currentDirectory = VIDEO_DIR;
			index = 0;
			adapter.updateList(null);
			requestListing();
		} else {
			tv.setText(R.string.title_tfcard_photos);
			currentDirectory = IMAGE_DIR;
			index = 0;
			adapter.updateList(null);
			requestListing();
		}
		runOnUiThread(new Runnable() {
			public void run() {
				dir.setText(currentDirectory);
				indexTV.setText("" + index);
			}
		});
	}

	public void actionBack(View v) {
		finish();
	}

	private TFCardFileInfo download_file;

	private ProgressDialog progressDialog;

	/**
	 * The dialog cannot be dismissed until deletingEnd makes it cancelable.
	 */
	public void deletingBegin() {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder=new AlertDialog.Builder(EventListDetailActivity3.this);
				builder.setTitle("The file is being deleted now ...");
				alertDialog=builder.show();
				alertDialog.setCancelable(false);
			}
		});
	}
	
	/**
	 * A result of 0 shows success and any other value the failure string, and the dialog stays
	 * open but can now be cancelled. Nothing happens if deletingBegin never built the dialog.
	 */
	public void deletingEnd(final int result) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (alertDialog == null) {
					return;
				}
				alertDialog.setCancelable(true);			
				alertDialog.setTitle(result == 0 ? "Delete Succeeded" : getString(R.string.warn_operation_failed));
			}
		});
	}

	/**
	 * Because the field is static, the last chosen picture directory stays readable through the
	 * class after this activity is gone.
	 */
	public static String absolutePath = "";
	public byte[] select_image_file;

}
