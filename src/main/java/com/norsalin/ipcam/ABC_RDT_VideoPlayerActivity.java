/*
 * Plays a video from the current camera, downloading it over an RDT channel into local storage if
 * no copy is there yet. onCreate builds localPath from the "name" extra and checks it stays inside
 * the download folder. It then plays an existing file, or opens an RDT channel on the camera
 * session and sends the download request. receiveIOCtrlData takes the reply with type 61729, reads
 * the file size, and starts two threads. One reads the channel into the file, and the other
 * refreshes the progress views every second; both share rdtReadSize and stopThreadSignal.
 */
package com.norsalin.ipcam;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.RDTAPIs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class ABC_RDT_VideoPlayerActivity extends AppCompatActivity implements IRegisterIOTCListener {

	private MediaController mMediaController;
	private VideoView mVideoView;
	/**
	 * Folder name used under external storage for downloads.
	 */
	private String appName = "NorsalinIPCam";
	/**
	 * Set in onCreate, then read by the reader thread and by playLocalFile.
	 */
	private String localPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abc_rdt__video_player);

		int orientation = getRequestedOrientation();
		// If landscape is not yet requested, onCreate only requests it; the rest of the setup runs
		// only on a creation where landscape is already requested.
		if(orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else{
			// If the permission is missing it is requested and the activity finishes, so the user
			// has to open it again.
			int permissionCheckResult = getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "com.norsalin.ipcam");
			Log.d("mark0402","write permission check: "+Integer.toString(permissionCheckResult));

			if(permissionCheckResult == PackageManager.PERMISSION_GRANTED){

				Log.d("mark0402","permission granted");

				Intent intent = getIntent();
				String fileName = intent.getStringExtra("name");
				String path = intent.getStringExtra("path");

				Log.d("mark0507","ABC_RDT_VideoPlayerActivity -> onCreate("+fileName+", "+path+")");

				//prepare the target file (for holding the download)
				String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+appName+"/Download/CameraVideo/";
				File dir = new File(downloadDir);
				if(!dir.exists()){
					Boolean rst = dir.mkdirs();
					Log.d("mark0507","create dir -> "+rst+", "+downloadDir);
				}
				localPath = downloadDir+"/"+fileName;
				Log.d("mark0507","prepare path -> "+localPath);

				// Canonical paths resolve "..", so a name like "../x" resolves to the Download
				// folder, fails the check and cancels.
				if(!isInsideDir(dir, new File(localPath))){
					Log.d("mark0507","cancel, path outside download dir -> "+localPath);
					Toast.makeText(this, R.string.warn_operation_failed, Toast.LENGTH_LONG).show();
					return;
				}

				//check if the file already exists
				File file = new File(localPath);
				// An existing file is played as it is; the reader thread deletes partial files
				// when it gives up after read failures or on a stop.
				if(file.exists()){
					//directly play local file
					Log.d("mark0507","TODO, directly play local file ");

					playLocalFile();
				}
				else{
					//prepare to download
					BabyMonitorApp app = (BabyMonitorApp)getApplication();

					// The download starts only when the camera reports "online".
					String status = app.myCamera.exportStatus();
					if(!status.equals("online")){

						Log.d("mark0507","cancel download, because session status " +status);
						Toast.makeText(this, R.string.warn_camera_not_ready, Toast.LENGTH_LONG).show();
					}
					else{
						//if session is normal

						new Thread(new Runnable() {
							@Override
							public void run() {

								byte b4[] = new byte[4];
								// Four zero bytes are sent with type 61530 on a separate thread;
								// no reply to it is handled here.
								app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61530, b4);
							}
						}).start();

						Log.d("mark0507","RDT_Creating...");
						// The channel is created on the camera's session mSID; a negative result
						// is shown in the toast as an error code.
						int rdtID = RDTAPIs.RDT_Create(app.myCamera.mSID, 5000, 10);
						if(rdtID<0){
							Log.d("mark0507","cancel download, because rdt create failed " +String.valueOf(rdtID));
							Toast.makeText(this, getString(R.string.warn_operation_failed)+" "+String.valueOf(rdtID), Toast.LENGTH_LONG).show();
						}
						else{
							// Stored on the shared camera so the reader thread and closeRDT can
							// find it.
							app.myCamera.mRID = rdtID;
							Log.d("mark0507","create RDT success " +String.valueOf(rdtID));

							// The listener is registered before the request so the reply reaches
							// receiveIOCtrlData; onStop removes it again.
							app.myCamera.registerIOTCListener(this);
							app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61728,
									AVIOCTRLDEFs.SMsgAVIoctrlDownloadSDVideoFileReq.parseContent(fileName.getBytes(),path.getBytes()));

							//the next step would be ->> receiveIOCtrlData (download response)
						}
					}
				}

			}
			else{
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
				finish();
			}
		}

	}


	@Override
	protected void onStop() {
		super.onStop();

		Log.d("mark0507","ABC_RDT_VideoPlayerActivity->onStop()");

		// Both worker threads check this flag and exit at their next check, and the reader deletes
		// the partial file.
		stopThreadSignal = true;

		BabyMonitorApp app = (BabyMonitorApp)getApplication();
		app.myCamera.unregisterIOTCListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Left before the size reply, no reader thread closes the channel.
		closeRDT();
	}



	/**
	 * These callbacks are required by IRegisterIOTCListener; only receiveIOCtrlData acts on any of
	 * them.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {

		if( avIOCtrlMsgType == 61729 ){

			// The size is read as a little-endian int starting at byte 4 of the reply.
			int videoSize = Packet.byteArrayToInt_Little(data, 4);
			Log.d("mark0507","video size "+String.valueOf(videoSize));

			// A size of 0 only shows a toast on the UI thread and closes the channel; no thread is
			// started.
			if(videoSize==0){
				Log.d("mark0507","warn, size 0, cancel");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ABC_RDT_VideoPlayerActivity.this, R.string.warn_file_length_0, Toast.LENGTH_LONG).show();
					}
				});

				closeRDT();

			}
			else{
				//rdt read baseic logic

				//prepare file to write
				new Thread(new Runnable() {
					@Override
					public void run() {

						FileOutputStream fos;
						try {
							// If the file cannot be opened the thread returns before reading, and
							// the channel stays open until onDestroy calls closeRDT.
							fos = new FileOutputStream(localPath);
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}

						fileWriteSize = 0;

						BabyMonitorApp app = (BabyMonitorApp)getApplication();

						int rdtID = app.myCamera.mRID;
						int rdtReadTimeout = 3000;
						byte[] buffer = new byte[1024*100];
						int readMaxSize = buffer.length;
						int rdtRst = 0;
						int rdtReadFailures = 0;

						// The static counter is reset before reading because the progress thread
						// reads it to compute speed and percentage.
						rdtReadSize = 0;

						while(true){

							// A positive result is a byte count written to the file; a negative
							// one counts as a failure, and 0 counts as neither.
							rdtRst = RDTAPIs.RDT_Read(rdtID,buffer,readMaxSize,rdtReadTimeout);
							if(rdtRst > 0){

								rdtReadSize += rdtRst;

								try {
									fos.write(buffer,0,rdtRst);
								} catch (Exception e) {
									e.printStackTrace();
									return;
								}
							}

							if(rdtRst < 0){
								rdtReadFailures++;
							}

							Log.d("mark0507","RDT_Read -> "+String.valueOf(rdtRst));

							// With a 100 KiB buffer, videoSize 250000 is reached after reads of
							// 102400, 102400 and 45200 bytes; playback is then posted to the UI
							// thread.
							if(rdtReadSize >= videoSize){
								Log.d("mark0507","noti, rdt read completed.");

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										playLocalFile();
									}
								});
								break;
							}
							else if(rdtReadFailures > 10){
								Log.d("mark0507","RDT read timeout");
								break;
							}
							else if(stopThreadSignal){
								Log.d("mark0507","rdt thread stopped");
								break;
							}
						}

						try {
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// A complete file is kept, so a later open plays it without downloading
						// again.
						if(rdtReadFailures > 10 || stopThreadSignal){
							File file = new File(localPath);
							file.delete();
							Log.d("mark0507","delete the incompleted file "+localPath);
						}

						// Every exit from the loop reaches this, so the reader thread releases the
						// channel itself.
						closeRDT();
						Log.d("mark0507","info, thread rdt read exit");
					}
				}).start();

				//show download progress
				new Thread(new Runnable() {
					@Override
					public void run() {

						while(true) {

							// The snapshot taken before the sleep turns the one-second difference
							// into speed. For example, 204800 then 409600 bytes gives 200.00,
							// shown as "kb/s" though it is KiB per second.
							final int rdtReadSizeBefore = rdtReadSize;
							try
							{
								Thread.sleep(1000);
							} catch (Exception e) {
								e.printStackTrace();
								break;
							}

							runOnUiThread(new Runnable() {
								@Override
								public void run() {

									TextView tvBytesPerSecond = findViewById(R.id.tv1805071036);
									TextView tvSizeOfTotal = findViewById(R.id.tv1805071045);

									ProgressBar progressBar = findViewById(R.id.pb1805071136);

									double fVideoSize = (double)videoSize/1024/1024;
									DecimalFormat dfSize = new DecimalFormat("##0.00");
									String sVideoSize = dfSize.format(fVideoSize);

									double fReadSize = (double)rdtReadSize/1024/1024;
									String sReadSize = dfSize.format(fReadSize);

									double fReadSizeIn1second = (double)(rdtReadSize-rdtReadSizeBefore)/1024;
									String sSpeed = dfSize.format(fReadSizeIn1second);

									// Percentage of the whole file; 2.50 of 5.00 MB gives 50.
									int iProgress = (int)(100*fReadSize/fVideoSize);
									Log.d("mark0507","prepare progress "+String.valueOf(iProgress));

									tvSizeOfTotal.setText(sReadSize+"/"+sVideoSize+" MB");
									tvBytesPerSecond.setText(sSpeed+" kb/s");

									progressBar.setProgress(iProgress);
								}
							});

							// The loop ends once the total reaches videoSize or the stop flag is
							// set.
							if(rdtReadSize >= videoSize){
								Log.d("mark0507","noti, rdt show completed.");
								break;
							}
							else if(stopThreadSignal){
								Log.d("mark0507","show process stopped");
								break;
							}
						}

						Log.d("mark0507","info, thread interval show exit");
					}
				}).start();
			}
		}

	}

	/**
	 * Both paths are made canonical, and the target must start with the base plus a separator.
	 * This rejects a sibling such as "CameraVideo2" and the folder itself. An IOException returns
	 * false, which cancels the download.
	 */
	private boolean isInsideDir(File dir, File target){
		try {
			String base = dir.getCanonicalPath();
			String p = target.getCanonicalPath();
			return p.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Setting mRID to -1 makes repeated calls do nothing; it is called after a size-0 reply, at
	 * the end of the reader thread, and from onDestroy.
	 */
	private void closeRDT(){

		//close RID
		BabyMonitorApp app = (BabyMonitorApp)getApplication();
		if(app.myCamera.mRID >= 0){
			RDTAPIs.RDT_Destroy(app.myCamera.mRID);
			app.myCamera.mRID = -1;

			Log.d("mark0507","RDT_Destroy()");
		}

	}

	/**
	 * Static, so every instance of this activity shares the counter, and both worker threads read
	 * it.
	 */
	static int rdtReadSize = 0;
	static int fileWriteSize = 0;
	private Boolean stopThreadSignal = false;

	/**
	 * Called directly in onCreate or posted from the reader thread, so it always runs on the UI
	 * thread; the plain path is parsed as the video URI.
	 */
	private void playLocalFile(){

		mVideoView = findViewById(R.id.vv1805071455);
		mMediaController = new MediaController(this);

		mVideoView.setMediaController(mMediaController);
		mVideoView.setVideoURI(Uri.parse(localPath));
		mVideoView.setVisibility(View.VISIBLE);
		mVideoView.start();

		Log.d("mark0507","start play "+localPath);

	}
}
