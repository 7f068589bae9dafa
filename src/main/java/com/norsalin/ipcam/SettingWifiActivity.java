/*
 * Moves the connected camera onto another Wi-Fi network. onCreate registers this activity as a
 * listener on the app's shared camera and asks the camera for its list of access points. Each
 * reply arrives in receiveIOCtrlData, which passes it to myHandler so parsing and UI work run on
 * the main thread. The list reply fills m_wifiList and the parallel ssid array and ticks the
 * camera's current network. Picking another network opens a dialog that sends the SSID, password
 * and security settings; the set reply, or picking the current network, leads to a tips dialog and
 * a countdown that closes the screen.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalin.ipcam.adpater.AdvanceSetAdapter;
import com.norsalin.ipcam.mycamera.MyCamera;
import com.norsalin.ipcam.utils.Utils;
import com.norsalin.ipcam.utils.WifiAdmin;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.List;

public class SettingWifiActivity extends Activity implements
		IRegisterIOTCListener {

	private AdvanceSetAdapter adapter;
	private TextView waitTv;
	private TextView title;
	private ListView wifilist;
	private ImageButton back;
	/**
	 * Static, so the parsed access points are shared by every instance of this activity and
	 * outlive it. The list is cleared and refilled on each list reply, and its indexes match ssid
	 * and the list rows.
	 */
	private static List<AVIOCTRLDEFs.SWifiAp> m_wifiList = new ArrayList<AVIOCTRLDEFs.SWifiAp>();
	private BabyMonitorApp app;
	/**
	 * WEP authentication type and default key chosen in the network dialog. Both are reset to 0
	 * each time a dialog opens and are sent in the set request as they stand.
	 */
	byte authType = 0;
	byte defKey = 0;
	private String[] ssid;
	private String wifiPw;
	/**
	 * Index of the entry the camera reported with status 1, or -1 until one is seen. A later reply
	 * with no such entry leaves the previous value.
	 */
	private int currentWifi = -1;
	private TextView timeTV;
	private AlertDialog countdownDialog;
	private AlertDialog.Builder builder = null;
	private boolean isActivityRunning = true;
	/**
	 * Seconds left on the countdown. It is never reset, so it runs down only once per activity
	 * instance.
	 */
	private int time = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_setting);
		waitTv = (TextView) findViewById(R.id.wait);
		wifilist = (ListView) findViewById(R.id.wifilist);
		app = (BabyMonitorApp) getApplication();
		app.myCamera.registerIOTCListener(this);
		app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
				AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());

		wifilist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Tapping the network the camera already uses sends no request and goes straight
				// to the tips dialog.
				if (currentWifi == position) {
					myHandler.sendEmptyMessage(1111);
				} else {

					authType = 0;
					defKey = 0;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							new ContextThemeWrapper(SettingWifiActivity.this,
									R.style.HoloAlertDialog));
					final AlertDialog dlg = builder.create();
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
					RadioGroup keyRadio = (RadioGroup) view1
							.findViewById(R.id.keyRadio);
					RadioGroup autheticationRadio = (RadioGroup) view1
							.findViewById(R.id.autheticationRadio);
					RadioGroup group1 = (RadioGroup) view1
							.findViewById(R.id.keyFormatRadio);
					RadioGroup group2 = (RadioGroup) view1
							.findViewById(R.id.bitRadio);
					CheckBox checkBox = (CheckBox) view1
							.findViewById(R.id.chbShowHiddenPassword);

					Button btnOK = (Button) view1.findViewById(R.id.btnOK);
					Button btnCancel = (Button) view1
							.findViewById(R.id.btnCancel);
					// Both the name and the scan details are looked up by row position, which
					// relies on ssid and m_wifiList still matching the rows shown.
					spinWiFiSSID.setText(ssid[position]);
					txtWiFiSecurity.setText(getWifiSecurity(m_wifiList.get(
							position).enctype));

					txtWiFiSignal.setText(m_wifiList.get(position).signal + "%");

					// Adds 5 dp of left padding converted to pixels; at density 2.0 that is
					// (int)(5.0 * 2.0) = 10 extra pixels.
					final float scale = getResources().getDisplayMetrics().density;
					checkBox.setPadding(checkBox.getPaddingLeft()
									+ (int) (5.0f * scale),
							checkBox.getPaddingTop(),
							checkBox.getPaddingRight(),
							checkBox.getPaddingBottom());

					// The key index and authentication choices are shown only for WEP networks;
					// for other networks authType and defKey stay 0.
					if (getWifiSecurity(m_wifiList.get(position).enctype)
							.equalsIgnoreCase("WEP")) {
						keyRadio.setVisibility(View.VISIBLE);
						autheticationRadio.setVisibility(View.VISIBLE);
					}
					keyRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							switch (checkedId) {
							case R.id.keyOne:
								defKey = 1;
								break;
							case R.id.keyTwo:
								defKey = 2;
								break;
							case R.id.keyThree:
								defKey = 3;
								break;
							case R.id.keyFour:
								defKey = 4;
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
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (!isChecked) {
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
							wifiPw = edtWiFiPassword.getText().toString();
							if (app.myCamera != null) {
								// Mode and encryption type are copied from the scanned entry, so
								// only the password, authType and defKey come from the user.
								app.myCamera
										.sendIOCtrl(
												Camera.DEFAULT_AV_CHANNEL,
												AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ,
												AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq
														.parseContent(
																ssid[position]
																		.getBytes(),
																wifiPw.getBytes(),
																m_wifiList
																		.get(position).mode,
																m_wifiList
																		.get(position).enctype,
																authType,
																defKey, (byte) 0,
																(byte) 0));
							}
							dlg.dismiss();
							new WifiAdmin(SettingWifiActivity.this);
						}
					});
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

		title = (TextView) findViewById(R.id.bm_title_text);
		back = (ImageButton) findViewById(R.id.bm_left_bt);
		back.setVisibility(View.VISIBLE);
		title.setText("Setting Wifi");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is removed on both exit routes, so later camera callbacks no longer
				// reach this finished screen.
				app.myCamera.unregisterIOTCListener(SettingWifiActivity.this);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
        app.myCamera.unregisterIOTCListener(this);
		finish();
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
		// Only replies from the app's own camera are handled. The cast assumes every camera passed
		// in is a MyCamera.
		if (app.myCamera.getUUID().equalsIgnoreCase(
				((MyCamera) camera).getUUID())) {
			// The payload travels in a Bundle and msg.what carries the message type, so
			// handleMessage can switch on it.
			Message msg = myHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			myHandler.sendMessage(msg);
		}
	}

	/**
	 * Runs on the main thread, since the Handler is created with the activity. Empty messages such
	 * as 113 and 1111 yield a null data array, and their cases never read it.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			byte[] data = msg.getData().getByteArray("data");
			switch (msg.what) {
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP:
				// The first 4 bytes hold the entry count as a little-endian int. A null or shorter
				// payload counts as 0 entries, which still clears the list below and leaves an
				// empty list on screen.
				int cnt = data != null && data.length >= 4 ? Packet.byteArrayToInt_Little(data, 0) : 0;
				int size = AVIOCTRLDEFs.SWifiAp.getTotalSize();
				m_wifiList.clear();
				// At least 40 bytes are needed: 4 for the count and 36 for one entry's fields.
				if (cnt > 0 && data.length >= 40) {
					int pos = 4;
					// Entry i starts at 4 + i * size and holds 32 bytes of SSID, then mode,
					// enctype, signal and status bytes. For i = 1 the SSID is copied from offset 4
					// + size. The loop stops at the first entry whose 36 bytes would run past the
					// payload, so a count larger than the data is cut short.
					for (int i = 0; i < cnt; i++) {
						if (i * size + pos + 36 > data.length) {
							break;
						}
						byte[] ssid = new byte[32];
						System.arraycopy(data, i * size + pos, ssid, 0, 32);
						byte mode = data[i * size + pos + 32];
						byte enctype = data[i * size + pos + 33];
						byte signal = data[i * size + pos + 34];
						byte status = data[i * size + pos + 35];
						m_wifiList.add(new AVIOCTRLDEFs.SWifiAp(ssid, mode, enctype, signal,
								status));
						if (status == 1) {
							currentWifi = i;
						}
					}
				}
				ssid = new String[m_wifiList.size()];
				for (int i = 0; i < m_wifiList.size(); i++) {
					ssid[i] = Utils.getString(m_wifiList.get(i).ssid);
				}
				waitTv.setText("Please choose your WiFi and enter password");
				adapter = new AdvanceSetAdapter(SettingWifiActivity.this, ssid,
						0);
				wifilist.setAdapter(adapter);
				adapter.setTicked(currentWifi);
				adapter.notifyDataSetChanged();
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP:
				showTipsDialog();

				break;
			case 112:
				Toast.makeText(
				SettingWifiActivity.this,
				"Please wait for about 30 seconds of WiFi activating and Connecting",
				Toast.LENGTH_LONG).show();
				break;
			case 113:
				// Each tick shows the current value, then schedules itself one second later. The
				// display counts 60 down to 1, and the screen closes about 60 seconds after the
				// countdown starts. Once time is 0, any later countdown dismisses and finishes at
				// once.
				if (time > 0) {
					timeTV.setText("" + time);
					time--;
					myHandler.sendEmptyMessageDelayed(113, 1000);
				} else {
					countdownDialog.dismiss();
					finish();
				}
				break;
			case 1111:
				showTipsDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Maps the camera's enctype byte to a label; values outside 0 to 6 give "Unknown". The "WEP"
	 * label is what onItemClick checks to decide whether to show the WEP options.
	 */
	private String getWifiSecurity(int enctype) {
		String security;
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

	private void showTipsDialog() {
		// While this screen is paused the tips dialog is skipped, so no countdown starts either.
		if (isActivityRunning) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));
			builder.setTitle("Tips");
			builder.setMessage("click OK, then pull out network cable to wait for WiFi connecting");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The countdown dialog must exist before message 113 is sent, since the first
					// tick writes into timeTV and the last one dismisses countdownDialog.
					showCountdownDialog();
					myHandler.sendEmptyMessage(113);
				}
			});
			builder.create().show();
		}
	}

	private void showCountdownDialog() {
		countdownDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog)).create();
		// Not cancelable, so only the end of the countdown closes it and finishes the activity.
		countdownDialog.setCancelable(false);
		View view1 = countdownDialog.getLayoutInflater().inflate(R.layout.time_dialog,
				null);
		countdownDialog.setView(view1);
		timeTV = (TextView) view1.findViewById(R.id.timeTV);
		countdownDialog.show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on return, so a reply that comes after it still shows the tips and countdown.
		isActivityRunning = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActivityRunning = false;
	}
}
