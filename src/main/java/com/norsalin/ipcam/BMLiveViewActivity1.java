/*
 * Shows live video from the shared camera (app.myCamera, always channel 0) and controls it through
 * IOCtrl messages: snapshots, local recording, listen and hold-to-talk audio, pan/tilt/zoom and
 * presets, music playback and upload, volume, image parameters and stream quality. onCreate builds
 * the portrait or landscape layout. Each layout setup connects the session if needed, sends info
 * requests and reattaches the Monitor view. Only the portrait path runs initView, which inflates
 * the swipeable control pages chosen by camera model and firmware version. Camera callbacks arrive
 * through the IRegisterIOTCListener methods and reach views through runOnUiThread or the handler,
 * whose switch on the message type reads replies and runs blink timers. onResume and onPause pair
 * listener registration, startShow/stopShow and receiver registration, and quit saves a last-frame
 * icon before tearing everything down and finishing.
 */
package com.norsalin.ipcam;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalin.ipcam.adpater.MyViewPagerAdapter;
import com.norsalin.ipcam.bean.MusicInfo;
import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.norsalin.ipcam.utils.Utils;
import com.norsalin.ipcam.view.BitmapTouchCheck;
import com.norsalin.ipcam.view.GifView;
import com.norsalin.ipcam.view.IrregularButton;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.Packet;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements the camera listener, the ViewPager page listener and an empty View.OnClickListener;
 * the camera callbacks reach views only through runOnUiThread or the handler field.
 */
