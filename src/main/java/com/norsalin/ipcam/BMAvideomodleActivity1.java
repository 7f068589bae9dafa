/*
 * Lets the user choose one of four video orientations for the shared camera and marks the choice
 * by showing one of four images. Each choice sends a set-mode IO control request on channel 0.
 * Each time the screen resumes, it asks the camera for its current mode. The camera's replies
 * arrive through receiveIOCtrlData and are posted to a Handler, which updates the images on the
 * main thread. tempMode holds the pending choice until a set-mode reply with status zero confirms
 * it into mode.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

public class BMAvideomodleActivity1 extends Activity implements
		IRegisterIOTCListener {

	private TextView title;
	
	private ImageButton left;
	private ImageView normal;
	private ImageView flip;
	private ImageView mirror;
	private ImageView flipMirror;

	private BabyMonitorApp app;

	/**
	 * Last mode the camera reported or confirmed: 0 normal, 1 flip, 2 mirror, 3 flip plus mirror,
	 * by the image each value selects. It is set from byte 4 of a get-mode reply or copied from
	 * tempMode after a successful set.
	 */
	private int mode;
	
	/**
	 * Mode last requested from this screen, which is not yet confirmed by the camera.
	 */
	private int tempMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bm_avideomodle_activity1);
		app = (BabyMonitorApp) this.getApplication();
		// Registering here lets the get-mode request sent in onResume have its reply delivered to
		// receiveIOCtrlData.
		app.myCamera.registerIOTCListener(this);

		title = (TextView) findViewById(R.id.bm_title_text);
		title.setText(R.string.video_environment_mode);
		
		left = (ImageButton) findViewById(R.id.bm_left_bt);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		normal = (ImageView) findViewById(R.id.video_modle_normal_img);
		flip = (ImageView) findViewById(R.id.video_modle_flip_img);
		mirror = (ImageView) findViewById(R.id.video_modle_mirror_img);
		flipMirror = (ImageView) findViewById(R.id.video_modle_flip_mirror_img);

	}

	/**
	 * The image switches before the camera answers. If the set-mode reply carries a nonzero
	 * status, the handler moves the mark back to the image for mode.
	 */
	public void normal(View v) {
		setVideoMode((byte) 0);
		visibleImg(normal);
		tempMode = 0;

	}

	public void flip(View v) {
		setVideoMode((byte) 1);
		visibleImg(flip);
		tempMode = 1;

	}

	public void mirror(View v) {
		setVideoMode((byte) 2);
		visibleImg(mirror);
		tempMode = 2;

	}

	public void flipMirror(View v) {
		setVideoMode((byte) 3);
		visibleImg(flipMirror);
		tempMode = 3;

	}

	/**
	 * Hides all four images and then shows the one passed, so only one image is visible as long as
	 * img is one of the four.
	 */
	public void visibleImg(ImageView img) {
		normal.setVisibility(View.INVISIBLE);
		flip.setVisibility(View.INVISIBLE);
		mirror.setVisibility(View.INVISIBLE);
		flipMirror.setVisibility(View.INVISIBLE);
		img.setVisibility(View.VISIBLE);

	}

	/**
	 * parseContent(0, mode) packs channel 0 with the requested mode into the request body.
	 */
	private void setVideoMode(byte mode) {
		app.myCamera.sendIOCtrl(
				0,
				AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEO_MODE_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0, mode));
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	/**
	 * The Handler is created as a field while the activity is constructed on the main thread, so
	 * handleMessage runs there and can touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");

			switch (msg.what) {
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEO_MODE_RESP: {
				// The status is read from byte offset 4 of the response. Only a zero there copies
				// tempMode into mode; otherwise the check goes back to the camera's mode.
				int result = data[4];
				if (result == 0) {
					Log.i("mb", tempMode + "");
					mode = tempMode;
				} else if (mode >= 0 && mode <= 3) {
					visibleImg(new ImageView[] { normal, flip, mirror, flipMirror }[mode]);
				}
			}
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEO_MODE_RESP: {
				// Values outside 0 to 3 are still stored in mode but leave the images unchanged.
				mode = data[4];
				switch (mode) {
				case 0:
					visibleImg(normal);
					break;
				case 1:
					visibleImg(flip);
					break;
				case 2:
					visibleImg(mirror);
					break;
				case 3:
					visibleImg(flipMirror);
					break;
				default:
					break;
				}

			}
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {

		// Replies from any other camera object are ignored.
		if (camera == app.myCamera) {
			
			Message msg = new Message();
			msg.what = avIOCtrlMsgType; // 命令名称
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);

			msg.setData(bundle);
			handler.sendMessage(msg); // 传送到Handler
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Requests the current mode each time the screen comes to the front. The reply is handled
		// in the GET_VIDEO_MODE_RESP case.
		app.myCamera
				.sendIOCtrl(
						0,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEO_MODE_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(0));
		// Registered in onResume and unregistered in onPause, so these receivers are active only
		// while the screen is in the foreground.
		HomeWatcherReceive.registerHomeKeyReceiver(this);
		BatteryWatcherReceive.registerScreenOffReceiver(this);

	}

	@Override
	protected void onPause() {
		super.onPause();

		HomeWatcherReceive.unregisterHomeKeyReceiver(this);
		BatteryWatcherReceive.unregisterScreenOffReceiver(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the camera stops calling a finished screen.
		app.myCamera.unregisterIOTCListener(this);
	}

}
