/*
 * Edits one camera setting per launch; the Intent extra "from" picks which one, stored in page.
 * Pages 0 and 12 show their own form (password, temperature and humidity range) with a Save
 * button. The other pages show a single-choice list whose ticked row starts at defaultValue, and
 * the choice the user taps is kept in newValue. Back, the left button or Save turns that choice
 * into IO control requests through app.myCamera and usually returns it to the caller as a
 * RESULT_OK Intent with "position" and linkage flags. The activity registers as a camera listener
 * at the end of onCreate and unregisters in onDestroy. Replies of types 819 and 801 are posted to
 * myHandler, which closes the screen, and after a Wi-Fi change a 60-second countdown sends the
 * user back to BMHomeActivity.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalin.ipcam.adpater.AdvanceSetAdapter;
import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.norsalin.ipcam.db.DatabaseManager;
import com.norsalin.ipcam.utils.Utils;
import com.norsalin.ipcam.view.ScrollListView;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

/**
 * Of the IRegisterIOTCListener callbacks, only receiveIOCtrlData does any work here. The others
 * are empty, because this screen acts only on the camera's replies to its own requests.
 */
public class BMAdvancedSetChangeActivity extends Activity implements
		IRegisterIOTCListener {

	/**
	 * Made visible in initView for every page. Its listener applies the current choice once,
	 * guarded by clickable.
	 */
	private ImageButton left;
	/**
	 * Stays hidden unless showSaveButton runs for page 0 or 12. It then becomes the Save button
	 * wired to saveListener.
	 */
	private Button right;

	/**
	 * Built in showView for each list page with that page's option array. It stays null on pages 0
	 * and 12, which use their own forms instead of the list.
	 */
	private AdvanceSetAdapter adapter;

	/**
	 * Values used below are 0 (password), 1 (video quality), 2 (video flip), 3 (environment), 4
	 * (Wi-Fi), 5 (motion detection), 6 (event notification), 7 (recording mode), 8 (atmosphere
	 * alarm), 9 (noise), 12 (temperature and humidity range) and 13 (time mark), going by the
	 * titles showView sets.
	 */
	private int page = -1;
	private ScrollListView listView;

	// when activity created ,show current define
	private int defaultValue = -1;
	// choose value
	private int newValue = -1;

	/**
	 * Rebuilt each time a result is set, so no extras carry over from an earlier result on this
	 * screen.
	 */
	private Intent data;
	private Bundle bundle;

	/**
	 * Holds myCamera, the one camera session that every request here goes through and that this
	 * activity listens on.
	 */
	private BabyMonitorApp app;

	/**
	 * Set by each showProgressingDialog call. hideProgressingDialog cancels only the dialog this
	 * field points to at that moment.
	 */
	private Dialog dialog;
	private EditText oldPwText;
	private EditText newPwText;
	private EditText confirmNewPwText;
	private EditText nameText;
	private EditText interval;
	/**
	 * Linkage options for pages 5, 8 and 9. They are filled from the caller's extras and read back
	 * at save time only when the camera's version is 86 or higher.
	 */
	private CheckBox alarm_out, email, ftp, record, snapshot, dropbox;
	private TextView title;
	/**
	 * Sent with the Wi-Fi request. Both reset to 0 on each Wi-Fi row click, and the WEP radio
	 * groups then change them: authType 0 or 1, defKey 1 to 4.
	 */
	byte authType = 0;
	byte defKey = 0;

	private LinearLayout changePassWord;
	private LinearLayout temperatureAndHumidityValue;
	/**
	 * Holds the confirm text only while Save for page 0 checks it against the new password.
	 */
	private String confirmPwd;

	private EditText minTemperatureText, maxTemperatureText, minHumidityText,
			maxHumidityText;

	/**
	 * Raw text from the four page-12 fields, read when Save is pressed and parsed with
	 * Integer.parseInt after the empty check.
	 */
	private String minTemperature;
	private String maxTemperature;
	private String minHumidity;
	private String maxHumidity;

	/**
	 * Editable sensitivity for the motion level ticked in the list. Its text is written back into
	 * motion_sensitivity before the extra-parameter request is sent.
	 */
	private EditText motion_sen_value;

	/**
	 * One entry per motion level above 0: list position p uses index p - 1, so positions 1 to 5
	 * map to 0 to 4. For page 5 on version above 117, onCreate replaces this with the caller's
	 * "motion_sensitivity" array.
	 */
	private int[] motion_sensitivity = new int[5];

	/**
	 * Range values from the caller, -1 when an extra is missing. The temperatures are shown as
	 * Celsius as they stand, and only converted with Utils.cToF for a Fahrenheit display.
	 */
	private int min_temp;
	private int max_temp;
	private int min_humi;
	private int max_humi;

	/**
	 * Caller's linkage flags: 1 checks the box and 0 unchecks it. Any other value, such as -1 from
	 * a missing extra, leaves the box as the layout set it, except dropbox, which anything but 1
	 * unchecks. interval_value falls back to 30.
	 */
	private int alarm_out_value;
	private int ftp_value;
	private int email_value;
	private int record_value;
	private int snapshot_value;
	private int interval_value;
	private int dropbox_value;

	/**
	 * Text typed into the Wi-Fi dialog's password field, sent as bytes with the set-Wi-Fi request.
	 */
	private String wifiPw;

	private boolean isActivityRunning = true;

	/**
	 * Becomes true only after a network is submitted from the Wi-Fi dialog. Back and the left
	 * button return RESULT_OK for page 4 only when this is true.
	 */
	private boolean isResetWifi = false;

	/**
	 * Parallel arrays from the caller, all indexed by the list position the user taps, so they
	 * must have matching lengths and order.
	 */
	private String[] wifiArray;
	private byte[] wifiModes;
	private byte[] wifiEnctypes;
	private byte[] wifiSignals;

	/**
	 * Seconds left in the post-Wi-Fi countdown. Each 113 message shows it and then lowers it by
	 * one.
	 */
	private int time = 60;

	/**
	 * Guards the left button against repeated taps. See leftButtonListener.
	 */
	private boolean clickable = true;

	/**
	 * linkage holds the checkboxes for pages 5, 8 and 9. sensitivityLayout is shown only for page
	 * 5 while a motion level above 0 is ticked.
	 */
	private LinearLayout linkage, sensitivityLayout;

	private TextView minUnit, maxUnit;

	/**
	 * Assigned in showCountdownDialog; the 113 tick writes the remaining seconds into it.
	 */
	private TextView timeTV;

	private DatabaseManager manager;

	/**
	 * Not cancelable; only the 113 tick dismisses it, once time reaches 0.
	 */
	private AlertDialog countdownDialog;

	/**
	 * Read from the "enable" extra for page 5 and sent back unchanged with the motion sensitivity
	 * array.
	 */
	private int cloud_enable = 0;

	/**
	 * Label above the sensitivity field, rewritten with a numeric range for each motion level.
	 */
	private TextView rangetv;

	/**
	 * Runs after a Wi-Fi network is submitted. isActivityRunning is false between onPause and
	 * onResume, so while paused nothing is shown and the countdown never starts.
	 */
	private void showTipsDialog() {
		if (isActivityRunning) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(BMAdvancedSetChangeActivity.this,
							R.style.HoloAlertDialog));
			builder.setTitle(R.string.tips);
			builder.setMessage(R.string.video_tips64);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							showCountdownDialog();
							// This must run after showCountdownDialog(), which assigns timeTV. The first 113
							// tick writes to that view immediately.
							myHandler.sendEmptyMessage(113);
						}
					});
			builder.create().show();
		}
	}

	/**
	 * setCancelable(false) keeps back or an outside tap from closing the dialog, so the countdown
	 * runs until it ends and moves to the home screen.
	 */
	private void showCountdownDialog() {
		countdownDialog = new AlertDialog.Builder(new ContextThemeWrapper(BMAdvancedSetChangeActivity.this, R.style.HoloAlertDialog)).create();
		View view1 = countdownDialog.getLayoutInflater().inflate(R.layout.time_dialog,
				null);
		countdownDialog.setView(view1);
		countdownDialog.setCancelable(false);
		timeTV = (TextView) view1.findViewById(R.id.timeTV);
		countdownDialog.show();
	}

	/**
	 * Message codes: 0 is the password reply, 1 the video-quality reply, 113 a countdown tick,
	 * 1111 the end of the countdown, and 1112 the move to BMHomeActivity. IO control replies
	 * arrive through receiveIOCtrlData and are posted here, so the dialog, toast and finish calls
	 * run from handleMessage.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The reply to the password change (page 0): arg1 is its result, 0 when the camera took
			// the new password. Only then is it stored and the screen closed.
			case 0:
				hideProgressingDialog();
				if (msg.arg1 == 0) {
					app.myCamera.mPwd = newPwText.getText().toString();
					app.saveCamInfo();
					finish();
				} else {
					Toast.makeText(BMAdvancedSetChangeActivity.this,
							R.string.warn_change_password_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			// newValue was raised by one before the request went out, so newValue - 1 gives back
			// the list row. Example: row 2 is sent as 3 and returned as position 2.
			case 1:
				data = new Intent();
				bundle = new Bundle();
				bundle.putInt("position", newValue - 1);
				data.putExtras(bundle);
				BMAdvancedSetChangeActivity.this.setResult(RESULT_OK, data);
				hideProgressingDialog();
				finish();
				// finish() does not unregister until onDestroy. Unregistering first keeps this
				// closing screen from getting callbacks from the session that is restarted next.
				app.myCamera
						.unregisterIOTCListener(BMAdvancedSetChangeActivity.this);
				// Restarts the session with the stored UID and password, then sends requests 808
				// and 810 on channel 0 with their request contents.
				app.myCamera.disconnect();
				app.myCamera.connect(app.myCamera.mUID);
				app.myCamera.start(Camera.DEFAULT_AV_CHANNEL, "admin", app.myCamera.mPwd);
				app.myCamera
						.sendIOCtrl(
								0,
								808,
								AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq
										.parseContent());
				app.myCamera
						.sendIOCtrl(
								0,
								810,
								AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq
										.parseContent());
				break;

			// Posts 1112 with no delay instead of handling it inline, so the move to the home
			// screen runs on a later turn of the message queue.
			case 1111:
				myHandler.sendEmptyMessageDelayed(1112, 0);
				break;
			case 1112:
				// Opens BMHomeActivity, closes this screen, then broadcasts the
				// "go_back_home_activity" action for any receivers listening for it.
				Intent intent = new Intent();
				intent.setAction("go_back_home_activity");
				Intent homeIntent = new Intent(
						BMAdvancedSetChangeActivity.this, BMHomeActivity.class);
				startActivity(homeIntent);
				finish();
				sendBroadcast(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				break;
			// With time starting at 60, the ticks show 60, 59 … 1 one second apart. The tick that
			// finds time at 0 dismisses the dialog and posts 1111, about 60 seconds after the
			// first tick.
			case 113:
				if (time > 0) {
					timeTV.setText(time + "");
					time--;
					myHandler.sendEmptyMessageDelayed(113, 1000);
				} else {
					countdownDialog.dismiss();
					myHandler.sendEmptyMessage(1111);
				}
				break;
			}
		}

	};

	/**
	 * Registration as a camera listener comes last, so replies can only arrive once the views and
	 * page state are ready.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pan mode shifts the window so that the focused password or range field stays above the
		// soft keyboard.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.bm_advanced_set_change_layout);
		// Every later step branches on page, so it has to be known before initView() and
		// showView().
		page = getIntent().getIntExtra("from", 0);

		Log.d("mark1031", "page = " + String.valueOf(page));
		initView();
		app = (BabyMonitorApp) getApplication();
		// -1 when the caller passes none. The list then shows no ticked row, and pages 5, 8 and 9
		// may later send it in place of an unchosen newValue.
		defaultValue = getIntent().getIntExtra("defaultValue", -1);

		if (page == 4) {
			wifiArray = getIntent().getStringArrayExtra("wifiArray");
			wifiModes = getIntent().getByteArrayExtra("modes");
			wifiEnctypes = getIntent().getByteArrayExtra("enctypes");
			wifiSignals = getIntent().getByteArrayExtra("signals");
		} else if (page == 12) {
			min_temp = getIntent().getIntExtra("min_temp", -1);
			max_temp = getIntent().getIntExtra("max_temp", -1);
			min_humi = getIntent().getIntExtra("min_humi", -1);
			max_humi = getIntent().getIntExtra("max_humi", -1);
		} else if (page == 8 || page == 9) {
			// Linkage extras are read only for version 86 or higher. Below that the flag fields
			// stay 0 and the boxes stay hidden.
			if (app.myCamera.version >= 86) {
				alarm_out_value = getIntent().getIntExtra("alarm_out", -1);
				email_value = getIntent().getIntExtra("email", -1);
				record_value = getIntent().getIntExtra("record", -1);
				snapshot_value = getIntent().getIntExtra("snapshot", -1);
			}
		} else if (page == 5) {
			if (app.myCamera.version >= 86) {
				alarm_out_value = getIntent().getIntExtra("alarm_out", -1);
				ftp_value = getIntent().getIntExtra("ftp", -1);
				email_value = getIntent().getIntExtra("email", -1);
				record_value = getIntent().getIntExtra("record", -1);
				interval_value = getIntent().getIntExtra("interval", 30);
				if (app.myCamera.version >= 112) {
					dropbox_value = getIntent().getIntExtra("dropbox", -1);
				}
			}
			// The sensitivity row is shown only when a level above 0 is the default. Example:
			// defaultValue 3 shows motion_sensitivity[2].
			if (app.myCamera.version > 117) {
				if (defaultValue > 0) {
					sensitivityLayout.setVisibility(View.VISIBLE);
				}
				motion_sensitivity = getIntent().getIntArrayExtra(
						"motion_sensitivity");
				cloud_enable = getIntent().getIntExtra("enable", 0);
				if (defaultValue > 0) {
					motion_sen_value.setText("" + motion_sensitivity[defaultValue - 1]);
				}
			}
		}

		showView();
		app.myCamera.registerIOTCListener(this);
	}

	/**
	 * Finds every view that the pages use, whichever page is active. showView later decides which
	 * groups become visible.
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.bm_title_text);
		left = (ImageButton) findViewById(R.id.bm_left_bt);
		right = (Button) findViewById(R.id.bm_right_bt);

		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(leftButtonListener);
		
		sensitivityLayout = (LinearLayout) findViewById(R.id.sensitivityLayout);
		rangetv = (TextView) findViewById(R.id.rangetv);
		
		changePassWord = (LinearLayout) findViewById(R.id.bm_change_password);

		temperatureAndHumidityValue = (LinearLayout) findViewById(R.id.tempAndHumi);

		motion_sen_value = (EditText) findViewById(R.id.sensitivity);

		linkage = (LinearLayout) findViewById(R.id.linkage);
		alarm_out = (CheckBox) findViewById(R.id.alarm_out);
		email = (CheckBox) findViewById(R.id.email);
		ftp = (CheckBox) findViewById(R.id.ftp);
		record = (CheckBox) findViewById(R.id.record);
		snapshot = (CheckBox) findViewById(R.id.snap);
		dropbox = (CheckBox) findViewById(R.id.dropbox);
		nameText = (EditText) findViewById(R.id.camera_name);
		interval = (EditText) findViewById(R.id.interval);

		oldPwText = (EditText) findViewById(R.id.edtOldPassword);
		newPwText = (EditText) findViewById(R.id.edtNewPassword);
		// Masks all three password fields. Only the Wi-Fi dialog offers a show-password checkbox.
		oldPwText.setTransformationMethod(new PasswordTransformationMethod());
		newPwText.setTransformationMethod(new PasswordTransformationMethod());

		confirmNewPwText = (EditText) findViewById(R.id.edtConfirmPassword);
		confirmNewPwText
				.setTransformationMethod(new PasswordTransformationMethod());
		minTemperatureText = (EditText) findViewById(R.id.mintemp);
		maxTemperatureText = (EditText) findViewById(R.id.maxtemp);
		minHumidityText = (EditText) findViewById(R.id.minhumidity);
		maxHumidityText = (EditText) findViewById(R.id.maxhumidity);

		minUnit = (TextView) findViewById(R.id.min_danwei);
		maxUnit = (TextView) findViewById(R.id.max_danwei);

		listView = (ScrollListView) findViewById(R.id.bm_list);
		// Each tap records the row in newValue and ticks it. On list pages nothing is sent until
		// back, the left button or Save.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				newValue = position;
				adapter.setTicked(position);

				if (page == 1) {
					showSaveButton();
				} else if (page == 13) {
					showSaveButton();
				} else if (page == 2) {
					showSaveButton();
				} else if (page == 3) {
					showSaveButton();
				} else if (page == 5) {
					showSaveButton();
					// On version above 117, picking a level above 0 shows its sensitivity from the
					// array and a range hint. Row 0 hides the sensitivity row.
					if (app.myCamera.version > 117) {
						if (position > 0) {
							sensitivityLayout.setVisibility(View.VISIBLE);
							motion_sen_value.setText("" + motion_sensitivity[position - 1]);
							// onItemClick already runs on the UI thread, and runOnUiThread runs
							// the label update at once when called from that thread.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Each level has its own range suffix. Example: row 2 shows
									// the tips text followed by "75-105):".
									if (position == 1) {
										rangetv.setText(getString(R.string.video_tips65)
												+ "105-300):");
									} else if (position == 2) {
										rangetv.setText(getString(R.string.video_tips65)
												+ "75-105):");
									} else if (position == 3) {
										rangetv.setText(getString(R.string.video_tips65)
												+ "45-75):");
									} else if (position == 4) {
										rangetv.setText(getString(R.string.video_tips65)
												+ "20-45):");
									} else if (position == 5) {
										rangetv.setText(getString(R.string.video_tips65)
												+ "0-20):");
									}
								}
							});
						} else {
							sensitivityLayout.setVisibility(View.GONE);
						}
					}
				} else if (page == 6) {
					showSaveButton();
				} else if (page == 7) {
					showSaveButton();
				} else if (page == 8) {
					showSaveButton();
				} else if (page == 9) {
					showSaveButton();
				} else if (page == 4) {
					authType = 0;
					defKey = 0;

					final AlertDialog dlg = new AlertDialog.Builder(
							new ContextThemeWrapper(
									BMAdvancedSetChangeActivity.this,
									R.style.HoloAlertDialog)).create();
					dlg.setTitle(getText(R.string.dialog_ManagWiFiNetworks));
					dlg.setIcon(android.R.drawable.ic_menu_more);
					LayoutInflater inflater = dlg.getLayoutInflater();

					View view1 = inflater.inflate(R.layout.manage_device_wifi,
							null);
					dlg.setView(view1);

					TextView spinWiFiSSID = (TextView) view1
							.findViewById(R.id.spinWiFiSSID);
					TextView txtWiFiSignal = (TextView) view1
							.findViewById(R.id.txtWiFiSignal);
					TextView txtWiFiSecurity = (TextView) view1
							.findViewById(R.id.txtWiFiSecurity);
					final EditText edtWiFiPassword = (EditText) view1
							.findViewById(R.id.edtWiFiPassword);
					final RadioGroup keyRadio = (RadioGroup) view1
							.findViewById(R.id.keyRadio);
					final RadioGroup autheticationRadio = (RadioGroup) view1
							.findViewById(R.id.autheticationRadio);
					RadioGroup group1 = (RadioGroup) view1
							.findViewById(R.id.keyFormatRadio);
					RadioGroup group2 = (RadioGroup) view1
							.findViewById(R.id.bitRadio);

					final CheckBox checkBox = (CheckBox) view1
							.findViewById(R.id.chbShowHiddenPassword);
					Button btnOK = (Button) view1.findViewById(R.id.btnOK);
					Button btnCancel = (Button) view1
							.findViewById(R.id.btnCancel);

					// SSID, security label and signal percent all come from the caller's arrays at
					// the tapped position.
					spinWiFiSSID.setText(wifiArray[position]);
					txtWiFiSecurity
							.setText(getWifiSecurity(wifiEnctypes[position]));
					txtWiFiSignal.setText(wifiSignals[position] + "%");
					// Adds 5 dp of left padding to the checkbox. Example: at density 2.0 that is
					// 10 pixels.
					float scale = getResources().getDisplayMetrics().density;
					checkBox.setPadding(checkBox.getPaddingLeft()
							+ (int) (5.0f * scale), checkBox.getPaddingTop(),
							checkBox.getPaddingRight(),
							checkBox.getPaddingBottom());
					// The key and authentication choices are shown only for WEP. For every other
					// security type authType and defKey stay at the 0 set above.
					if (getWifiSecurity(wifiEnctypes[position])
							.equalsIgnoreCase("WEP")) {
						keyRadio.setVisibility(View.VISIBLE);
						autheticationRadio.setVisibility(View.VISIBLE);
					}
					keyRadio
							.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(RadioGroup group,
										int checkedId) {
									switch (checkedId) {
									case R.id.keyFour:
										defKey = 4;
										break;
									case R.id.keyOne:
										defKey = 1;
										break;
									case R.id.keyThree:
										defKey = 3;
										break;
									case R.id.keyTwo:
										defKey = 2;
										break;
									}
								}
							});
					autheticationRadio
							.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(RadioGroup group,
										int checkedId) {
									switch (checkedId) {
									case R.id.openSysterm:
										authType = 0;
										break;
									case R.id.shareSysterm:
										authType = 1;
										break;
									}
								}
							});
					// Unchecked masks the password; checked shows it as plain text through
					// HideReturnsTransformationMethod.
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked == false) {
								edtWiFiPassword
										.setTransformationMethod(PasswordTransformationMethod
												.getInstance());
							} else {
								edtWiFiPassword
										.setTransformationMethod(HideReturnsTransformationMethod
												.getInstance());
							}
						}
					});

					btnOK.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// The password may be empty; it is sent as is.
							wifiPw = edtWiFiPassword.getText().toString();
							if (app.myCamera != null) {
								// getBytes() uses the platform default charset for both the SSID
								// and the password. The last two bytes of the request are sent as
								// 0.
								app.myCamera
										.sendIOCtrl(
												0,
												AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ,
												AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq
														.parseContent(
																wifiArray[position]
																		.getBytes(),
																wifiPw.getBytes(),
																wifiModes[position],
																wifiEnctypes[position],
																authType,
																defKey,
																(byte) 0,
																(byte) 0));
							}

							// Set even when myCamera is null, so a later back or left tap returns
							// RESULT_OK once a row other than the default was picked.
							isResetWifi = true;
							dlg.dismiss();
							showTipsDialog();
						}
					});
					// Cancel only closes the dialog. isResetWifi is unchanged, so no result is
					// returned for a network that was never submitted.
					btnCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dlg.dismiss();
						}
					});
					dlg.show();
				}
			}
		});
	}

	private void showView() {
		// Only pages 0 and 12 use their own form. Every other page fills the shared list with its
		// own option array and marks defaultValue.
		if (page == 0) {
			changePassWord.setVisibility(View.VISIBLE);
			title.setText(R.string.txtModifySecurityCode);
			nameText.setText(app.myCamera.mName);
			showSaveButton();
		}
		// Page 1 also makes the title visible; the other list pages leave its visibility as the
		// layout sets it.
		if (page == 1) {
			adapter = new AdvanceSetAdapter(this,
					getResources().getStringArray(R.array.video_quality), 0);
			listView.setAdapter(adapter);
			title.setText(R.string.txtVideoQuality);
			adapter.setTicked(defaultValue);
			title.setVisibility(View.VISIBLE);
		}
		if (page == 2) {
			adapter = new AdvanceSetAdapter(this,
					getResources().getStringArray(R.array.video_flip), 0);
			listView.setAdapter(adapter);
			title.setText(R.string.txtVideoFlip);
			adapter.setTicked(defaultValue);
		}
		if (page == 3) {
			adapter = new AdvanceSetAdapter(this,
					getResources().getStringArray(R.array.environment_mode), 0);
			listView.setAdapter(adapter);
			title.setText(R.string.txtEnvironment);
			adapter.setTicked(defaultValue);
		}
		// The caller's SSID list becomes the options, so list positions line up with wifiModes,
		// wifiEnctypes and wifiSignals.
		if (page == 4) {
			adapter = new AdvanceSetAdapter(this, wifiArray, 0);
			listView.setAdapter(adapter);
			title.setText(R.string.txtWiFiSetting);
			adapter.setTicked(defaultValue);
		}
		if (page == 5) {

			if (app.myCamera.version >= 86) {
				this.linkage.setVisibility(View.VISIBLE);
				// The motion screen never shows the snapshot box. Snapshot linkage is offered only
				// for pages 8 and 9.
				snapshot.setVisibility(View.GONE);
				if (alarm_out_value == 1) {
					alarm_out.setChecked(true);
				} else if (alarm_out_value == 0) {
					alarm_out.setChecked(false);
				}

				if (ftp_value == 1) {
					ftp.setChecked(true);
				} else if (ftp_value == 0) {
					ftp.setChecked(false);
				}

				if (email_value == 1) {
					email.setChecked(true);
				} else if (email_value == 0) {
					email.setChecked(false);
				}

				// The record box is offered only for models "610" and "620" and is hidden for any
				// other model.
				if (app.myCamera.mModel.equals("610") || app.myCamera.mModel.equals("620")) {
					if (record_value == 1) {
						record.setChecked(true);
					} else if (record_value == 0) {
						record.setChecked(false);
					}
					record.setVisibility(View.VISIBLE);
				} else {
					record.setVisibility(View.GONE);
				}
				
				// Shows the caller's interval, or 30 when the extra was missing.
				interval.setText("" + interval_value);

				if (app.myCamera.version >= 112) {
					if (dropbox_value == 1) {
						dropbox.setChecked(true);
					} else {
						dropbox.setChecked(false);
					}
				}
			}
			// Version above 117 uses the motion_detection array, and older cameras use
			// motion_detections. The two arrays may differ in size.
			if (app.myCamera.version > 117) {
				adapter = new AdvanceSetAdapter(this, getResources()
						.getStringArray(R.array.motion_detection), 0);
			} else {
				adapter = new AdvanceSetAdapter(this, getResources()
						.getStringArray(R.array.motion_detections), 0);
			}
			listView.setAdapter(adapter);
			title.setText(R.string.txtMotionDetectionSetting);
			adapter.setTicked(defaultValue);
		}
		if (page == 6) {
			adapter = new AdvanceSetAdapter(this, getResources()
					.getStringArray(R.array.event_notification), 0);
			listView.setAdapter(adapter);
			title.setText(R.string.txtEventNotification);
			adapter.setTicked(defaultValue);
		}
		if (page == 7) {
			adapter = new AdvanceSetAdapter(this, getResources()
					.getStringArray(R.array.recording_mode), 0);
			listView.setAdapter(adapter);
			title.setText(R.string.textRecordingSetMode);
			adapter.setTicked(defaultValue);
		}
		if (page == 8) {
			if (app.myCamera.version >= 86) {
				this.linkage.setVisibility(View.VISIBLE);
				if (alarm_out_value == 1) {
					alarm_out.setChecked(true);
				} else if (alarm_out_value == 0) {
					alarm_out.setChecked(false);
				}
				if (email_value == 1) {
					email.setChecked(true);
				} else if (email_value == 0) {
					email.setChecked(false);
				}
				if (record_value == 1) {
					record.setChecked(true);
				} else if (record_value == 0) {
					record.setChecked(false);
				}
				if (snapshot_value == 1) {
					snapshot.setChecked(true);
				} else if (snapshot_value == 0) {
					snapshot.setChecked(false);
				}
			}
			// Built inline: row 0 is the close label and row 1 the open label, and the row number
			// is what gets sent.
			adapter = new AdvanceSetAdapter(this, new String[] {
					getString(R.string.txtAtmosphereAlarmClose),
					getString(R.string.txtAtmosphereAlarmOpen) }, 0);
			listView.setAdapter(adapter);
			title.setText(R.string.txtAtmosphereAlarm);
			adapter.setTicked(defaultValue);
		}
		if (page == 9) {
			if (app.myCamera.version >= 86) {
				this.linkage.setVisibility(View.VISIBLE);
				if (alarm_out_value == 1) {
					alarm_out.setChecked(true);
				} else if (alarm_out_value == 0) {
					alarm_out.setChecked(false);
				}
				if (email_value == 1) {
					email.setChecked(true);
				} else if (email_value == 0) {
					email.setChecked(false);
				}
				if (record_value == 1) {
					record.setChecked(true);
				} else if (record_value == 0) {
					record.setChecked(false);
				}
				if (snapshot_value == 1) {
					snapshot.setChecked(true);
				} else if (snapshot_value == 0) {
					snapshot.setChecked(false);
				}
			}
			adapter = new AdvanceSetAdapter(this, getResources()
					.getStringArray(R.array.sound_alarm1), 0);
			listView.setAdapter(adapter);
			title.setText(R.string.txtNoiseSettingRow);
			adapter.setTicked(defaultValue);
		} else if (page == 12) {
			temperatureAndHumidityValue.setVisibility(View.VISIBLE);
			title.setText(R.string.txtTempAndHumidityValue);

			// Utils.readCentigrade picks between two displays: the stored values with a Celsius sign,
			// or the values passed through Utils.cToF with a Fahrenheit sign.
			if (Utils.readCentigrade(BMAdvancedSetChangeActivity.this)) {
				minTemperatureText.setText(min_temp + "");
				maxTemperatureText.setText(max_temp + "");
				minUnit.setText("\u2103");
				maxUnit.setText("\u2103");
			} else {
				minTemperatureText.setText(Utils.cToF(min_temp) + "");
				maxTemperatureText.setText(Utils.cToF(max_temp) + "");
				minUnit.setText("\u2109");
				maxUnit.setText("\u2109");
			}

			minHumidityText.setText(min_humi + "");
			maxHumidityText.setText(max_humi + "");
			showSaveButton();
		} else if (page == 13) {
			title.setText(R.string.txtTimeMark);
			adapter = new AdvanceSetAdapter(this, getResources()
					.getStringArray(R.array.sound_alarm), 0);
			listView.setAdapter(adapter);
			adapter.setTicked(defaultValue);
		}
	}

	/**
	 * Reads the int "atmode" from the private preferences file of the same name, 0 when it is
	 * absent. Page 12's Save uses it to decide whether to convert temperatures.
	 */
	private int getAtMode() {
		return getSharedPreferences("atmode", MODE_PRIVATE).getInt("atmode", 0);
	}

	/**
	 * Applies the current choice in the same way as the left button, but has no clickable guard,
	 * so repeated presses can send repeated requests.
	 */
	@Override
	public void onBackPressed() {
		switch (page) {
		case 0:
			finish();
			break;
		case 12:
			finish();
			break;
		// Page 1 does not set a result here. The 801 reply makes myHandler set it, restart the
		// session and close the screen, while the progress dialog stays up.
		case 1:
			if (newValue == -1 || newValue == defaultValue) {
				finish();
			} else {
				showProgressingDialog();
				// The request uses values one higher than the list row, for both stream fields.
				// Example: row 0 is sent as 1.
				newValue++;
				app.myCamera
						.sendIOCtrl(
								0,
								AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ,
								AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq
										.parseContent(0, (byte) newValue,
												(byte) newValue));
			}
			break;
		// A request is sent only for a real change, but a result is set in every case. When
		// nothing was picked the caller gets position -1.
		case 2:
			if (newValue != -1 && newValue != defaultValue) {
				app.myCamera
						.sendIOCtrl(
								0,
								AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEO_MODE_REQ,
								AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq
										.parseContent(0, (byte) newValue));
			}
			data = new Intent();
			bundle = new Bundle();
			bundle.putInt("position", newValue);
			data.putExtras(bundle);
			BMAdvancedSetChangeActivity.this.setResult(RESULT_OK, data);
			finish();
			break;
		case 3:
			if (newValue != -1 && newValue != defaultValue) {
				app.myCamera
						.sendIOCtrl(
								0,
								864,
								AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentReq
										.parseContent(0, (byte) newValue));
			}
			data = new Intent();
			bundle = new Bundle();
			bundle.putInt("position", newValue);
			data.putExtras(bundle);
			BMAdvancedSetChangeActivity.this.setResult(RESULT_OK, data);
			finish();
			break;
		// A result is returned only after a network was actually submitted; otherwise the screen
		// closes with no result.
		case 4:
			if (newValue != -1 && newValue != defaultValue && isResetWifi) {
				data = new Intent();
				bundle = new Bundle();
				bundle.putInt("position", newValue);
				data.putExtras(bundle);
				BMAdvancedSetChangeActivity.this.setResult(RESULT_OK, data);
			}
			finish();
			break;
		case 5:

			int interval_time = 30;

			if (app.myCamera.version >= 86) {
				// On version 86 or higher the request is sent even when nothing changed, so the
				// linkage boxes are applied too. An unpicked level falls back to defaultValue.
				if (newValue == -1) {
					newValue = defaultValue;
				}

				// Each level is sent as its row times 25, so row 3 sends 75 and row 5 sends 125. A
				// row outside 0 to 5 leaves md at 0.
				int md = 0;
				if (newValue == 0) {
					md = 0;
				} else if (newValue == 1) {
					md = 25;
				} else if (newValue == 2) {
					md = 50;
				} else if (newValue == 3) {
					md = 75;
				} else if (newValue == 4) {
					md = 100;
				} else if (newValue == 5) {
					md = 125;
				}
				int email_enable = 0;
				if (email.isChecked()) {
					email_enable = 1;
				}
				// Sent as 1 on every motion request; no control on this screen changes it.
				int serverpush_enable = 1;
				int malarmout_enable = 0;

				if (alarm_out.isChecked()) {
					malarmout_enable = 1;
				}

				int msdrec_enable = 0;
				if (record.isChecked()) {
					msdrec_enable = 1;
				}

				// An empty interval field keeps 30 seconds; otherwise the typed number is sent and
				// returned.
				if (!TextUtils.isEmpty(interval.getText().toString())) {
					interval_time = Integer.valueOf(interval.getText()
							.toString());
				}

				int dropbox_enable = 0;
				if (dropbox.isChecked()) {
					dropbox_enable = 1;
				}

				app.myCamera
						.sendIOCtrl(
								0,
								804,
								AVIOCTRLDEFs.SMsgAVIoctrlMotionDetectReq.parseContent(
										0, md, email_enable,
										serverpush_enable, malarmout_enable,
										ftp.isChecked() ? 1 : 0, msdrec_enable,
										interval_time, dropbox_enable));
				
				// Writes the edited sensitivity into the slot of the chosen level, then sends the
				// whole array with cloud_enable. Example: level 2 with text 90 stores 90 at index
				// 1.
				if (app.myCamera.version > 117) {
					if (newValue > 0) {
						if (!TextUtils.isEmpty(motion_sen_value.getText().toString())) {
							motion_sensitivity[newValue - 1] = Integer
									.valueOf(motion_sen_value.getText().toString());
						}
					}
					app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
							61854,
							AVIOCTRLDEFs.SMsAVIoctrlSetMotionExtraParReq
									.parseContent(cloud_enable,
											motion_sensitivity));
				}
			} else {
				// Older cameras get only the level, and only when it changed. This table stops at
				// row 4 (100).
				if (newValue != -1 && newValue != defaultValue) {
					int md = 0;
					if (newValue == 0) {
						md = 0;
					} else if (newValue == 1) {
						md = 25;
					} else if (newValue == 2) {
						md = 50;
					} else if (newValue == 3) {
						md = 75;
					} else if (newValue == 4) {
						md = 100;
					}

					app.myCamera
							.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
									804,
									AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq
											.parseContent(0, md));
				}
			}

			// The result carries position and, for version 86 or higher, every linkage flag plus
			// the interval, and from version 112 on dropbox too. Above version 117 it also carries
			// the sensitivity array so the caller can keep it.
			data = new Intent();
			bundle = new Bundle();
			bundle.putInt("position", newValue);
			if (app.myCamera.version >= 86) {
				if (alarm_out.isChecked()) {
					bundle.putInt("alarm_out", 1);
				} else {
					bundle.putInt("alarm_out", 0);
				}

				if (ftp.isChecked()) {
					bundle.putInt("ftp", 1);
				} else {
					bundle.putInt("ftp", 0);
				}

				if (email.isChecked()) {
					bundle.putInt("email", 1);
				} else {
					bundle.putInt("email", 0);
				}

				if (record.isChecked()) {
					bundle.putInt("record", 1);
				} else {
					bundle.putInt("record", 0);
				}
				bundle.putInt("interval", interval_time);

				if (app.myCamera.version >= 112) {
					if (dropbox.isChecked()) {
						bundle.putInt("dropbox", 1);
					} else {
						bundle.putInt("dropbox", 0);
					}
				}
				if (app.myCamera.version > 117) {
					bundle.putIntArray("motion_sensitivity", motion_sensitivity);
				}
			}

			data.putExtras(bundle);
			BMAdvancedSetChangeActivity.this.setResult(RESULT_OK, data);
			finish();
			break;

		// Page 6 sends nothing and returns no result.
		case 6:
			finish();
			break;
		// Row numbers 0 to 3 are sent unchanged as the recording mode.
		case 7:
			if (newValue != -1 && newValue != defaultValue) {
				int rd = 0;
				if (newValue == 0) {
					rd = 0;
				} else if (newValue == 1) {
					rd = 1;
				} else if (newValue == 2) {
					rd = 2;
				} else if (newValue == 3) {
					rd = 3;
				}

				app.myCamera
						.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
								784,
								AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq
										.parseContent(0, rd));
			}
			data = new Intent();
			bundle = new Bundle();
			bundle.putInt("position", newValue);
			data.putExtras(bundle);
			BMAdvancedSetChangeActivity.this.setResult(RESULT_OK, data);
			finish();
			break;
		// On version 86 or higher the chosen row goes out with the linkage flags and a fixed
		// interval of 30, even when nothing changed.
		case 8:
			if (app.myCamera.version >= 86) {
				if (newValue == -1) {
					newValue = defaultValue;
				}

				int out = 0;
				int interval = 30;
				int ema = 0;
				int rec = 0;
				if (alarm_out.isChecked()) {
					out = 1;
				} else {
					out = 0;
				}

				if (email.isChecked()) {
					ema = 1;
				} else {
					ema = 0;
				}

				if (record.isChecked()) {
					rec = 1;
				} else {
					rec = 0;
				}

				int snapshot_enable = 0;
				if (snapshot.isChecked()) {
					snapshot_enable = 1;
				}

				app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
						61451,
						AVIOCTRLDEFs.SMsgAVIoctrlTemperatureAlarmReq
								.parseContent(newValue, out, interval, ema,
										rec, snapshot_enable));
			} else {
				// Older cameras get the row as a 4-byte little-endian int, sent whenever a row was
				// picked, even the default one.
				if (newValue != -1) {
					app.myCamera
							.sendIOCtrl(
									0,
									61451,
									Packet.intToByteArray_Little(newValue));
				}
			}
			// Snapshot is returned under "snap", next to "alarm_out", "email" and "record".
			data = new Intent();
			bundle = new Bundle();
			bundle.putInt("position", newValue);
			if (app.myCamera.version >= 86) {
				if (alarm_out.isChecked()) {
					bundle.putInt("alarm_out", 1);
				} else {
					bundle.putInt("alarm_out", 0);
				}

				if (snapshot.isChecked()) {
					bundle.putInt("snap", 1);
				} else {
					bundle.putInt("snap", 0);
				}

				if (email.isChecked()) {
					bundle.putInt("email", 1);
				} else {
					bundle.putInt("email", 0);
				}

				if (record.isChecked()) {
					bundle.putInt("record", 1);
				} else {
					bundle.putInt("record", 0);
				}
			}

			data.putExtras(bundle);
			BMAdvancedSetChangeActivity.this.setResult(RESULT_OK, data);
			finish();

			break;
		case 9:
			if (app.myCamera.version < 86) {
				if (newValue != -1 && newValue != defaultValue) {
					int et = 0;
					int sen = 0;
					// Rows 1 to 3 send threshold 125 with sensitivity 8, 5 and 2. Row 0, or any
					// other row, sends 0 and 0.
					switch (newValue) {
					case 1:
						et = 125;
						sen = 8;
						break;
					case 2:
						et = 125;
						sen = 5;
						break;
					case 3:
						et = 125;
						sen = 2;
						break;
					}

					app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
							61455,
							AVIOCTRLDEFs.SMsgAVIoctrlSetAudiDetectReq
									.parseContent(et, sen));
				}
			} else {
				if (newValue == -1) {
					newValue = defaultValue;
				}

				int et = 0;
				int sen = 0;
				switch (newValue) {
				case 1:
					et = 125;
					sen = 8;
					break;
				case 2:
					et = 125;
					sen = 5;
					break;
				case 3:
					et = 125;
					sen = 2;
					break;
				}
				// The noise request for version 86 or higher uses a fixed interval of 30 and takes
				// the other flags from the checkboxes.
				int audio_alarmout_enable = 0;
				audio_alarmout_enable = alarm_out.isChecked() ? 1 : 0;
				int audio_detect_interval = 30;
				int audio_mail_enable = 0;
				audio_mail_enable = email.isChecked() ? 1 : 0;
				int audio_record_enable = 0;
				audio_record_enable = record.isChecked() ? 1 : 0;
				int snapshot_enable = 0;
				snapshot_enable = snapshot.isChecked() ? 1 : 0;

				app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
						61455,
						AVIOCTRLDEFs.SMsgAVIoctrlAudioDetectReq.parseContent(
								et, sen, audio_alarmout_enable,
								audio_detect_interval, audio_mail_enable,
								audio_record_enable, snapshot_enable));
			}

			data = new Intent();
			bundle = new Bundle();
			bundle.putInt("position", newValue);
			if (app.myCamera.version >= 86) {
				if (alarm_out.isChecked()) {
					bundle.putInt("alarm_out", 1);
				} else {
					bundle.putInt("alarm_out", 0);
				}

				if (snapshot.isChecked()) {
					bundle.putInt("snap", 1);
				} else {
					bundle.putInt("snap", 0);
				}

				if (email.isChecked()) {
					bundle.putInt("email", 1);
				} else {
					bundle.putInt("email", 0);
				}

				if (record.isChecked()) {
					bundle.putInt("record", 1);
				} else {
					bundle.putInt("record", 0);
				}
			}
			data.putExtras(bundle);
			BMAdvancedSetChangeActivity.this.setResult(RESULT_OK, data);

			finish();
			break;

		// Row 1 is sent as 11 and every other row as 0.
		case 13:
			if (newValue != -1 && newValue != defaultValue) {
				int result = 0;
				if (newValue == 1) {
					result = 11;
				} else {
					result = 0;
				}
				app.myCamera
						.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61544,
								AVIOCTRLDEFs.SMsgAVIoctrlSetTimeMarkReq
										.parseContent(result));
			}
			data = new Intent();
			bundle = new Bundle();
			bundle.putInt("position", newValue);
			data.putExtras(bundle);
			BMAdvancedSetChangeActivity.this.setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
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
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {

		// The first four bytes of the reply become arg1, which myHandler case 0 tests against 0.
		if (avIOCtrlMsgType == 819) {
			myHandler.obtainMessage(0, BabyMonitorApp.bytesToInt(data, 0), 0).sendToTarget();
		}
		// Type 801 is the reply that ends a video-quality change (page 1). It triggers the result
		// and reconnect in myHandler.
		if (avIOCtrlMsgType == 801) {
			myHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Reached only through the Save button, which showSaveButton wires up for pages 0 and 12.
	 */
	@SuppressWarnings("deprecation")
	private View.OnClickListener saveListener = new View.OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// Save is shown only for pages 0 and 12, so in practice only those cases run from this
			// listener.
			switch (page) {
			case 0:
				String oldPwd = oldPwText.getText().toString();
				String newPwd = newPwText.getText().toString();
				confirmPwd = confirmNewPwText.getText().toString();

				// Checks run in order (empty fields, old password, confirmation) and the first
				// failure shows its toast and sends nothing.
				if (oldPwd.length() == 0 || newPwd.length() == 0
						|| confirmPwd.length() == 0) {
					Toast.makeText(
							BMAdvancedSetChangeActivity.this,
							getText(R.string.tips_all_field_can_not_empty)
									.toString(), Toast.LENGTH_SHORT).show();
				} else if (!oldPwd.equalsIgnoreCase(app.myCamera.mPwd)) {
					Toast toast = Toast.makeText(
							BMAdvancedSetChangeActivity.this,
							getText(R.string.tips_old_password_is_wrong)
									.toString(), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else if (!newPwd.equalsIgnoreCase(confirmPwd)) {
					Toast.makeText(
							BMAdvancedSetChangeActivity.this,
							getText(R.string.tips_new_passwords_do_not_match)
									.toString(), Toast.LENGTH_SHORT).show();
				} else {
					// The progress dialog stays up until the reply of type 819 reaches myHandler
					// case 0, which hides it and then saves the password or shows an error.
					showProgressingDialog();
					app.myCamera
							.sendIOCtrl(
									0,
									818,
									AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq
											.parseContent(oldPwd, newPwd));
				}

				break;
			case 1:
				if (newValue != -1 && newValue != defaultValue) {
					showProgressingDialog();
					newValue = newValue + 1;
					app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ,
							AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq
									.parseContent(0, (byte) newValue,
											(byte) newValue));
				} else {
					finish();
				}

				break;
			case 2:
				if (newValue != -1 && newValue != defaultValue) {
					app.myCamera
							.sendIOCtrl(
									0,
									AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEO_MODE_REQ,
									AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq
											.parseContent(0, (byte) newValue));
				}

				data = new Intent();
				bundle = new Bundle();
				bundle.putInt("position", newValue);
				data.putExtras(bundle);
				BMAdvancedSetChangeActivity.this.setResult(RESULT_OK, data);
				finish();
				break;

			case 3:
				if (newValue != -1 && newValue != defaultValue) {
					app.myCamera
							.sendIOCtrl(
									0,
									864,
									AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentReq
											.parseContent(0, (byte) newValue));
				}
				data = new Intent();
				bundle = new Bundle();
				bundle.putInt("position", newValue);
				data.putExtras(bundle);
				BMAdvancedSetChangeActivity.this.setResult(RESULT_OK, data);
				finish();
				break;
			case 4:
				if (newValue != -1 && newValue != defaultValue && isResetWifi) {
					data = new Intent();
					bundle = new Bundle();
					bundle.putInt("position", newValue);
					data.putExtras(bundle);
					BMAdvancedSetChangeActivity.this.setResult(RESULT_OK, data);
				}
				finish();
				break;
			case 5:
				int interval_time = 30;

				if (app.myCamera.version >= 86) {
					if (newValue == -1) {
						newValue = defaultValue;
					}
					int md = 0;
					if (newValue == 0) {
						md = 0;
					} else if (newValue == 1) {
						md = 25;
					} else if (newValue == 2) {
						md = 50;
					} else if (newValue == 3) {
						md = 75;
					} else if (newValue == 4) {
						md = 100;
					} else if (newValue == 5) {
						md = 125;
					}
					int email_enable = 0;
					if (email.isChecked()) {
						email_enable = 1;
					}
					int serverpush_enable = 1;
					int malarmout_enable = 0;

					if (alarm_out.isChecked()) {
						malarmout_enable = 1;
					}

					int msdrec_enable = 0;
					if (record.isChecked()) {
						msdrec_enable = 1;
					}

					if (!TextUtils.isEmpty(interval.getText().toString())) {
						interval_time = Integer.valueOf(interval.getText()
								.toString());
					}

					int dropbox_enable = 0;
					if (dropbox.isChecked()) {
						dropbox_enable = 1;
					}

					app.myCamera
							.sendIOCtrl(
									0,
									804,
									AVIOCTRLDEFs.SMsgAVIoctrlMotionDetectReq.parseContent(
											0, md, email_enable,
											serverpush_enable,
											malarmout_enable, ftp.isChecked() ? 1 : 0,
											msdrec_enable, interval_time, dropbox_enable));
					
					if (app.myCamera.version > 117) {
						if (defaultValue > 0) {
							if (!TextUtils.isEmpty(motion_sen_value.getText().toString())) {
								motion_sensitivity[defaultValue - 1] = Integer
										.valueOf(motion_sen_value.getText().toString());
							}
						}

						app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
								61854,
								AVIOCTRLDEFs.SMsAVIoctrlSetMotionExtraParReq
										.parseContent(cloud_enable,
												motion_sensitivity));
					}
				} else {
					if (newValue != -1 && newValue != defaultValue) {
						int md = 0;
						if (newValue == 0) {
							md = 0;
						} else if (newValue == 1) {
							md = 25;
						} else if (newValue == 2) {
							md = 50;
						} else if (newValue == 3) {
							md = 75;
						} else if (newValue == 4) {
							md = 100;
						} else if (newValue == 5) {
							md = 125;
						}

						app.myCamera
								.sendIOCtrl(
										0,
										804,
										AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq
												.parseContent(0, md));
					}
				}

				data = new Intent();
				bundle = new Bundle();
				bundle.putInt("position", newValue);
				if (app.myCamera.version >= 86) {
					if (alarm_out.isChecked()) {
						bundle.putInt("alarm_out", 1);
					} else {
						bundle.putInt("alarm_out", 0);
					}

					if (ftp.isChecked()) {
						bundle.putInt("ftp", 1);
					} else {
						bundle.putInt("ftp", 0);
					}

					if (email.isChecked()) {
						bundle.putInt("email", 1);
					} else {
						bundle.putInt("email", 0);
					}

					if (record.isChecked()) {
						bundle.putInt("record", 1);
					} else {
						bundle.putInt("record", 0);
					}

					bundle.putInt("interval", interval_time);
					if (app.myCamera.version >= 112) {
						if (dropbox.isChecked()) {
							bundle.putInt("dropbox", 1);
						} else {
							bundle.putInt("dropbox", 0);
						}
					}
					if (app.myCamera.version > 117) {
						bundle.putIntArray("motion_sensitivity", motion_sensitivity);
					}
				}

				data.putExtras(bundle);
				BMAdvancedSetChangeActivity.this.setResult(RESULT_OK, data);
				finish();
				break;

			case 6:

				break;

			case 7:
				if (newValue != -1 && newValue != defaultValue) {
					int rd = 0;
					if (newValue == 0) {
						rd = 0;
					} else if (newValue == 1) {
						rd = 1;
					} else if (newValue == 2) {
						rd = 2;
					} else if (newValue == 3) {
						rd = 3;
					}

					app.myCamera
							.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
									784,
									AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq
											.parseContent(0, rd));

				}
				data = new Intent();
				bundle = new Bundle();
				bundle.putInt("position", newValue);
				data.putExtras(bundle);
				BMAdvancedSetChangeActivity.this.setResult(RESULT_OK, data);
				finish();
				break;
			case 8:
				if (newValue != -1 && newValue != defaultValue) {
					app.myCamera
							.sendIOCtrl(
									0,
									61451,
									Packet.intToByteArray_Little(newValue));
				}

				data = new Intent();
				bundle = new Bundle();
				bundle.putInt("position", newValue);
				data.putExtras(bundle);
				BMAdvancedSetChangeActivity.this.setResult(RESULT_OK, data);
				finish();

				break;
			case 9:
				if (newValue != -1 && newValue != defaultValue) {
					int et = 0;
					int sen = 0;
					switch (newValue) {
					case 1:
						et = 125;
						sen = 8;
						break;
					case 2:
						et = 125;
						sen = 5;
						break;
					case 3:
						et = 125;
						sen = 2;
						break;
					}

					app.myCamera.sendIOCtrl(
							0,
							61455,
							AVIOCTRLDEFs.SMsgAVIoctrlSetAudiDetectReq
									.parseContent(et, sen));
				}

				data = new Intent();
				bundle = new Bundle();
				bundle.putInt("position", newValue);
				data.putExtras(bundle);
				BMAdvancedSetChangeActivity.this.setResult(RESULT_OK, data);
				finish();
				break;
			// Each branch below reads the fields again with Integer.parseInt; the checks run
			// before any request is built.
			case 12:
				minTemperature = minTemperatureText.getText().toString();
				maxTemperature = maxTemperatureText.getText().toString();
				minHumidity = minHumidityText.getText().toString();
				maxHumidity = maxHumidityText.getText().toString();

				// Checks in order: any empty field, minimum humidity below 0, maximum humidity
				// above 100, minimum humidity above maximum, then maximum temperature below
				// minimum. Example: humidity 30 to 20 stops at the video_tips72 toast.
				if (TextUtils.isEmpty(minTemperature)
						|| TextUtils.isEmpty(maxTemperature)
						|| TextUtils.isEmpty(minHumidity)
						|| TextUtils.isEmpty(maxHumidity)) {
					Toast.makeText(BMAdvancedSetChangeActivity.this,
							getText(R.string.tips_scope_not_empty).toString(),
							Toast.LENGTH_SHORT).show();
				} else if (Integer.parseInt(minHumidity) < 0) {
					Toast.makeText(BMAdvancedSetChangeActivity.this,
							R.string.video_tips70, Toast.LENGTH_SHORT).show();
				} else if (Integer.parseInt(maxHumidity) > 100) {
					Toast.makeText(BMAdvancedSetChangeActivity.this,
							R.string.video_tips71, Toast.LENGTH_SHORT).show();
				} else if (Integer.parseInt(minHumidity) > Integer
						.parseInt(maxHumidity)) {
					Toast.makeText(BMAdvancedSetChangeActivity.this,
							R.string.video_tips72, Toast.LENGTH_SHORT).show();
				} else if (Integer.parseInt(maxTemperature) < Integer
						.parseInt(minTemperature)) {
					Toast.makeText(BMAdvancedSetChangeActivity.this,
							R.string.video_tips73, Toast.LENGTH_SHORT).show();
				} else {
					// With atmode 0 the temperatures are converted only when the screen shows
					// Fahrenheit. Example: entered 68 is sent as Utils.fToC(68).
					if (getAtMode() == 0) {
						// the input is shown in Fahrenheit unless the Celsius setting is on
						if (!Utils.readCentigrade(BMAdvancedSetChangeActivity.this)) {
							app.myCamera
									.sendIOCtrl(
											0,
											61497,
											AVIOCTRLDEFs.SMsgAVIoctrlTemperatureValueSetReq
													.parseContent(
															Utils.fToC(Integer.parseInt(minTemperature)),
															Utils.fToC(Integer.parseInt(maxTemperature)),
															Integer.parseInt(minHumidity),
															Integer.parseInt(maxHumidity)));
						} else {
							app.myCamera
									.sendIOCtrl(
											0,
											61497,
											AVIOCTRLDEFs.SMsgAVIoctrlTemperatureValueSetReq
													.parseContent(
															Integer.parseInt(minTemperature),
															Integer.parseInt(maxTemperature),
															Integer.parseInt(minHumidity),
															Integer.parseInt(maxHumidity)));
						}
					} else if (getAtMode() == 1) {
						// With atmode 1 the typed temperatures are sent without conversion,
						// whatever unit the screen shows. Any other atmode sends nothing, yet the
						// screen still closes.
						app.myCamera
								.sendIOCtrl(
										0,
										61497,
										AVIOCTRLDEFs.SMsgAVIoctrlTemperatureValueSetReq
												.parseContent(
														Integer.parseInt(minTemperature),
														Integer.parseInt(maxTemperature),
														Integer.parseInt(minHumidity),
														Integer.parseInt(maxHumidity)));
					}
					// The screen closes without waiting for a reply, and no result is set for page
					// 12.
					finish();
				}
				break;
			case 13:
				if (newValue != -1 && newValue != defaultValue) {
					int result = 0;
					if (newValue == 1) {
						result = 11;
					} else {
						result = 0;
					}
					app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
							61544,
							AVIOCTRLDEFs.SMsgAVIoctrlSetTimeMarkReq
									.parseContent(result));
				}
				data = new Intent();
				bundle = new Bundle();
				bundle.putInt("position", newValue);
				data.putExtras(bundle);
				BMAdvancedSetChangeActivity.this.setResult(RESULT_OK, data);
				finish();
				break;
			}
		}
	};

	/**
	 * Runs the same per-page apply steps as onBackPressed. Only the clickable guard differs.
	 */
	private View.OnClickListener leftButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The first tap sets this to false, and nothing in this class sets it back. The left
			// button therefore acts only once per screen. A second tap cannot resend a request
			// while a page-1 change is waiting for its reply.
			if (clickable) {
				clickable = false;
				switch (page) {
				case 0:
					finish();
					break;
				case 12:
					finish();
					break;
				// As with back, page 1 waits for the 801 reply to set the result and close the
				// screen.
				case 1:
					if (newValue == -1 || newValue == defaultValue) {
						finish();
					} else {
						showProgressingDialog();
						newValue++;
						app.myCamera
								.sendIOCtrl(
										0,
										AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ,
										AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq
												.parseContent(0,
														(byte) newValue,
														(byte) newValue));
					}
					break;
				case 2:
					if (newValue != -1 && newValue != defaultValue) {
						app.myCamera
								.sendIOCtrl(
										0,
										AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEO_MODE_REQ,
										AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq
												.parseContent(0,
														(byte) newValue));
					}
					data = new Intent();
					bundle = new Bundle();
					bundle.putInt("position", newValue);
					data.putExtras(bundle);
					BMAdvancedSetChangeActivity.this.setResult(RESULT_OK, data);
					finish();
					break;

				case 3:
					if (newValue != -1 && newValue != defaultValue) {
						app.myCamera
								.sendIOCtrl(
										0,
										864,
										AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentReq
												.parseContent(0,
														(byte) newValue));
					}
					data = new Intent();
					bundle = new Bundle();
					bundle.putInt("position", newValue);
					data.putExtras(bundle);
					BMAdvancedSetChangeActivity.this.setResult(RESULT_OK, data);
					finish();
					break;
				case 4:
					if (newValue != -1 && newValue != defaultValue
							&& isResetWifi) {
						data = new Intent();
						bundle = new Bundle();
						bundle.putInt("position", newValue);
						data.putExtras(bundle);
						BMAdvancedSetChangeActivity.this
								.setResult(RESULT_OK, data);
					}
					finish();

					break;
				// Same as back for page 5: on version 86 or higher the request is sent even
				// without a change, and an unpicked level uses defaultValue.
				case 5:
					int interval_time = 30;

					if (app.myCamera.version >= 86) {
						if (newValue == -1) {
							newValue = defaultValue;
						}

						int md = 0;
						if (newValue == 0) {
							md = 0;
						} else if (newValue == 1) {
							md = 25;
						} else if (newValue == 2) {
							md = 50;
						} else if (newValue == 3) {
							md = 75;
						} else if (newValue == 4) {
							md = 100;
						} else if (newValue == 5) {
							md = 125;
						}

						int email_enable = 0;
						if (email.isChecked()) {
							email_enable = 1;
						}
						int serverpush_enable = 1;
						int malarmout_enable = 0;

						if (alarm_out.isChecked()) {
							malarmout_enable = 1;
						}

						int msdrec_enable = 0;
						if (record.isChecked()) {
							msdrec_enable = 1;
						}

						if (!TextUtils.isEmpty(interval.getText().toString())) {
							interval_time = Integer.valueOf(interval.getText()
									.toString());
						}

						int dropbox_enable = 0;
						if (dropbox.isChecked()) {
							dropbox_enable = 1;
						}

						app.myCamera
								.sendIOCtrl(
										0,
										804,
										AVIOCTRLDEFs.SMsgAVIoctrlMotionDetectReq.parseContent(
												0, md, email_enable,
												serverpush_enable,
												malarmout_enable, ftp.isChecked() ? 1 : 0,
												msdrec_enable, interval_time,
												dropbox_enable));
						
						if (app.myCamera.version > 117) {
							if (newValue > 0) {
								if (!TextUtils.isEmpty(motion_sen_value.getText().toString())) {
									motion_sensitivity[newValue - 1] = Integer
											.valueOf(motion_sen_value.getText().toString());
								}
							}

							app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
									61854,
									AVIOCTRLDEFs.SMsAVIoctrlSetMotionExtraParReq
											.parseContent(cloud_enable,
													motion_sensitivity));
						}
					} else {
						if (newValue != -1 && newValue != defaultValue) {
							int md = 0;
							if (newValue == 0) {
								md = 0;
							} else if (newValue == 1) {
								md = 25;
							} else if (newValue == 2) {
								md = 50;
							} else if (newValue == 3) {
								md = 75;
							} else if (newValue == 4) {
								md = 100;
							}

							app.myCamera
									.sendIOCtrl(
											0,
											804,
											AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq
													.parseContent(0, md));
						}
					}

					data = new Intent();
					bundle = new Bundle();
					bundle.putInt("position", newValue);
					if (app.myCamera.version >= 86) {
						if (alarm_out.isChecked()) {
							bundle.putInt("alarm_out", 1);
						} else {
							bundle.putInt("alarm_out", 0);
						}

						if (ftp.isChecked()) {
							bundle.putInt("ftp", 1);
						} else {
							bundle.putInt("ftp", 0);
						}

						if (email.isChecked()) {
							bundle.putInt("email", 1);
						} else {
							bundle.putInt("email", 0);
						}

						if (record.isChecked()) {
							bundle.putInt("record", 1);
						} else {
							bundle.putInt("record", 0);
						}

						bundle.putInt("interval", interval_time);
						if (app.myCamera.version >= 112) {
							if (dropbox.isChecked()) {
								bundle.putInt("dropbox", 1);
							} else {
								bundle.putInt("dropbox", 0);
							}
						}
						if (app.myCamera.version > 117) {
							bundle.putIntArray("motion_sensitivity", motion_sensitivity);
						}
					}
					data.putExtras(bundle);
					BMAdvancedSetChangeActivity.this.setResult(RESULT_OK, data);
					finish();
					break;
				case 6:
					finish();
					break;
				case 7:
					if (newValue != -1 && newValue != defaultValue) {
						int rd = 0;
						if (newValue == 0) {
							rd = 0;
						} else if (newValue == 1) {
							rd = 1;
						} else if (newValue == 2) {
							rd = 2;
						} else if (newValue == 3) {
							rd = 3;
						}
						app.myCamera
								.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
										784,
										AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq
												.parseContent(0, rd));
					}
					data = new Intent();
					bundle = new Bundle();
					bundle.putInt("position", newValue);
					data.putExtras(bundle);
					BMAdvancedSetChangeActivity.this.setResult(RESULT_OK, data);
					finish();
					break;
				// Same as back for page 8: on version 86 or higher the row goes out with linkage
				// flags and interval 30; older cameras get a 4-byte little-endian int.
				case 8:
					if (app.myCamera.version >= 86) {
						if (newValue == -1) {
							newValue = defaultValue;
						}

						int out = 0;
						int interval = 30;
						int ema = 0;
						int rec = 0;
						if (alarm_out.isChecked()) {
							out = 1;
						} else {
							out = 0;
						}

						if (email.isChecked()) {
							ema = 1;
						} else {
							ema = 0;
						}

						if (record.isChecked()) {
							rec = 1;
						} else {
							rec = 0;
						}

						int snapshot_enable = 0;
						if (snapshot.isChecked()) {
							snapshot_enable = 1;
						}

						app.myCamera
								.sendIOCtrl(
										0,
										61451,
										AVIOCTRLDEFs.SMsgAVIoctrlTemperatureAlarmReq
												.parseContent(newValue, out,
														interval, ema, rec,
														snapshot_enable));
					} else {
						if (newValue != -1) {
							app.myCamera
									.sendIOCtrl(
											0,
											61451,
											Packet.intToByteArray_Little(newValue));
						}
					}

					data = new Intent();
					bundle = new Bundle();
					bundle.putInt("position", newValue);
					if (app.myCamera.version >= 86) {
						if (alarm_out.isChecked()) {
							bundle.putInt("alarm_out", 1);
						} else {
							bundle.putInt("alarm_out", 0);
						}

						if (snapshot.isChecked()) {
							bundle.putInt("snap", 1);
						} else {
							bundle.putInt("snap", 0);
						}

						if (email.isChecked()) {
							bundle.putInt("email", 1);
						} else {
							bundle.putInt("email", 0);
						}

						if (record.isChecked()) {
							bundle.putInt("record", 1);
						} else {
							bundle.putInt("record", 0);
						}
					}
					data.putExtras(bundle);
					BMAdvancedSetChangeActivity.this.setResult(RESULT_OK, data);
					finish();
					break;
				// Same rule as back for page 9: older cameras send only a changed level, newer
				// ones send the level with every linkage flag.
				case 9:
					if (app.myCamera.version < 86) {
						if (newValue != -1 && newValue != defaultValue) {
							int et = 0;
							int sen = 0;
							switch (newValue) {
							case 1:
								et = 125;
								sen = 8;
								break;
							case 2:
								et = 125;
								sen = 5;
								break;
							case 3:
								et = 125;
								sen = 2;
								break;
							}

							app.myCamera
									.sendIOCtrl(
											0,
											61455,
											AVIOCTRLDEFs.SMsgAVIoctrlSetAudiDetectReq
													.parseContent(et, sen));
						}
					} else {
						if (newValue == -1) {
							newValue = defaultValue;
						}

						int et = 0;
						int sen = 0;
						switch (newValue) {
						case 1:
							et = 125;
							sen = 8;
							break;
						case 2:
							et = 125;
							sen = 5;
							break;
						case 3:
							et = 125;
							sen = 2;
							break;
						}
						int audio_alarmout_enable = 0;
						audio_alarmout_enable = alarm_out.isChecked() ? 1 : 0;
						int audio_detect_interval = 30;
						int audio_mail_enable = 0;
						audio_mail_enable = email.isChecked() ? 1 : 0;
						int audio_record_enable = 0;
						audio_record_enable = record.isChecked() ? 1 : 0;
						int snapshot_enable = 0;
						snapshot_enable = snapshot.isChecked() ? 1 : 0;

						app.myCamera
								.sendIOCtrl(
										0,
										61455,
										AVIOCTRLDEFs.SMsgAVIoctrlAudioDetectReq
												.parseContent(et, sen,
														audio_alarmout_enable,
														audio_detect_interval,
														audio_mail_enable,
														audio_record_enable,
														snapshot_enable));
					}

					data = new Intent();
					bundle = new Bundle();
					bundle.putInt("position", newValue);
					if (app.myCamera.version >= 86) {
						if (alarm_out.isChecked()) {
							bundle.putInt("alarm_out", 1);
						} else {
							bundle.putInt("alarm_out", 0);
						}

						if (snapshot.isChecked()) {
							bundle.putInt("snap", 1);
						} else {
							bundle.putInt("snap", 0);
						}

						if (email.isChecked()) {
							bundle.putInt("email", 1);
						} else {
							bundle.putInt("email", 0);
						}

						if (record.isChecked()) {
							bundle.putInt("record", 1);
						} else {
							bundle.putInt("record", 0);
						}
					}
					data.putExtras(bundle);
					BMAdvancedSetChangeActivity.this.setResult(RESULT_OK, data);
					finish();
					break;
				case 13:
					if (newValue != -1 && newValue != defaultValue) {
						int result = 0;
						if (newValue == 1) {
							result = 11;
						} else {
							result = 0;
						}
						app.myCamera
								.sendIOCtrl(
										0,
										61544,
										AVIOCTRLDEFs.SMsgAVIoctrlSetTimeMarkReq
												.parseContent(result));
					}
					data = new Intent();
					bundle = new Bundle();
					bundle.putInt("position", newValue);
					data.putExtras(bundle);
					BMAdvancedSetChangeActivity.this.setResult(RESULT_OK, data);
					finish();
					break;
				}
			}
		}
	};

	/**
	 * Turns the camera's enctype code into a label: 0 Invalid, 1 None, 2 WEP, 3 WPA TKIP, 4 WPA
	 * AES, 5 WPA2 TKIP, 6 WPA2 AES, and Unknown for any other value, including negative bytes.
	 * Only the "WEP" label changes which controls are shown.
	 */
	private String getWifiSecurity(int enctype) {
		String security = "";

		if (enctype == 0) {
			security = "Invalid";
		} else if (enctype == 1) {
			security = "None";
		} else if (enctype == 2) {
			security = "WEP";
		} else if (enctype == 6) {
			security = "WPA2 AES";
		} else if (enctype == 5) {
			security = "WPA2 TKIP";
		} else if (enctype == 4) {
			security = "WPA AES";
		} else if (enctype == 3) {
			security = "WPA TKIP";
		} else {
			security = "Unknown";
		}

		return security;
	}

	private void showSaveButton() {
		// Only the password and temperature/humidity screens get a Save button. List screens apply
		// their choice through back or the left button, so calling this for other pages changes
		// nothing.
		if (page == 0 || page == 12) {
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);
			right.setText(R.string.save);

			right.setOnClickListener(saveListener);
		}
	}

	/**
	 * Each call builds and shows a new dialog and overwrites the field, so hideProgressingDialog
	 * can reach only the latest one.
	 */
	private void showProgressingDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.bm_set_dialog,
				null);
		dialog = new Dialog(this, R.style.selectorDialog);
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Safe to call when no dialog was ever shown or it is already gone; it does nothing then.
	 */
	private void hideProgressingDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops camera callbacks into this finished screen.
		app.myCamera.unregisterIOTCListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The home-key and screen-off receivers are registered only while the screen is in the
		// foreground, and isActivityRunning lets showTipsDialog run.
		HomeWatcherReceive.registerHomeKeyReceiver(this);
		BatteryWatcherReceive.registerScreenOffReceiver(this);
		isActivityRunning = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared before the receivers are removed, so a tips dialog is not shown while the screen
		// is paused.
		isActivityRunning = false;
		HomeWatcherReceive.unregisterHomeKeyReceiver(this);
		BatteryWatcherReceive.unregisterScreenOffReceiver(this);
	}
}