@SuppressLint("HandlerLeak")
public class BMLiveViewActivity1 extends Activity implements OnPageChangeListener, IRegisterIOTCListener,
View.OnClickListener{
	private TextView statusText, cameraTime, cameraTime2;
	private Animation rotateAnimation;// Rotate
	private LinearInterpolator lin;
	private AlphaAnimation alphaAnimation;
	private ImageView enverimentstatus, logo
	,soundDown, soundUp , pause, last, next, musicBtn, upload, ptzdirection
	, photos, photos1, vol, recordImage;
	private RadioButton setPresetBt,goPresetBt;
	private ImageButton rightBt, leftBt, recordIB, recordIB1, snapshotIB, snapshotIB1, speakIB, zoomIB;
	private ImageView dot1, dot2, dot3, dot4;
	private TextView soundTv, humidity, temperature;
	private byte isDaylight;
	Dialog builder;
	AlertDialog alertDialog;
	private AlertDialog.Builder builder11;
	/**
	 * isListenOn is the on/off state of the listen toggle in actionListen: true while
	 * listening is switched on and the hold-to-talk area is shown.
	 */
	private boolean isListenOn, speakClickTimes;
	private PopupWindow popupWindow,zoomWindow;
	/* Defined Display View Component */
	private int mVideoWidth, mVideoHeight;
    /**
     * Speed byte sent with every PTZ command in this class, including preset, scan and zoom
     * commands.
     */
    private static final int PTZ_SPEED = 8;
    /**
     * Handler message id for the snapshot-saved toast; photograph posts it after a successful
     * save.
     */
    private static final int STS_SNAPSHOT_SCANED = 98;
    // Menu item id for the menu "Resolution"
    private final int RESOLUTION_MENU_ID = 2;
    private final static int OPT_MENU_ITEM_1280x720 = Menu.FIRST + 0;
    private final static int OPT_MENU_ITEM_640x368 = Menu.FIRST + 1;
    private final static int OPT_MENU_ITEM_320x176 = Menu.FIRST + 2;
    private final static int OPT_MENU_ITEM_AUTO = Menu.FIRST + 3;

    /**
     * mIsSpeaking and mIsListening record what this activity last started on the camera, so
     * stopSpeaking and stopListen only send a stop when the matching start actually ran.
     */
    private boolean mIsSpeaking = false;
    private boolean mIsListening = false;
    private boolean mIsMusicing = false;

	private View view1, view2, view3,view4, view5, view6;
	private List<View> pages;
	private MyViewPagerAdapter vpAdapter;
	private ViewPager viewpager;
	private Button onePointBtn, twoPointBtn,threePointBtn,fourPointBtn,fivePointBtn,sixPointBtn,
	sevenPointBtn,eightPointBtn,ninePointBtn,tenPointBtn;    // beacuse of 1->0 so "one point" is index of "0";"two point" is index of "1".....

	/**
	 * isCanClickMusic turns true once the device info reply arrives. isSendMusic blocks the music
	 * button while true and is cleared by every final upload result in handler case 61523.
	 */
	private boolean isCanClickMusic, isSendMusic, isDowning, isUping, isLefting, isRighting;
	private ProgressDialog progressDialog;
	private ProgressDialog uploadProgress;
	private ProgressDialog progressDialogcancelload;
	private GifView left_rightGV, up_downGV;
	private IrregularButton ptz_up, ptz_down, ptz_left, ptz_right;
	/**
	 * Toggle states of the two scan GIF buttons on the PTZ page; each click flips its flag and
	 * sends the matching start or stop command, so flag and camera stay in step.
	 */
	private boolean isUpAndDown = false, isLeftAndRight = false;
	/**
	 * isStartDialog is set by the first accepted music button press and blocks later presses until
	 * the pause button clears it; isstartListening and isstartSpeaking only gate the music-stopped
	 * toast in case 61587.
	 */
	private boolean isstartListening, isstartSpeaking, isstartMusicing, isStartDialog = false;
	private LinearLayout video_loading, video_loading2;
	private RelativeLayout speakLayout;

	private int syncmode;
	private BabyMonitorApp app;
	/**
	 * Preset mode read by setPointOrGotoPoint: 1 once the set-preset radio button is checked, 2
	 * once the go-preset button is. It starts at 2, so a number press moves to a preset until set
	 * mode is chosen.
	 */
	private int presetMode = 2;
	private boolean isShowZoom = false;
	/**
	 * Chosen from the model bytes of the device info reply; it selects which music start/stop
	 * message the music and pause buttons send.
	 */
	private boolean deviceIs810;
	private int curPtzSpeed;
	private int curSaturation;
	private TextView pointvideos, pointphoto,tips_point,pointvideos1, pointphoto1;
	private ImageView pointspeak,pointrecord,pointrecord1,pointlisten,pointlisten1,pointspeak1;
	/**
	 * Step counters for the blink messages in the handler: each runs 0..5 and is reset to 0 after
	 * the sixth step.
	 */
	private int videotimes,phototimes;
	private int progress;
	private String recordPath;

	/* Defined Variable */
	private byte[] streamQualityResp = null;
	/**
	 * Video view of the current layout; it is fetched again on every layout rebuild, so the old
	 * one is detached first.
	 */
	private Monitor monitor = null;
	private int curBright;
	private int curContrast;
	private int curHue;
	private SeekBar light, contrast, hue;
	private int progressLog = 0;
	ArrayList<String> musicTitle = new ArrayList<String>(20);
	ArrayList<MusicInfo> music = new ArrayList<MusicInfo>(20);
	private String[] musicFromDeviceArray;
	private String[] musicFromPhoneArray;
	private boolean isRecording = false;
	private boolean isRecive = false;
	private String zone = "";

    /**
     * Set by receiveFrameData on the first frame from channel 0. Both record buttons ignore clicks
     * until then, so recording cannot start before video arrives.
     */
    private boolean recordEnable = false;

    private boolean isOpenSpeaker = true;

    private IconContextMenu iconResolutionMenu = null;

	private int index = -1;
	/**
	 * isClicking is true while the hold-to-talk area is pressed. isOpen is set once a one-second
	 * hold has started speaking, and tells the release branch to switch back to listening.
	 */
	private boolean isClicking = false;
	private boolean isOpen = false;
	private boolean oneTimes = true;
	private boolean isSetWifiUID = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bm_live_view_portrait_layout);

        // The camera is shared through the application object and must already be set here, since
        // the log line below dereferences it.
        this.app = (BabyMonitorApp) this.getApplication();
		Log.d("mark0115", "Open Camera:" + app.myCamera.mUID);

        // Turns on auto-rotate in system settings. From API 23 writing needs the WRITE_SETTINGS
        // grant, so canWrite guards the write; older releases write directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(Settings.System.canWrite(getApplicationContext())){
                Settings.System.putInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
            }
        }
        else {
            Settings.System.putInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        }
		// The layout for the starting orientation replaces the one set above;
		// onConfigurationChanged rebuilds it on later turns.
		Configuration cf = this.getResources().getConfiguration();
		if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setupViewInPortraitLayout();
		} else {
			setupViewInLandscapeLayout();
		}
	};

	/**
	 * Undoes onResume. Audio and video stop and the listener is removed so callbacks no longer
	 * reach the paused activity. The Monitor detaches, any running recording is closed and
	 * registered, and the home and battery receivers are dropped.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (app.myCamera != null) {
            app.myCamera.stopSpeaking(Camera.DEFAULT_AV_CHANNEL);
            app.myCamera.stopListening(Camera.DEFAULT_AV_CHANNEL);
            app.myCamera.stopShow(Camera.DEFAULT_AV_CHANNEL);
            app.myCamera.unregisterIOTCListener(this);
		}
        if(monitor != null) {
            monitor.detachCamera();
        }

		stopRecordVideo();

        HomeWatcherReceive.unregisterHomeKeyReceiver(BMLiveViewActivity1.this);
        BatteryWatcherReceive.unregisterScreenOffReceiver(BMLiveViewActivity1.this);
	};

	/**
	 * Re-registers the receivers and reattaches the Monitor before restarting the stream. A camera
	 * whose channel count is not 1 makes the activity finish.
	 */
	@Override
	protected void onResume() {
		super.onResume();

        HomeWatcherReceive.registerHomeKeyReceiver(BMLiveViewActivity1.this);
        BatteryWatcherReceive.registerScreenOffReceiver(this);

        if(monitor != null) {
            monitor.attachCamera(app.myCamera, Camera.DEFAULT_AV_CHANNEL);
        }

		if (app.myCamera != null) {
			
			if(app.myCamera.numOfChannelSize() != 1) {
				Log.d("mark0408", "no channel");
				finish();
			}
			
			app.myCamera.registerIOTCListener(this);
			// startShow on channel 0 makes frames flow to the Monitor and to receiveFrameData. The
			// reply to the stream request below fills the quality label in receiveIOCtrlData.
			app.myCamera.startShow(Camera.DEFAULT_AV_CHANNEL, true);

			// request stream quality
            app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ,
                    AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(0));
		}
	};

	/**
	 * Back stops a running recording and runs quit, which saves the icon and finishes. The key
	 * event is still passed on to super afterwards, and every other key only goes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			stopRecordVideo();
			quit();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

    /**
     * The rebuild replaces the whole content view and reattaches the Monitor. The landscape path
     * does not run initView, so the page controls exist only in portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupViewInLandscapeLayout();
        }
        else {
            setupViewInPortraitLayout();
        }
    }

	/**
	 * Finds the portrait views, wires every control and builds the ViewPager pages. The first page
	 * depends on model: view4 for 620, 631, 650, 651 and 631N, a custom panel for 4107, view1
	 * otherwise. PTZ and preset pages follow for 620, 610, 610N and 610PoE, and the image page
	 * comes last when the firmware version is at least 119. Example: a 620 on version 120 gets
	 * view4, view2, view5, view6.
	 */
	private void initView() {

		recordImage = (ImageView) BMLiveViewActivity1.this.findViewById(R.id.recordimage);
		statusText = (TextView) BMLiveViewActivity1.this
				.findViewById(R.id.Status);
		logo = (ImageView) findViewById(R.id.logo);

		logo.setVisibility(View.VISIBLE);
		rightBt = (ImageButton) this.findViewById(R.id.bm_muen_bt);
		leftBt = (ImageButton) this.findViewById(R.id.bm_left_bt);
		// Opens the device edit screen and finishes this one, so onPause releases the stream and
		// listener.
		rightBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BMLiveViewActivity1.this, BMEditDeviceActivity.class);
				startActivity(intent);
				finish();
			}
		});

		enverimentstatus = (ImageView) findViewById(R.id.enverimentstatus);
		// Hands control to the Monitor to begin picking a motion area on the video.
		enverimentstatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BMLiveViewActivity1.this.monitor.startSelectMotionArea();
			}

		});
		leftBt.setVisibility(View.VISIBLE);
		// Leaves through quit, the same path as the back key but without stopping a recording
		// first; onPause closes it later.
		leftBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				quit();
			}
		});
		vol = (ImageView) findViewById(R.id.vol);
		speakLayout = (RelativeLayout) findViewById(R.id.speakLayout);
		// hold to talk: speaking starts after a one second press and switches back to listening on release
		speakLayout.setOnTouchListener(new OnTouchListener() {

			// Both the press and the release start a thread that sleeps before acting, which keeps
			// the UI thread free. Example: a 0.4 s hold changes nothing, while a 2 s hold speaks
			// from 1 s on and returns to listening 1.5 s after release. Every event is consumed.
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int actionType = event.getAction();
				Log.d("mark0403", "speaker button pressed " + String.valueOf(actionType));
				// Without RECORD_AUDIO a press only requests the permission and consumes the
				// event, so nothing starts until the user grants it and presses again.
				if (actionType == MotionEvent.ACTION_DOWN) {
					int permission = getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, "com.norsalin.ipcam");
					Log.d("mark0403", "write permission check: " + Integer.toString(permission));
					if (permission != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(BMLiveViewActivity1.this, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
						return true;
					}
					Log.d("mark0403", "permission granted");
				}

				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					isClicking = false;
					speakLayout.setBackgroundResource(R.drawable.splay);
					vol.setImageDrawable(getResources().getDrawable(
							R.drawable.volp));
					// Only a hold that actually started speaking is undone. After 1.5 s the
					// speaker stops and listening resumes; isOpen is cleared at once so a further
					// release does not repeat it.
					if (isOpen) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Thread.sleep(1500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
                                stopSpeaking();
								startListen();

							}

						}).start();

						isOpen = false;
					}

					break;
				case MotionEvent.ACTION_DOWN:
					isClicking = true;
					speakLayout.setBackgroundResource(R.drawable.splayp);
					vol.setImageDrawable(getResources().getDrawable(
							R.drawable.voln));
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {

								e.printStackTrace();
							}

							// isClicking is read after the sleep. If the finger lifted in the
							// meantime, ACTION_UP has already cleared it and the press counts as a
							// tap.
							if (isClicking) {
								isOpen = true;
                                stopListen();
								startSpeak();

							}
						}
					}).start();

					break;

				default:
					break;
				}

				return true;
			}
		});

		viewpager = (ViewPager) findViewById(R.id.viewPager);
		// Rotation video loading
		video_loading = (LinearLayout) findViewById(R.id.video_loading);
		// Stays visible until receiveFrameData hides it on the first frame.
		video_loading.setVisibility(View.VISIBLE);

		temperature = (TextView) findViewById(R.id.wendu);
		humidity = (TextView) findViewById(R.id.shidu);
		statusText = (TextView) BMLiveViewActivity1.this
				.findViewById(R.id.Status);
		dot1 = (ImageView) findViewById(R.id.point);
		dot2 = (ImageView) findViewById(R.id.point1);
		dot3 = (ImageView) findViewById(R.id.point2);
		dot4 = (ImageView) findViewById(R.id.point3);

		LayoutInflater inflater = LayoutInflater.from(this);
		view1 = inflater.inflate(R.layout.bm_viewpager1_in_liveviewactivity, null);

		snapshotIB = (ImageButton) view1.findViewById(R.id.snapshot);
		speakIB = (ImageButton) view1.findViewById(R.id.speak);
		recordIB = (ImageButton) view1.findViewById(R.id.record);
		zoomIB = (ImageButton) view1.findViewById(R.id.videos);
		photos = (ImageView) view1.findViewById(R.id.photo);
		pointrecord = (ImageView) view1.findViewById(R.id.pointrecord);
		pointlisten = (ImageView) view1.findViewById(R.id.pointspeak);
		pointvideos = (TextView) view1.findViewById(R.id.pointvideos);
		pointphoto = (TextView) view1.findViewById(R.id.pointphoto);
		
		
		rotateAnimation = AnimationUtils.loadAnimation(this,
				R.anim.rotate_anim);
		alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(2000);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);

		lin = new LinearInterpolator();
		// set rotate animation interpolator
		rotateAnimation.setInterpolator(lin);

		snapshotIB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				BMLiveViewActivity1.this.photograph();
			}
		});

		recordIB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks are ignored until recordEnable is set by the first frame. Starting runs
				// the camera recording (recordVideo); only when it started (isRecording) it shows
				// the record marks, swaps the icon and starts the Monitor's own record state.
				// Stopping calls stopRecordVideo, which resets these views, then posts message
				// 1000 to blink pointphoto.
				if (recordEnable) {
					if (!isRecording) {
						recordVideo();
						if (isRecording) {
							pointrecord.setVisibility(View.VISIBLE);
							recordImage.setVisibility(View.VISIBLE);
							Toast.makeText(BMLiveViewActivity1.this,
									R.string.recording, Toast.LENGTH_SHORT).show();
							recordIB.setImageDrawable(getResources().getDrawable(
									R.drawable.record1));
							monitor.startRecord();
						}
					} else {
						stopRecordVideo();
						handler.sendEmptyMessage(1000);
					}
				
				}
			}
		});

		
		zoomIB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// popupWindow显示出来了就关闭 否则显示

				if (!isShowZoom) {
					// The zoom bar is anchored to the connection-type label and drawn right above
					// it. isShowZoom remembers whether it is up, since the popup is not focusable
					// and is closed only by a second click here.
					TextView tvParent = (TextView)BMLiveViewActivity1.this.findViewById(
							R.id.tv18042615);
					showZoomWindow(tvParent);
					isShowZoom = true;
				} else {
					if (zoomWindow != null) {
						zoomWindow.dismiss();
					}
					isShowZoom = false;
				}
			}
		});
		
		photos.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BMLiveViewActivity1.this, RecordListActivity.class);
				// Opens RecordListActivity with tags 2; both photo buttons pass the same value.
				intent.putExtra("tags", 2);
				startActivity(intent);
			}
		});

		speakIB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles listening mode through actionListen, which also shows or hides the
				// hold-to-talk area.
				BMLiveViewActivity1.this.actionListen();

			}
		});

		view2 = inflater.inflate(R.layout.bm_viewpager2_in_liveviewactivity, null);

		ptz_up = (IrregularButton) view2.findViewById(R.id.ptz_up);
		ptz_down = (IrregularButton) view2.findViewById(R.id.ptz_down);
		ptz_left = (IrregularButton) view2.findViewById(R.id.ptz_left);
		ptz_right = (IrregularButton) view2.findViewById(R.id.ptz_right);
		ptzdirection = (ImageView) view2.findViewById(R.id.ptzdirection);
		ptzdirection.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupWindow();
			}
		});
		// Each arrow button gets a BitmapTouchCheck built from its own arrow image, decoded once
		// here.
		ptz_up.setTouchChecker(new BitmapTouchCheck(BitmapFactory
				.decodeResource(getResources(), R.drawable.up1)));
		ptz_down.setTouchChecker(new BitmapTouchCheck(BitmapFactory
				.decodeResource(getResources(), R.drawable.down1)));
		ptz_left.setTouchChecker(new BitmapTouchCheck(BitmapFactory
				.decodeResource(getResources(), R.drawable.left1)));
		ptz_right.setTouchChecker(new BitmapTouchCheck(BitmapFactory
				.decodeResource(getResources(), R.drawable.right1)));

		left_rightGV = (GifView) view2.findViewById(R.id.left_right);
		up_downGV = (GifView) view2.findViewById(R.id.up_down);
		
		left_rightGV.setMovieResource(R.drawable.left_rigth);
		up_downGV.setMovieResource(R.drawable.up_down);
		// Both scan animations start paused and run only while their scan is switched on.
		left_rightGV.setPaused(true);
		up_downGV.setPaused(true);

		// toggles the left-right scan
		left_rightGV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first click starts the animation and sends PTZ command 38. The next click
				// rewinds the GIF to its start, pauses it and sends 39.
				if (!isLeftAndRight) {
					ptzStop();
					left_rightGV.setPaused(false);
					isLeftAndRight = true;
					app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 4097,
							AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 38, (byte) PTZ_SPEED,
									(byte) 0, (byte) 0, (byte) 0, (byte) 0));
				} else {
					left_rightGV.setMovieTime(0);
					left_rightGV.setPaused(true);
					isLeftAndRight = false;
					app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 4097,
							AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 39, (byte) PTZ_SPEED,
									(byte) 0, (byte) 0, (byte) 0, (byte) 0));
				}
			}
		});

		// toggles the up-down scan
		up_downGV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first click starts the animation and sends PTZ command 36. The next click
				// rewinds the GIF, pauses it and sends 37.
				if (!isUpAndDown) {
					ptzStop();
					up_downGV.setPaused(false);
					isUpAndDown = true;
					app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 4097,
							AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 36, (byte) PTZ_SPEED,
									(byte) 0, (byte) 0, (byte) 0, (byte) 0));
				} else {
					up_downGV.setMovieTime(0);
					up_downGV.setPaused(true);
					isUpAndDown = false;
					app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 4097,
							AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 37, (byte) PTZ_SPEED,
									(byte) 0, (byte) 0, (byte) 0, (byte) 0));
				}
			}
		});

		view3 = inflater.inflate(R.layout.bm_viewpager3_in_liveviewactivity, null);
		musicBtn = (ImageView) view3.findViewById(R.id.music);
		last = (ImageView) view3.findViewById(R.id.last);
		next = (ImageView) view3.findViewById(R.id.next);
		pause = (ImageView) view3.findViewById(R.id.pause);
		upload = (ImageView) view3.findViewById(R.id.uploadMusic);
		soundTv = (TextView) view3.findViewById(R.id.sound_text);
		soundDown = (ImageView) view3.findViewById(R.id.sound_down);
		soundDown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The label shows the camera's level 1..5 as min, 1, 2, 3, max (see handler case
				// 61446). Down steps one level lower and sends the new level as a four-byte
				// little-endian int with type 61447. Example: label "2" is level 3, so down sets
				// progress 2, shows "1" and sends {2,0,0,0}.
				String soundString = soundTv.getText().toString().trim();
				if (!TextUtils.isEmpty(soundString)) {
					if (soundString.equals(getString(R.string.min))) {
						progress = 1;
					} else if (soundString.equals("1")) {
						progress = 1;
						soundTv.setText(R.string.min);
					} else if (soundString.equals("2")) {
						progress = 2;
						soundTv.setText("1");
					} else if (soundString.equals("3")) {
						progress = 3;
						soundTv.setText("2");
					} else if (soundString.equals(getString(R.string.max))) {
						progress = 4;
						soundTv.setText("3");
					}

                    app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61447,
                            intToByteArray_Little(progress));
				}
			}
		});
		soundUp = (ImageView) view3.findViewById(R.id.sound_up);
		soundUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Up steps one level higher with the same encoding. Example: label "1" is level 2,
				// so up sets progress 3, shows "2" and sends {3,0,0,0}; from "3" it reaches 5 and
				// shows the max string.
				String soundStringUp = soundTv.getText().toString().trim();
				if (!TextUtils.isEmpty(soundStringUp)) {
					if (soundStringUp.equals(getString(R.string.max))) {
						progress = 5;
					} else if (soundStringUp.equals("3")) {
						progress = 5;
						soundTv.setText(R.string.max);
					} else if (soundStringUp.equals("2")) {
						progress = 4;
						soundTv.setText("3");
					} else if (soundStringUp.equals("1")) {
						progress = 3;
						soundTv.setText("2");
					} else if (soundStringUp.equals(getString(R.string.min))) {
						progress = 2;
						soundTv.setText("1");
					}

                    app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61447,
                            intToByteArray_Little(progress));
				}
			}
		});
		
		pause.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 810 devices take a 12-byte payload on type 61444 whose first four bytes are a
				// little-endian 0; other devices get stop-music message 61586. Either way the
				// music icon stops animating and mIsMusicing and isStartDialog clear.
				if (deviceIs810) {
					byte[] data1 = new byte[12];
					byte[] open1 = Packet.intToByteArray_Little(0);
					System.arraycopy(open1, 0, data1, 0, open1.length);
                    app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61444, data1);
				} else {
					app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
							61586,
							AVIOCTRLDEFs.SMsgAVIoctrStopMusic.parseContent());
				}
				musicBtn.clearAnimation();
				mIsMusicing = false;
				isStartDialog = false;
			}
		});
		
		last.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Previous and next track each send a single zero byte. The camera answers with
				// 61500 and 61499, which only raise a toast.
				byte[] data2 = new byte[1];
                app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61480, data2);
			}
		});
		
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				byte[] data3 = new byte[1];
                app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61479, data3);
			}
		});
		
		musicBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requires the device info reply to have arrived, no upload in progress and no
				// press accepted since the last pause. On 810 devices it sends the same 61444
				// message as pause but with 1. Other devices are asked for their music list,
				// stamped with Utils.getLocalTime(), and isRecive is set.
				if (isCanClickMusic && !isSendMusic && !isStartDialog) {
					isStartDialog = true;
					if (deviceIs810) {
						byte[] data1 = new byte[12];
						byte[] open1 = Packet.intToByteArray_Little(1);
						System.arraycopy(open1, 0, data1, 0, open1.length);
                        app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61444, data1);
					} else {
						isRecive = true;

						app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
								61588,
								AVIOCTRLDEFs.SMsgAVIoctrlDeviceMusiclistReq
										.parseContent(Utils.getLocalTime()));
					}
				}

			}
		 });
		
		view4 = inflater.inflate(R.layout.bm_viewpager4_in_liveviewactivity, null);

		snapshotIB1 = (ImageButton) view4.findViewById(R.id.snapshot);
		recordIB1 = (ImageButton) view4.findViewById(R.id.record);
		photos1 = (ImageView) view4.findViewById(R.id.photo);
		pointrecord1 = (ImageView) view4.findViewById(R.id.pointrecord);
		pointlisten1 = (ImageView) view4.findViewById(R.id.pointspeak);
		pointvideos1 = (TextView) view4.findViewById(R.id.pointvideos);
		pointphoto1 = (TextView) view4.findViewById(R.id.pointphoto);
		
		snapshotIB1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				BMLiveViewActivity1.this.photograph();
			}
		});

		recordIB1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow as recordIB for the view4 page. The stop branch resets pointrecord1
				// and recordIB1 itself, because stopRecordVideo resets only the view1 controls,
				// and it blinks pointphoto1 with message 1003.
				if (recordEnable) {
					if (!isRecording) {
						recordVideo();
						if (isRecording) {
							pointrecord1.setVisibility(View.VISIBLE);
							recordImage.setVisibility(View.VISIBLE);
							Toast.makeText(BMLiveViewActivity1.this,
									R.string.recording, Toast.LENGTH_SHORT).show();
							recordIB1.setImageDrawable(getResources().getDrawable(
									R.drawable.record1));
							monitor.startRecord();
						}
					} else {
						stopRecordVideo();
						pointrecord1.setVisibility(View.INVISIBLE);
						recordIB1.setImageDrawable(getResources().getDrawable(R.drawable.record));
						
						handler.sendEmptyMessage(1003);
					}
				
				}
			}
		});

		photos1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BMLiveViewActivity1.this, RecordListActivity.class);
				intent.putExtra("tags", 2);
				startActivity(intent);
			}
		});

		view5 = inflater.inflate(R.layout.bm_viewpager5_in_liveviewactivity, null);
		setPresetBt = (RadioButton) view5.findViewById(R.id.set_preset);
		goPresetBt = (RadioButton) view5.findViewById(R.id.go_preset);
		onePointBtn = (Button) view5.findViewById(R.id.one);
		twoPointBtn = (Button) view5.findViewById(R.id.two);
		threePointBtn = (Button) view5.findViewById(R.id.three);
		fourPointBtn = (Button) view5.findViewById(R.id.four);
		fivePointBtn = (Button) view5.findViewById(R.id.five);
		sixPointBtn = (Button) view5.findViewById(R.id.six);
		sevenPointBtn = (Button) view5.findViewById(R.id.seven);
		eightPointBtn = (Button) view5.findViewById(R.id.eight);
		ninePointBtn = (Button) view5.findViewById(R.id.nine);
		tenPointBtn = (Button) view5.findViewById(R.id.ten);
		
		// All ten numbered buttons share one listener, which maps the clicked id to a preset
		// index.
		onePointBtn.setOnClickListener(listenerPointBtn);
		twoPointBtn.setOnClickListener(listenerPointBtn);
		threePointBtn.setOnClickListener(listenerPointBtn);
		fourPointBtn.setOnClickListener(listenerPointBtn);
		fivePointBtn.setOnClickListener(listenerPointBtn);
		sixPointBtn.setOnClickListener(listenerPointBtn);
		sevenPointBtn.setOnClickListener(listenerPointBtn);
		eightPointBtn.setOnClickListener(listenerPointBtn);
		ninePointBtn.setOnClickListener(listenerPointBtn);
		tenPointBtn.setOnClickListener(listenerPointBtn);

		setPresetBt.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each button unchecks the other here, so only one mode is checked. Unchecking
				// fires the other listener with isChecked false, which does nothing, so there is
				// no loop.
				if (isChecked) {
					presetMode = 1;
					goPresetBt.setChecked(false);
				}
			}
		});

		goPresetBt.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					presetMode = 2;
					setPresetBt.setChecked(false);
				}
			}
		});

		view6 = inflater.inflate(R.layout.bm_viewpager6_in_liveviewactivity, null);
		hue = (SeekBar) view6.findViewById(R.id.hueseek);
		light = (SeekBar) view6.findViewById(R.id.lightseek);
		contrast = (SeekBar) view6.findViewById(R.id.contrastseek);
		hue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				return;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
				// Only user drags send (fromUser), so setProgress calls from handler case
				// 61859 do not echo back to the camera. Hue is sent centred as parameter 4: with
				// max 255, progress 200 goes out as 72.
				if (fromUser) {
					app.myCamera
							.sendIOCtrl(
									0,
									61860,
									AVIOCTRLDEFs.SMsgAVIoctrSetImgParams
											.parseContent(4, value - 128));
				}
			}
		});

		contrast
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
						return;
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int value,
							boolean fromUser) {
						// Contrast goes out as parameter 3 with the bar value unchanged, again
						// only for user drags.
						if (fromUser) {
							app.myCamera
									.sendIOCtrl(
											0,
											61860,
											AVIOCTRLDEFs.SMsgAVIoctrSetImgParams
													.parseContent(3, value));
						}
					}
				});

		light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				return;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
				// Brightness goes out as parameter 2 with the bar value unchanged, only for user
				// drags.
				if (fromUser) {
					app.myCamera
							.sendIOCtrl(
									0,
									61860,
									AVIOCTRLDEFs.SMsgAVIoctrSetImgParams
											.parseContent(2, value));
				}
			}
		});

		pages = new ArrayList<View>();

		// The first page is chosen by model string; a model matching none of the names below gets
		// view1.
		if (app.myCamera.mModel.equals("620") || app.myCamera.mModel.equals("631") 
				|| app.myCamera.mModel.equals("650") || app.myCamera.mModel.equals("651")
				|| app.myCamera.mModel.equals("631N") ) {
			pages.add(view4);    
		} else if (app.myCamera.mModel.equals("4107")) {
			View panel = inflater.inflate(R.layout.panel_of_4107_capture_record_listen_speak, null);
			LinearLayout llCapture = (LinearLayout)panel.findViewById(R.id.ll1807271413);
			LinearLayout llRecordV = (LinearLayout)panel.findViewById(R.id.ll1807271414);
			LinearLayout llListenA = (LinearLayout)panel.findViewById(R.id.ll1807271415);
			LinearLayout llSpeakAu = (LinearLayout)panel.findViewById(R.id.ll1807271416);

			// Each panel tile uses its tag as its on/off state, null for off and "running" for on,
			// and colours its LED text green or light grey to match.
			llCapture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation animation = AnimationUtils.loadAnimation(BMLiveViewActivity1.this, R.anim.animation_btn_press_scale);
					llCapture.setAnimation(animation);
					BMLiveViewActivity1.this.photograph();
				}
			});

			llRecordV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation animation = AnimationUtils.loadAnimation(BMLiveViewActivity1.this, R.anim.animation_btn_press_scale);
					llRecordV.setAnimation(animation);
					if (llRecordV.getTag() == null) {
						recordVideo();
						if (isRecording) {
							TextView tvLED = (TextView)panel.findViewById(R.id.tv1807271434);
							tvLED.setTextColor(Color.GREEN);
							llRecordV.setTag("running");
						}
					} else {
						TextView tvLED = (TextView)panel.findViewById(R.id.tv1807271434);
						tvLED.setTextColor(Color.LTGRAY);
						llRecordV.setTag(null);
						stopRecordVideo();
					}
				}
			});

			llListenA.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation animation = AnimationUtils.loadAnimation(BMLiveViewActivity1.this, R.anim.animation_btn_press_scale);
					llListenA.setAnimation(animation);

					// Listening and speaking are exclusive on this panel: switching one on first
					// switches the other off and resets its tag and LED.
					if (llListenA.getTag() == null) {
						if (llSpeakAu.getTag() != null) {
							TextView tvLED = (TextView)panel.findViewById(R.id.tv1807271436);
							tvLED.setTextColor(Color.LTGRAY);
							llSpeakAu.setTag(null);
							stopSpeaking();
						}
						TextView tvLED = (TextView)panel.findViewById(R.id.tv1807271435);
						tvLED.setTextColor(Color.GREEN);
						llListenA.setTag("running");
						startListen();
					} else {
						TextView tvLED = (TextView)panel.findViewById(R.id.tv1807271435);
						tvLED.setTextColor(Color.LTGRAY);
						llListenA.setTag(null);
						stopListen();
					}

				}
			});

			llSpeakAu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation animation = AnimationUtils.loadAnimation(BMLiveViewActivity1.this, R.anim.animation_btn_press_scale);
					llSpeakAu.setAnimation(animation);

					// Without RECORD_AUDIO the click only asks for it and leaves the tile off; the
					// user must click again after granting.
					int permission = getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, "com.norsalin.ipcam");
					Log.d("mark0403", "write permission check: " + Integer.toString(permission));
					if (permission != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(BMLiveViewActivity1.this, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
					} else {
						Log.d("mark0403", "permission granted");
						if(llSpeakAu.getTag() == null) {
							if (llListenA.getTag() != null) {
								TextView tvLED = (TextView)panel.findViewById(R.id.tv1807271435);
								tvLED.setTextColor(Color.LTGRAY);
								llListenA.setTag(null);
								stopListen();
							}
							TextView tvLED = (TextView)panel.findViewById(R.id.tv1807271436);
							tvLED.setTextColor(Color.GREEN);
							llSpeakAu.setTag("running");
							startSpeak();
						} else {
							TextView tvLED = (TextView)panel.findViewById(R.id.tv1807271436);
							tvLED.setTextColor(Color.LTGRAY);
							llSpeakAu.setTag(null);
							stopSpeaking();
						}
					}
				}
			});

			pages.add(panel);
		} else {
			
			pages.add(view1);
		}
		
		// Only these PTZ models get the direction page and the preset page, and with them three
		// dots.
		if (app.myCamera.mModel.equals("620")
				|| app.myCamera.mModel.equals("610") 
				|| app.myCamera.mModel.equals("610N") 
				|| app.myCamera.mModel.equals("610PoE")) {
			pages.add(view2);
			pages.add(view5);
			dot1.setVisibility(View.VISIBLE);
			dot2.setVisibility(View.VISIBLE);
			dot3.setVisibility(View.VISIBLE);
			// dot4 stands for the image page, which the version check below adds.
			if ( app.myCamera.version >= 119) {
				dot4.setVisibility(View.VISIBLE);
			}
		} else {

            // Without the PTZ pages the only possible second page is the image page, so two dots
            // show for version 119 and up and none otherwise.
            if ( app.myCamera.version >= 119) {
				dot1.setVisibility(View.VISIBLE);
				dot2.setVisibility(View.VISIBLE);
				dot3.setVisibility(View.GONE);
				dot4.setVisibility(View.GONE);
			} else {
				dot1.setVisibility(View.GONE);
				dot2.setVisibility(View.GONE);
				dot3.setVisibility(View.GONE);
				dot4.setVisibility(View.GONE);
			}
		}
		
		if ( app.myCamera.version >= 119) {
			pages.add(view6);
		}
		
		// The page list is fixed from here on; onPageSelected only moves the highlighted dot.
		vpAdapter = new MyViewPagerAdapter(pages, this);
		viewpager.setAdapter(vpAdapter);
		viewpager.setOnPageChangeListener(this);
	}
	
	
    /**
     * Offers the two PTZ direction choices, marking the stored one with a check sign. The pick is
     * saved in preferences and on the Monitor, so it applies at once. Width is three quarters of
     * the screen, integer-divided first: 1080 px gives 1080/4*3 = 810, and 1081 px also gives 810.
     * Height comes from measuring the view unconstrained, and the popup is centred on the portrait
     * root, so the portrait layout must be active.
     */
    public void showPopupWindow() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); // 获取分辨率

		View view = LayoutInflater.from(this).inflate(R.layout.ptz_directions,null);
		Button same = (Button) view.findViewById(R.id.same);
		Button contrary = (Button) view.findViewById(R.id.contrary);
		if (Utils.readPTZDirection(this)) {
			same.setText(getString(R.string.live_tips2) + "\u221a");
			contrary.setText(R.string.live_tips3);
		} else {
			same.setText(R.string.live_tips2);
			contrary.setText(getString(R.string.live_tips3) + "\u221a");
		}
		same.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.writePTZDirection(BMLiveViewActivity1.this, true);
				monitor.isSameDirections = true;
				popupWindow.dismiss();

			}
		});
		contrary.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.writePTZDirection(BMLiveViewActivity1.this, false);
				monitor.isSameDirections = false;
				popupWindow.dismiss();
			}
		});

		view.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
		popupWindow = new PopupWindow(view, dm.widthPixels / 4 * 3,view.getMeasuredHeight());
		// 设置背景显示
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 设置触摸外面时消失
		popupWindow.setOutsideTouchable(true);
		// Focusable with outside touch enabled lets a tap outside or the back key close the popup.
		popupWindow.setFocusable(true);
		popupWindow.setContentView(view);
		popupWindow.showAtLocation(	(View) findViewById(R.id.bm_live_view_portrait_layout),	Gravity.CENTER, 0, 0);
	}

	private OnClickListener listenerPointBtn = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.one:
				setPointOrGotoPoint(0);
				break;

			case R.id.two:
				setPointOrGotoPoint(1);
				break;

			case R.id.three:
				setPointOrGotoPoint(2);
				break;

			case R.id.four:
				setPointOrGotoPoint(3);
				break;

			case R.id.five:
				setPointOrGotoPoint(4);
				break;

			case R.id.six:
				setPointOrGotoPoint(5);
				break;

			case R.id.seven:
				setPointOrGotoPoint(6);
				break;

			case R.id.eight:
				setPointOrGotoPoint(7);
				break;

			case R.id.nine:
				setPointOrGotoPoint(8);
				break;

			case R.id.ten:
				setPointOrGotoPoint(9);
				break;

			}
		}
	};

	// presetMode 1 stores the current position as preset, presetMode 2 moves to the preset
	private void setPointOrGotoPoint(int value) {
		// value is the preset index 0..9 and goes into the third byte of the PTZ command; any presetMode
		// other than 1 or 2 sends nothing.
		if (presetMode == 1) {
			app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 4097,
					AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 10,
							(byte) PTZ_SPEED, (byte) value, (byte) 0, (byte) 0, (byte) 0));
		} else if (presetMode == 2) {
			app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 4097,
					AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 12,
							(byte) PTZ_SPEED, (byte) value, (byte) 0, (byte) 0, (byte) 0));
		}
	}
	
	
	/**
	 * Zoom in and zoom out each send PTZ command 23 or 24, then command 0 one second later through
	 * a new main-thread Handler, so each click gives a one-second zoom step. The popup is full
	 * width and 150 px high. It is non-focusable so other controls keep receiving touches, and its
	 * top edge is 150 px above the parent's top: a parent at y=900 puts it at y=750.
	 */
	private void showZoomWindow(View parent) {

		View view = LayoutInflater.from(this).inflate(R.layout.zoom,null);
		Button zoomin = (Button) view.findViewById(R.id.zoomin);
		Button zoomout = (Button) view.findViewById(R.id.zoomout);
		zoomin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 4097,
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 23,
								(byte) PTZ_SPEED, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
				// stop zooming after one second
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 4097,
								AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 0,
										(byte) PTZ_SPEED, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
					}
				}, 1000);
			}
		});
		zoomout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 4097,
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 24,
								(byte) PTZ_SPEED, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 4097,
								AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 0,
										(byte) PTZ_SPEED, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
					}
				}, 1000);
			}
		});
		int[] location = new int[2];
		parent.getLocationOnScreen(location);

		zoomWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				150, false);

		zoomWindow.setOutsideTouchable(true);
		zoomWindow.setFocusable(false);

		zoomWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1]
				- zoomWindow.getHeight());
	}
	
	

    
    /**
     * Least significant byte first. Example: 5 gives {5,0,0,0}, 0x01020304 gives {4,3,2,1} and -1
     * gives four bytes of -1.
     */
    public byte[] intToByteArray_Little(int value)
    {
    	return new byte[]{(byte)value,(byte)(value >>> 8),(byte)(value >>> 16),(byte)(value >>> 24)};
    }
    
    /**
     * Shows the upload progress bar 0..100 that handler case 61523 advances, and locks the screen
     * to sensor portrait until a final result restores full sensor rotation. Its Cancel button
     * sends stop-send-music message 61612 and then shows a second dialog, which the handler closes
     * on result -1.
     */
    public  void startProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Loading...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(BMLiveViewActivity1.this, "Cancel loading", Toast.LENGTH_LONG).show();

                        app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61612,
								AVIOCTRLDEFs.SMsgAVIoctrlStopSendMusic
										.parseContent());
						progressDialogcancelload = new ProgressDialog(BMLiveViewActivity1.this);
						if (progressDialogcancelload != null && !isFinishing()) {
							progressDialogcancelload.setMessage(" Cancel Loading...");
						}
						progressDialogcancelload.show();
						
						// report a failure if the cancel is not confirmed within 50 seconds
						new Thread(new Runnable() {
							
							// Watchdog: after 50 seconds, a cancel dialog that is still showing is
							// closed with a failure toast. The UI work is posted with
							// runOnUiThread and skipped once the activity is finishing.
							@Override
							public void run() {

								try {
									Thread.sleep(50000);
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											if (progressDialogcancelload != null && !isFinishing()) {

												if (progressDialogcancelload
														.isShowing()) {
													Toast.makeText(BMLiveViewActivity1.this,"Cancel loading failed", Toast.LENGTH_SHORT).show();
													progressDialogcancelload.dismiss();

												}
											}
										}
									});
								} catch (InterruptedException e) {

									e.printStackTrace();
								}
							}
						}).start();
					}
				});

		progressDialog.show();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	private void startListen() {

		// Listening starts only when the camera reports audio out supported on channel 0;
		// mIsListening records it for stopListen.
		if (app.myCamera.getAudioOutSupported(0)) {
		    app.myCamera.startListening(Camera.DEFAULT_AV_CHANNEL);
	        mIsListening = true;
		}
	}

	private void stopListen() {
	    if(mIsListening) {
	        app.myCamera.stopListening(Camera.DEFAULT_AV_CHANNEL);
	        mIsListening = false;
	    }
	}

	private void startSpeak() {
	    // Uses the same support check as startListen and records the result in mIsSpeaking for
	    // stopSpeaking.
	    if (app.myCamera.getAudioOutSupported(0)) {
            app.myCamera.startSpeaking(Camera.DEFAULT_AV_CHANNEL);
	        mIsSpeaking = true;
	    }
	}

	private void stopSpeaking() {
	    if (mIsSpeaking) {
	        app.myCamera.stopSpeaking(Camera.DEFAULT_AV_CHANNEL);
	        mIsSpeaking = false;
	    }
	}

    /**
     * Needs WRITE_EXTERNAL_STORAGE; without it the tap only asks and returns, so the user must tap
     * again. With a connected channel and a valid card it saves the current frame under
     * Baby830/<UID> on external storage. A disconnected channel does nothing at all.
     */
    private void photograph() {
        Log.d("mark0402", "snapshot");
        int permission = getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "com.norsalin.ipcam");
        Log.d("mark0402", "write permission check: " + Integer.toString(permission));
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(BMLiveViewActivity1.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            return;
        }
        Log.d("mark0402", "permission granted");
        if (app.myCamera != null && app.myCamera.isChannelConnected(Camera.DEFAULT_AV_CHANNEL)) {

            if (Utils.isSDCardValid()) {
                File rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/Baby830/");
                File targetFolder = new File(rootFolder.getAbsolutePath() + "/" + app.myCamera.mUID);
                File threetargetFolder = new File(targetFolder.getAbsolutePath());


                // mkdir creates only one level, so the root folder must come before the per-camera
                // folder. A SecurityException is swallowed and shows up later as a failed save.
                if(!rootFolder.exists()){
                    try{
                        rootFolder.mkdir();
                    }
                    catch(SecurityException e){

                    }
                }
                if(!targetFolder.exists()){
                    try{
                        targetFolder.mkdir();
                    }
                    catch(SecurityException e){

                    }
                }
                if(!threetargetFolder.exists()){
                    try{
                        threetargetFolder.mkdir();
                    }
                    catch(SecurityException e){

                    }
                }

                String file = threetargetFolder.getAbsoluteFile() + "/" + Utils.getFileNameWithTime(0);

                Bitmap frame = null;
                if (app.myCamera != null) {
                    frame = app.myCamera.Snapshot(Camera.DEFAULT_AV_CHANNEL);
                }

                // A null frame and a failed write both end in the snapshot-failed toast. On
                // success, STS_SNAPSHOT_SCANED shows the toast, 1002 starts the blink, and a
                // worker thread asks the media scanner to index the file.
                if (frame != null && saveImage(file, frame)) {
                    Message msg = handler.obtainMessage();
                    msg.what = STS_SNAPSHOT_SCANED;
                    handler.sendMessage(msg);
                    handler.sendEmptyMessage(1002);
                    new Thread(new Runnable() {
                        public void run() {
                            MediaScannerConnection.scanFile(BMLiveViewActivity1.this,
                                    new String[]{file.toString()}, new String[]{"image/*"},
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                            Log.i("ExternalStorage", "Scanned " + path + ":");
                                            Log.i("ExternalStorage", "-> uri=" + uri);
                                        }
                                    });
                        }
                    }).start();
                } else {
                    Toast.makeText(this, getText(R.string.tips_snapshot_failed), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getText(R.string.tips_no_sdcard).toString(), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Writes the bitmap as PNG, overwriting any file of the same name; the quality of 90 has no
     * effect because PNG is lossless. An empty or null name returns false without touching disk.
     */
    private boolean saveImage(String fileName, Bitmap frame) {
        boolean ret = false;
        if (fileName != null && fileName.length() > 0) {
            boolean bErr = false;
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(fileName, false);
                frame.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                bErr = true;
            } finally {
                if (bErr) {
                    if(fos!=null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Only a file written without error is added to the media store and reported as true.
            if (!bErr) {
                addImageGallery(new File(fileName));
                ret = true;
            }
        }
        return ret;

    }

    /**
     * Has the media scanner list the file, so gallery apps can show the image (the media store
     * takes no file path in the DATA column since Android 10).
     */
    private void addImageGallery( File file ) {
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
    }

    /**
     * Needs WRITE_EXTERNAL_STORAGE, as photograph does. The target path under Baby830Videos/<UID>
     * is kept in recordPath so stopRecordVideo can register it afterwards.
     */
    private void recordVideo() {
        Log.d("mark0402", "record video");

        int permission = getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "com.norsalin.ipcam");
        Log.d("mark0315", "write permission check: " + Integer.toString(permission));
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(BMLiveViewActivity1.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            return;
        }
        Log.d("mark0315", "permission granted");

        if (Utils.isSDCardValid()) {
            File rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Baby830Videos/");
            if(!rootFolder.exists()){
                try{
                    rootFolder.mkdir();
                }
                catch(SecurityException e){

                }
            }
            File targetFolder = new File(rootFolder.getAbsolutePath() + "/" + app.myCamera.mUID);
            if(!targetFolder.exists()){
                try{
                    targetFolder.mkdir();
                }
                catch(SecurityException e){

                }
            }
            File threetargetFolder = new File(targetFolder.getAbsolutePath());
            if(!threetargetFolder.exists()){
                try{
                    threetargetFolder.mkdir();
                }
                catch(SecurityException e){

                }
            }
            String file = threetargetFolder.getAbsolutePath() + "/" + Utils.getFileNameWithTime(2);
            recordPath = file;
            // Recording starts only when the camera is not already recording; isRecording becomes
            // true only in that case.
            if (!app.myCamera.isRecord()) {
                isRecording = true;
                app.myCamera.startRecord(Camera.DEFAULT_AV_CHANNEL, file, 1);
            }
        }
    }

    /**
     * Resets the record marks and icon every time, with null checks because onPause can run it
     * when initView never did. The camera recording is stopped, registered through
     * Utils.refreshVideoOnDB and announced only when one is running. Clearing recordPath means a
     * second call has nothing to register.
     */
    private void stopRecordVideo() {

        if (pointrecord != null) {
            pointrecord.setVisibility(View.INVISIBLE);
        }
        if (recordImage != null) {
            recordImage.setVisibility(View.INVISIBLE);
        }
        isRecording = false;
        if (monitor != null) {
            monitor.stopRecord();
        }
        if (recordIB != null) {
            recordIB.setImageDrawable(getResources().getDrawable(
                    R.drawable.record));
        }
        if (app.myCamera.isRecord()) {
            app.myCamera.stopRecord(Camera.DEFAULT_AV_CHANNEL);
            if (recordPath != null) {
                Utils.refreshVideoOnDB(this, recordPath);
                recordPath = null;
            }
            Toast.makeText(this, R.string.live_tips5,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a set-stream request for channel 0 with val and abr narrowed to bytes; values above
     * 127 keep their low eight bits and read as negative bytes.
     */
    private void resolution(int val, int abr) {
        app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ,
                AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(0, (byte)val, (byte)abr));
    }

    /**
     * These public View-taking methods have the form an android:onClick attribute needs. Each
     * sends one PTZ command at PTZ_SPEED: ptzUp 1, ptzDown 2, ptzLeft 3, ptzRight 6.
     */
    public void ptzUp(View view) {
        app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 4097,
                AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 1, (byte) PTZ_SPEED, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
    }

    public void ptzDown(View view) {
        app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 4097,
                AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 2, (byte) PTZ_SPEED, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
    }

    public void ptzLeft(View view) {
        app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 4097,
                AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 3, (byte) PTZ_SPEED, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
    }

    public void ptzRight(View view) {
        app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 4097,
                AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 6, (byte) PTZ_SPEED, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
    }

    private void ptzStop() {
    }

	
	/**
	 * Registers the listener so replies reach receiveIOCtrlData. If the session is down, it
	 * connects and starts channel 0 with account admin and the stored password. It then requests
	 * device info and the camera time (61858); the device info reply sets deviceIs810 and enables
	 * the music button.
	 */
	private void initVideoInfo() {

		if (app.myCamera != null) {
			app.myCamera.registerIOTCListener(this);
			if (!app.myCamera.isSessionConnected()) {
				app.myCamera.connect(app.myCamera.mUID);
				app.myCamera.start(Camera.DEFAULT_AV_CHANNEL, "admin",
									  app.myCamera.mPwd);
			}

            app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());

			app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61858, AVIOCTRLDEFs.SMsgAVIoctrGetTimeReq
					.parseContent());
		}
	}

	/**
	 * Sets keep-screen-on and full screen, loads the portrait layout and runs initVideoInfo before
	 * initView.
	 */
	private void setupViewInPortraitLayout() {
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // always on
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // full
																				// screen
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		this.setContentView(R.layout.bm_live_view_portrait_layout);

		cameraTime = (TextView) this.findViewById(R.id.cameratime1);

		if (cameraTime != null) {
			cameraTime.setVisibility(View.GONE);
		}
		initVideoInfo();
		initView();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		}

        // Each setContentView brings a fresh Monitor, so the previous one is detached first and
        // only the visible Monitor stays attached to the camera.
        if (monitor != null) {
            monitor.detachCamera();
        }
        monitor = null;
        monitor = (Monitor) this.findViewById(R.id.monitor);
        monitor.setMaxZoom(20f);
        monitor.attachCamera(app.myCamera, Camera.DEFAULT_AV_CHANNEL);
        monitor.isPortrait = true;
        monitor.isSameDirections = Utils.readPTZDirection(this);

	}

	/**
	 * Same steps for the landscape layout, but without initView: page-control fields keep what a
	 * previous portrait setup left in them, or stay null if none ran.
	 */
	private void setupViewInLandscapeLayout() {

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // always on
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // full
        // screen
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // id changed between portrait and landscape
		this.setContentView(R.layout.bm_live_view_landscape);

		cameraTime2 = (TextView) this.findViewById(R.id.cameratime2);
		if (cameraTime2 != null) {
			cameraTime2.setVisibility(View.GONE);
		}
		video_loading2 = (LinearLayout) findViewById(R.id.video_loading2);
		video_loading2.setVisibility(View.VISIBLE);
		initVideoInfo();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		}

        if (monitor != null) {
            monitor.detachCamera();
        }
        monitor = null;
        monitor = (Monitor) this.findViewById(R.id.monitor);
        monitor.setMaxZoom(20f);
        monitor.attachCamera(app.myCamera, Camera.DEFAULT_AV_CHANNEL);
        monitor.isPortrait = false;
        monitor.isSameDirections = Utils.readPTZDirection(this);
	}

    @Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Highlights one dot per page, not in view order: page 0 lights dot1, page 1 dot3, page 2
		// dot2 and any later page dot4.
		if (position == 0) {
			dot2.setImageResource(R.drawable.point);
			dot1.setImageResource(R.drawable.point_check);
			dot3.setImageResource(R.drawable.point);
			dot4.setImageResource(R.drawable.point);
		} else if (position == 1) {
			dot1.setImageResource(R.drawable.point);
			dot2.setImageResource(R.drawable.point);
			dot3.setImageResource(R.drawable.point_check);
			dot4.setImageResource(R.drawable.point);
		} else if (position == 2) {
			dot1.setImageResource(R.drawable.point);
			dot2.setImageResource(R.drawable.point_check);
			dot3.setImageResource(R.drawable.point);
			dot4.setImageResource(R.drawable.point);
		} else {
			dot1.setImageResource(R.drawable.point);
			dot2.setImageResource(R.drawable.point);
			dot3.setImageResource(R.drawable.point);
			dot4.setImageResource(R.drawable.point_check);
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		// Only frames from channel 0 of the shared camera count. Each one enables recording, sets
		// the status to connected and hides both loading spinners on the UI thread.
		if (app.myCamera == camera && avChannel == 0) {

			recordEnable = true;
			runOnUiThread(new Runnable() {
				public void run() {
					if (statusText != null) {
						statusText.setText(R.string.connstus_connected);
					}
					if (video_loading != null) {
						video_loading.setVisibility(View.INVISIBLE);
					}
					if (video_loading2 != null) {
						video_loading2.setVisibility(View.INVISIBLE);
					}
				}
			});

			// The stored video size follows the frames: a 1280x720 frame after 640x368 ones
			// updates both fields.
			if (bmp.getWidth() != mVideoWidth || bmp.getHeight() != mVideoHeight) {
				mVideoWidth = bmp.getWidth();
				mVideoHeight = bmp.getHeight();
			}

			handler.sendEmptyMessageDelayed(10101, 1500);
		}
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
		Log.d("mark042615", "bitRate:" + String.valueOf(bitRate) + ", frameRate:" + String.valueOf(frameRate)
		+ ", onlineNum:" + String.valueOf(onlineNm) + ", frameCount:" + String.valueOf(frameCount)
		+ ", inCompleteFrame:" + String.valueOf(incompleteFrameCount));

		// bitRate is divided by 8 and shown with two decimals and a KB/s suffix, so 1600 gives
		// "200.00 KB/s". The label is looked up on every call and skipped when the current layout
		// lacks it.
		double kbps = bitRate / 8.0;
		String argKbps = String.format("%.02f", kbps);
		Log.d("mark042616", "byteRate:" + argKbps);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView tvKbps = (TextView)BMLiveViewActivity1.this.findViewById(R.id.tv1804261530);
				if(tvKbps != null) {
					tvKbps.setText(argKbps + " KB/s");
				}
			}
		});
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// Forwards the session result code as the message type with an empty bundle. Handler cases
		// 1, 2, 3 and 8 handle it, so those cases must not read data, which is null here.
		if (app.myCamera == camera) {
			Bundle bundle = new Bundle();

			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, final int avIOCtrlMsgType, byte[] data) {
        // Stream quality replies are handled here first. Then every message from the shared
        // camera, that one included, goes to the handler with its type as what and its payload
        // both under bundle key "data" and in obj.
        Log.d("mark0426", "BMLiveViewActivity1 -> receiveIOCtrlData() " + "0x" + Integer.toHexString(avIOCtrlMsgType));

        if(avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP) {
            final String argQuality;
            // Byte 4 holds the quality level: 1 is item 0 of video_quality, 2 or 3 item 1, 4 or 5
            // item 2 and 8 item 3; anything else shows "unknown" plus the number, e.g. "unknown
            // 6".
            int videoQuality = data[4];
            if(videoQuality == 1) {
                argQuality = BMLiveViewActivity1.this.getResources().getStringArray(R.array.video_quality)[0];
            }
            else if( videoQuality == 3 || videoQuality == 2) {
                argQuality = BMLiveViewActivity1.this.getResources().getStringArray(R.array.video_quality)[1];
            }
            else if( videoQuality == 5 || videoQuality == 4) {
                argQuality = BMLiveViewActivity1.this.getResources().getStringArray(R.array.video_quality)[2];
            }
            else if( videoQuality == 8 ) {
                argQuality = BMLiveViewActivity1.this.getResources().getStringArray(R.array.video_quality)[3];
            }
            else {
                argQuality = "unknown " + String.valueOf(videoQuality);
            }
            Log.d("mark0426", "stream quality " + argQuality);
            int dataLength = data.length;
            // The whole reply is copied because the selection dialog later edits byte 4 of this
            // copy and sends it back as the set request.
            streamQualityResp = new byte[dataLength];
            System.arraycopy(data, 0, streamQualityResp, 0, dataLength);
            Log.d("mark0426", "stream quality resp size " + String.valueOf(dataLength));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView tvQuality = (TextView)BMLiveViewActivity1.this.findViewById(R.id.videoquality);
                    if (tvQuality == null) {
                        Log.d("mark0507", "landscape, tv will be null");
                    } else {
                        tvQuality.setText(argQuality);
                        tvQuality.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String[] argItems = {
                                        BMLiveViewActivity1.this.getResources().getStringArray(R.array.video_quality)[0]
                                        , BMLiveViewActivity1.this.getResources().getStringArray(R.array.video_quality)[1]
                                        , BMLiveViewActivity1.this.getResources().getStringArray(R.array.video_quality)[2]
                                        , BMLiveViewActivity1.this.getResources().getStringArray(R.array.video_quality)[3]};

                                AlertDialog.Builder builder = new AlertDialog.Builder(BMLiveViewActivity1.this, android.R.style.Theme_Holo_Light_Dialog);
                                builder.setTitle("Stream Quality");
                                builder.setItems(argItems, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("mark0426", "clicked " + String.valueOf(which));
                                        // Quality cannot change while recording. Otherwise row
                                        // 0..3 writes level 1, 3, 5 or 8 into byte 4, updates the
                                        // label and resends the copied buffer as a set request.
                                        if(isRecording) {
                                            Toast.makeText(BMLiveViewActivity1.this, R.string.live_tips10, Toast.LENGTH_LONG).show();
                                        }
                                        else {
                                            if (which == 0) {
                                                streamQualityResp[4] = 1;
                                            }
                                            if (which == 1) {
                                                streamQualityResp[4] = 3;
                                            }
                                            if (which == 2) {
                                                streamQualityResp[4] = 5;
                                            }
                                            if (which == 3) {
                                                streamQualityResp[4] = 8;
                                            }
                                            TextView tvQuality = (TextView)BMLiveViewActivity1.this.findViewById(R.id.videoquality);
                                            tvQuality.setText(argItems[which]);
                                            app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, streamQualityResp);
                                            Log.d("mark0426", "send set stream quality command");
                                        }
                                    }
                                });
                                builder.show();
                            }
                        });
						// Session mode 0, 1 and 2 show as P2P, RLY and LAN; any other mode leaves
						// the label unchanged.
						int mode = app.myCamera.getSessionMode();
                        TextView tvConnectionType = (TextView)BMLiveViewActivity1.this.findViewById(R.id.tv18042615);
                        if(mode == 0) {
                        	tvConnectionType.setText("P2P");
						}
						if(mode == 1) {
                        	tvConnectionType.setText("RLY");
						}
						if(mode == 2) {
                        	tvConnectionType.setText("LAN");
						}
                        Log.d("mark0426", "check session mode " + String.valueOf(mode));
                    }
                }
            });
        }

		if (app.myCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			bundle.putByteArray("data", data);
			Message msg = handler.obtainMessage();
			msg.what = avIOCtrlMsgType;
            msg.obj = data;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

    /**
     * Runs on the main thread and handles messages from three sources: session result codes,
     * camera IOCtrl replies keyed by their type, and local timer messages. data is the bundle's
     * byte array and is null for all but IOCtrl replies.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			BMLiveViewActivity1.this.getResources().getConfiguration();
			switch (msg.what) {
			case Camera.CONNECTION_STATE_CONNECTING:

				if (app.myCamera != null && app.myCamera.isSessionConnected()
						&& !app.myCamera.isChannelConnected(Camera.DEFAULT_AV_CHANNEL)) {

				}
				break;

			case Camera.CONNECTION_STATE_CONNECTED:
				// Shows connected only when both the session and channel 0 are up.
				if (app.myCamera != null && app.myCamera.isSessionConnected()
						&& app.myCamera.isChannelConnected(Camera.DEFAULT_AV_CHANNEL)) {
					if (statusText != null) {
						statusText.setText(R.string.connstus_connected);
					}
				}
				break;

			case Camera.CONNECTION_STATE_DISCONNECTED:
				if (statusText != null) {
					statusText.setText(R.string.connstus_disconnect);
				}
				break;

			case Camera.CONNECTION_STATE_CONNECT_FAILED:
				if (statusText != null) {
					statusText.setText(R.string.connstus_disconnect);
				}
				break;

			case STS_SNAPSHOT_SCANED:
				Toast.makeText(BMLiveViewActivity1.this,
						getText(R.string.tips_snapshot_ok), Toast.LENGTH_SHORT)
						.show();
				break;

			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP:
                byte[] model = new byte[8];
                // The model name is the eight bytes at offset 48. deviceIs810 changes only when
                // the name contains IB810 or IB820; any other name keeps the last value, while the
                // reply always enables the music button.
                System.arraycopy(data, 48, model, 0, model.length);
				isCanClickMusic = true;

				if (new String(model).contains("IB810")) {
					deviceIs810 = true;
				} else if (new String(model).contains("IB820")) {
					deviceIs810 = false;
				}
				break;

			case 1000:

				// Blink loop: steps 0..5, 500 ms apart, show the mark on even steps and hide it on
				// odd ones. The mark appears three times over about three seconds and ends hidden;
				// each step reposts the same message until the counter resets to 0.
				if (phototimes < 6) {
					if (phototimes%2 == 0) {
						pointphoto.setVisibility(View.VISIBLE);
					} else {
						pointphoto.setVisibility(View.INVISIBLE);
					}
					phototimes ++;
					
					handler.sendEmptyMessageDelayed(1000, 500);
				} else {
					phototimes = 0;
				}

				break;
			case 1001:

				// Same blink loop for pointvideos, with its own counter.
				if (videotimes < 6) {
					if (videotimes%2 == 0) {
						pointvideos.setVisibility(View.VISIBLE);
					} else {
						pointvideos.setVisibility(View.INVISIBLE);
					}
					videotimes ++;
					
					handler.sendEmptyMessageDelayed(1001, 500);
				} else {
					videotimes = 0;
				}

				break;
			case 1002:

				// Blinks pointphoto for model 610 and pointphoto1 otherwise. phototimes is shared
				// with cases 1000 and 1003, so blinks started together step the same counter.
				if (phototimes < 6) {
					if (phototimes%2 == 0) {
						if (app.myCamera.mModel.equals("610")) {
							pointphoto.setVisibility(View.VISIBLE);
						} else {
							pointphoto1.setVisibility(View.VISIBLE);
						}
					} else {
						if (app.myCamera.mModel.equals("610")) {
							pointphoto.setVisibility(View.INVISIBLE);
						} else {
							pointphoto1.setVisibility(View.INVISIBLE);
						}
					}
					phototimes ++;
					
					handler.sendEmptyMessageDelayed(1002, 500);
				} else {
					phototimes = 0;
				}

				break;
				
			case 1003:

				if (phototimes < 6) {
					if (phototimes%2 == 0) {
						pointphoto1.setVisibility(View.VISIBLE);
					} else {
						pointphoto1.setVisibility(View.INVISIBLE);
					}
					phototimes ++;
					
					handler.sendEmptyMessageDelayed(1003, 500);
				} else {
					phototimes = 0;
				}

				break;
			case 1111:
				Toast.makeText(BMLiveViewActivity1.this,
						R.string.live_tips10, Toast.LENGTH_SHORT).show();

				break;
			case 61441:
				// temperature and humidity report
				int temperatureValue = Packet.byteArrayToInt_Little(data, 0);
				// Temperature and humidity are little-endian ints at offsets 0 and 4, and a report
				// with either one at 0 is ignored. Temperature shows in Celsius when
				// Utils.readCentigrade is true; otherwise Utils.cToF converts it.
				int humidityValue = Packet.byteArrayToInt_Little(data, 4);
				if (temperatureValue != 0 && humidityValue != 0) {
					if (humidity != null)
						humidity.setText(humidityValue + "");
					if (temperature != null) {
						if (Utils.readCentigrade(BMLiveViewActivity1.this)) {
							temperature.setText(temperatureValue + " \u2103");
						} else {
							temperature.setText(Utils.cToF(temperatureValue) + " \u2109");
						}
					}
					String temp = "";
					if (temperatureValue > 20) {
						temp = "Current Temp.too warmer";
					} else if (temperatureValue >= 18 && temperatureValue <= 20) {
						temp = "Current Temp.is ideal";
					} else if (temperatureValue < 18) {
						temp = "Current Temp.too cooler";
					}
					if (humidityValue > 60) {
						temp += ",Hum.too humid";
					}
					if (humidityValue >= 40 && humidityValue <= 60) {
						temp += ",Hum.is ideal";
					}
					if (humidityValue < 40) {
						temp += ",Hum.too dry";
					}
				}
				break;
			case 61446:
				if (soundTv == null) {
					break;
				}
				// Maps level byte 1..5 to the label text the volume buttons step through; other
				// values leave the label unchanged.
				switch (data[0]) {
				case 1:
					soundTv.setText("Min");
					break;
				case 2:
					soundTv.setText("1");
					break;
				case 3:
					soundTv.setText("2");
					break;
				case 4:
					soundTv.setText("3");
					break;
				case 5:
					soundTv.setText("Max");
					break;
				}
				break;
			case 61448:
				String volume = "";
				// Same level mapping, shown only in a toast; an unknown level gives an empty name.
				switch (data[0]) {
				case 1:
					volume = "Min";
					break;
				case 2:
					volume = "1";
					break;
				case 3:
					volume = "2";
					break;
				case 4:
					volume = "3";
					break;
				case 5:
					volume = "Max";
					break;
				}
				Toast.makeText(BMLiveViewActivity1.this,
						" Volume " + volume , Toast.LENGTH_SHORT).show();
				break;
			case 61499:// play next music
				if (data[0] == 1) {
					Toast.makeText(BMLiveViewActivity1.this, " Next Track",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 61500:
				if (data[0] == 1) {
					Toast.makeText(BMLiveViewActivity1.this, " Previous Track",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 61523:
				// music upload progress or error code
                progressLog = Packet.byteArrayToInt_Little(data, 0);
                // progressLog is a little-endian int at offset 0. Values 0..100 move the bar and
                // 100 is success; negative values are final failure codes.
                if (progressDialog != null && !isFinishing()) {
                    if (progress >= 0) {
                    	progressDialog.setProgress(progressLog);
                    }
				}
				// Every final code clears isSendMusic so the music button works again and closes
				// the dialogs it finds. Success restores full sensor rotation directly, the
				// failure codes only through the cancel-dialog branch.
				if (progressLog == 100) {
					Toast.makeText(BMLiveViewActivity1.this, "Upload Success",
							Toast.LENGTH_SHORT).show();
					if (progressDialog != null  && !isFinishing()) {
						progressDialog.cancel();
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

					}
					isSendMusic = false;

				} else if (progressLog == -1) {
					Toast.makeText(BMLiveViewActivity1.this,
							"Cancel Loading Success",
							Toast.LENGTH_SHORT).show();
					if (progressDialogcancelload != null && !isFinishing()) {

						progressDialogcancelload.cancel();
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
					isSendMusic = false;
				}else if (progressLog == -2 || progressLog == -3) {
					Toast.makeText(BMLiveViewActivity1.this,
							"Loading Failed",
							Toast.LENGTH_SHORT).show();
					if (progressDialogcancelload != null && !isFinishing()) {

						progressDialogcancelload.cancel();
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
					if (progressDialog != null && !isFinishing()) {
						progressDialog.cancel();
					}
					isSendMusic = false;
				}
				else if (progressLog == -4) {
					Toast.makeText(BMLiveViewActivity1.this,
							"The file is too large",
							Toast.LENGTH_SHORT).show();
					if (progressDialogcancelload != null && !isFinishing()) {

						progressDialogcancelload.cancel();
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
					if (progressDialog != null && !isFinishing()) {
						progressDialog.cancel();
					}
					isSendMusic = false;
				}else if (progressLog == -5) {
					Toast.makeText(BMLiveViewActivity1.this,
							" camera busy",
							Toast.LENGTH_SHORT).show();
					if (progressDialogcancelload != null && !isFinishing()) {

						progressDialogcancelload.cancel();
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
					if (progressDialog != null && !isFinishing()) {
						progressDialog.cancel();
					}
					isSendMusic = false;
				}else if (progressLog == -6) {
					Toast.makeText(BMLiveViewActivity1.this,
							"The machine is not enough menory",
							Toast.LENGTH_SHORT).show();
					if (progressDialogcancelload != null && !isFinishing()) {

						progressDialogcancelload.cancel();
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
					if (progressDialog != null && !isFinishing()) {
						progressDialog.cancel();
					}
					isSendMusic = false;
				}else if (progressLog == -7) {
					Toast.makeText(BMLiveViewActivity1.this,
							"RDT channel problems, the APP should make out of action, to create a RDT channel landing",
							Toast.LENGTH_SHORT).show();
					if (progressDialogcancelload != null && !isFinishing()) {

						progressDialogcancelload.cancel();
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
					if (progressDialog != null && !isFinishing()) {
						progressDialog.cancel();
					}
					isSendMusic = false;
				}else if (progressLog == -8) {
					Toast.makeText(BMLiveViewActivity1.this,
							"No sdcard",
							Toast.LENGTH_SHORT).show();
					if (progressDialogcancelload != null && !isFinishing()) {

						progressDialogcancelload.cancel();
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
					if (progressDialog != null && !isFinishing()) {
						progressDialog.cancel();
					}
					isSendMusic = false;
				}else if (progressLog == -9) {
					Toast.makeText(BMLiveViewActivity1.this,
							"There is the same name music on the SDcard",
							Toast.LENGTH_SHORT).show();
					if (progressDialogcancelload != null && !isFinishing()) {

						progressDialogcancelload.cancel();
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
					if (progressDialog != null && !isFinishing()) {
						progressDialog.cancel();
					}
					isSendMusic = false;
				}
				break;
			case 61585:
				if (data[0] == 1) {
					Toast.makeText(BMLiveViewActivity1.this, " Music started",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 61587:
				// The stop toast is skipped while either isstart flag is set.
				if (data[0] == 1 && !isstartListening && !isstartSpeaking) {
					Toast.makeText(BMLiveViewActivity1.this, " Music stopped",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 61613:
				Toast.makeText(BMLiveViewActivity1.this,
						"Stopped Music Loading", Toast.LENGTH_SHORT).show();
				break;				
			case 61618:
				// firmware version string, the fourth part is the build number
				String ver = new String(data, 0, 32).trim();
				String[] version = ver.split("\\.");
				app.myCamera.version = Integer.valueOf(version[3]);
				break;
			case 61859:
				// Brightness, contrast and hue are little-endian ints at offsets 8, 12 and 16, and
				// each bar gets max 255.
				curBright = Packet.byteArrayToInt_Little(data, 8);
				if (light != null) {
					light.setMax(255);
					light.setProgress(curBright);
				}
				curContrast = Packet.byteArrayToInt_Little(data, 12);
				if (contrast != null) {
					contrast.setMax(255);
					contrast.setProgress(curContrast);
				}
				curHue = Packet.byteArrayToInt_Little(data, 16);
				if (hue != null) {
					hue.setMax(255);
					// Hue is shifted up by 128 to undo the -128 the hue bar applies when sending,
					// so a hue of -28 shows at 100.
					hue.setProgress(curHue + 128);
				}
				break;
			default:
				break;
			}
		}
	};

	private void quit() {
		// The frame is taken first, while the stream is still shown, and saved as the private file
		// icon_<UID>.jpg (JPEG, quality 80). No frame means no icon; failing to open or write the
		// file only skips the icon, and the screen is still left.
		Bitmap bitmap = app.myCamera.Snapshot(Camera.DEFAULT_AV_CHANNEL);

        // keep the last frame as the camera icon
        if (bitmap != null) {
            String fileName = "icon_" + app.myCamera.getUID() + ".jpg";
            Log.d("mark1130", "generate a snapshot name " + fileName);
			FileOutputStream fileOutputStream = null;
			try {
                fileOutputStream = openFileOutput(fileName, MODE_PRIVATE);
			} catch (Exception e) {
                e.printStackTrace();
			}
			if (fileOutputStream != null) {
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bufferedOutputStream);
                try {
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                    Log.d("mark1130", "take snapshot as a camera icon success");
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
        }

		// Then the Monitor is detached, the listener removed and audio and video on channel 0
		// stopped before the activity finishes.
		if (monitor != null) {
            monitor.detachCamera();
        }

		if (app.myCamera != null) {
			app.myCamera.unregisterIOTCListener(this);
			app.myCamera.stopSpeaking(Camera.DEFAULT_AV_CHANNEL);
			app.myCamera.stopListening(Camera.DEFAULT_AV_CHANNEL);
			app.myCamera.stopShow(Camera.DEFAULT_AV_CHANNEL);
		}
		finish();
	};

	@Override
	public void onClick(View v) {

	}

	/**
	 * Reads the int "atmode" from the preference file of the same name, 0 when it was never
	 * stored.
	 */
	private int getAtMode() {
		SharedPreferences preferences = this.getSharedPreferences("atmode",Context.MODE_PRIVATE);
		int modePosition = preferences.getInt("atmode", 0);

		return modePosition;
	}

	public void stopMusic() {
		// Sends the same stop as the pause button, but only while mIsMusicing is set.
		if (mIsMusicing) {
			if (deviceIs810) {
				byte[] data1 = new byte[12];
				byte[] open1 = Packet.intToByteArray_Little(0);
				System.arraycopy(open1, 0, data1, 0, open1.length);
				app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61444, data1);
			} else {
				app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61586,
						AVIOCTRLDEFs.SMsgAVIoctrStopMusic.parseContent());
			}
			musicBtn.clearAnimation();
			mIsMusicing = false;
		}
	}

	/**
	 * Switching on shows the listen mark and the hold-to-talk area. Switching off also stops any
	 * speaking and hides that area, so speaking cannot outlast listening mode.
	 */
	public void actionListen() {
		if (isListenOn) {
			pointlisten.setVisibility(View.INVISIBLE);
			stopListen();
			isListenOn = false;
			stopSpeaking();
			speakIB.setImageResource(R.drawable.call);
			speakLayout.setVisibility(View.GONE);
		} else {
			pointlisten.setVisibility(View.VISIBLE);
			startListen();
			isListenOn = true;
			speakIB.setImageResource(R.drawable.pull_down);
			speakLayout.setVisibility(View.VISIBLE);
		}
	}

	public String turnZone(String zone, int time) {
        // zone goes to TimeZone.getTimeZone, which falls back to GMT for an unknown id.
        TimeZone timeZone = TimeZone.getTimeZone(zone);
        SimpleDateFormat outputFormat = new SimpleDateFormat(
                "dd/MM/yyyy HH:mm:ss");
        outputFormat.setTimeZone(timeZone);
        // time is in seconds; the long factor keeps values past about 24.8 days from overflowing
        // int. Example: zone "GMT+8", time 60 gives "01/01/1970 08:01:00".
        long startTime = 1000L * time;
        Date date = new Date(startTime);
        String timeSt = outputFormat.format(date);

        return timeSt;
    }

    /**
     * Whole-hour offsets in ascending order from GMT-12 to GMT+12; getZoneSt relies on this order
     * to step one hour ahead.
     */
    private String zoneItems[] = { "GMT-12", "GMT-11", "GMT-10", "GMT-9", "GMT-8",
            "GMT-7", "GMT-6", "GMT-5", "GMT-4", "GMT-3", "GMT-2", "GMT-1",
            "GMT", "GMT+1", "GMT+2", "GMT+3", "GMT+4", "GMT+5", "GMT+6",
            "GMT+7", "GMT+8", "GMT+9", "GMT+10", "GMT+11", "GMT+12" };

    /**
     * Same seconds-to-text conversion as turnZone, but in the device's default time zone.
     */
    public String timeIntToString(int time) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return format.format(new Date(1000L * time));
    }

    int groupid1 = 0;

    // with daylight saving the zone moves one hour ahead
    public String getZoneSt(Byte isDaylight,String oldZone) {
		// Only entries 1 to 23 are searched, each moving to the next: "GMT+3" gives "GMT+4" and
		// "GMT" gives "GMT+1". "GMT-12" gives the last entry, "GMT+12", while "GMT+12" or any
		// unlisted zone gives null. Any isDaylight other than 1 returns the zone unchanged, and a
		// null isDaylight throws on unboxing.
		if (isDaylight == 1) {
			for (int i = 1; i < zoneItems.length - 1; i++) {
				if (oldZone.equals(zoneItems[i])) {
					oldZone = zoneItems[i + 1];
					return oldZone;
				}
			}
			if (oldZone.equals(zoneItems[0])) {
				oldZone = zoneItems[zoneItems.length - 1];
				return oldZone;
			}
			return null;
		}
		return oldZone;
	}

}
