/*
 * Edits a camera's FTP upload settings and the upload mode held in its motion configuration.
 * onCreate registers this activity as the camera's IOTC listener and sends two get requests.
 * receiveIOCtrlData forwards every reply to handler, tagged with its message type; handler runs on
 * the main thread and fills the views from the 61514 and 807 replies. The reply parser, the
 * checkbox listeners and saveFtpInfo share the fields ftpserver, ftpusername, ftppassword,
 * ftpUploadDir, port, ftpmode, enable and motion. saveFtpInfo packs them into a 61515 request and
 * sends motion back as an 804 request.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norsalin.ipcam.utils.Utils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.Arrays;

public class FtpSettingActivity extends Activity implements IRegisterIOTCListener {
	private BabyMonitorApp app;
	private EditText ftp_server, ftp_user, ftp_port, ftp_password, upload_folder;
	private RadioButton PASV, PORT;
	private RelativeLayout upload;
	private CheckBox ftp, upload_image, upload_video;
	/**
	 * Fixed 64-byte buffers that match the string slots of the 61514 reply. saveFtpInfo zero-fills
	 * them before copying, so text shorter than 64 bytes is followed by zeros.
	 */
	private byte[] ftpserver = new byte[64];
	private int port;
	private byte[] ftpusername = new byte[64];
	private byte[] ftppassword = new byte[64];
	private byte[] ftpUploadDir = new byte[64];
	private int ftpmode;
	/**
	 * Starts as 24 zero bytes and is replaced by the 807 reply payload. The checkboxes then edit
	 * the camera's own configuration, writing only from offset 20, and saveFtpInfo sends it back.
	 */
	private byte[] motion = new byte[24];
	/**
	 * Inverted flag: 0 while the FTP box is checked and 1 while it is not. The first int of the
	 * 61514 reply is read with the same meaning.
	 */
	private int enable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ftpinfo);

		app = (BabyMonitorApp) getApplication();
		app.myCamera.registerIOTCListener(this);
		ftp_server = (EditText) findViewById(R.id.ftp_server);
		ftp_user = (EditText) findViewById(R.id.ftp_user);
		ftp_port = (EditText) findViewById(R.id.ftp_port);
		ftp_password = (EditText) findViewById(R.id.ftp_password);
		upload_folder = (EditText) findViewById(R.id.upload_folder);
		PASV = (RadioButton) findViewById(R.id.pasv);
		PORT = (RadioButton) findViewById(R.id.port);
		upload = (RelativeLayout) findViewById(R.id.upload);
		ftp = (CheckBox) findViewById(R.id.ftp);
		upload_image = (CheckBox) findViewById(R.id.upload_image);
		upload_video = (CheckBox) findViewById(R.id.upload_video);

		ftp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Also fires when the 61514 reply calls setChecked, which keeps enable and the
				// upload panel in step with the camera's value.
				if (isChecked) {
					upload.setVisibility(View.VISIBLE);
					enable = 0;
				} else {
					upload.setVisibility(View.GONE);
					enable = 1;
				}
			}
		});

		// byte 20 of the motion config holds the upload mode: 1 image, 2 video, 3 both
		upload_image.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (upload_video.isChecked()) {
						System.arraycopy(Packet.intToByteArray_Little(3), 0, motion, 20, Packet.intToByteArray_Little(3).length);
					} else {
						System.arraycopy(Packet.intToByteArray_Little(1), 0, motion, 20, Packet.intToByteArray_Little(1).length);
					}
				} else {
					if (upload_video.isChecked()) {
						System.arraycopy(Packet.intToByteArray_Little(2), 0, motion, 20, Packet.intToByteArray_Little(2).length);
					} else {
						System.arraycopy(Packet.intToByteArray_Little(0), 0, motion, 20, Packet.intToByteArray_Little(0).length);
					}
				}
			}
		});
		// Mirrors the image listener. When an 807 reply of 3 sets both boxes, byte 20 first
		// becomes 1 (image checked, video not yet) and ends at 3 once video is checked.
		upload_video.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (upload_image.isChecked()) {
						System.arraycopy(Packet.intToByteArray_Little(3), 0, motion, 20, Packet.intToByteArray_Little(3).length);
					} else {
						System.arraycopy(Packet.intToByteArray_Little(2), 0, motion, 20, Packet.intToByteArray_Little(2).length);
					}
				} else {
					if (upload_image.isChecked()) {
						System.arraycopy(Packet.intToByteArray_Little(1), 0, motion, 20, Packet.intToByteArray_Little(1).length);
					} else {
						System.arraycopy(Packet.intToByteArray_Little(0), 0, motion, 20, Packet.intToByteArray_Little(0).length);
					}
				}
			}
		});

		if (app.myCamera != null) {
			// Registration happens earlier in onCreate, so replies to these two requests reach
			// receiveIOCtrlData.
			app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61513, AVIOCTRLDEFs.SMsgAVIoctrlSMTPGetReq.parseContent());
			app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 806, AVIOCTRLDEFs.SMsgAVIoctrlMotionGetReq.parseContent());

		}
	}

	/**
	 * port and pasv keep the two radio buttons exclusive by setting both explicitly.
	 */
	public void port(View view) {
		PORT.setChecked(true);
		PASV.setChecked(false);

	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.myCamera.unregisterIOTCListener(this);
	}

	public void pasv(View view) {
		PORT.setChecked(false);
		PASV.setChecked(true);
	}

	/**
	 * Limits are checked in order and only the first violation is shown. Server, user and password
	 * are measured in characters; the folder is measured in encoded bytes so it fits its 64-byte
	 * buffer.
	 */
	public void saveFtpInfo(View view) {
		if (ftp_password.getText().toString().trim().length() > 32) {
			Toast.makeText(FtpSettingActivity.this, "Password length max 32", Toast.LENGTH_SHORT).show();
		} else if (ftp_server.getText().toString().trim().length() > 32) {
			Toast.makeText(FtpSettingActivity.this, "Server length max 32", Toast.LENGTH_SHORT).show();
		} else if (ftp_user.getText().toString().trim().length() > 32) {
			Toast.makeText(FtpSettingActivity.this, "User Name length max 32", Toast.LENGTH_SHORT).show();
		} else if (upload_folder.getText().toString().trim().getBytes().length > 64) {
			Toast.makeText(FtpSettingActivity.this, "Upload Folder length max 64 bytes", Toast.LENGTH_SHORT).show();
		} else {
			// clear old values so a shorter entry leaves no stale bytes behind
			Arrays.fill(ftpserver, (byte) 0);
			Arrays.fill(ftpusername, (byte) 0);
			Arrays.fill(ftppassword, (byte) 0);
			Arrays.fill(ftpUploadDir, (byte) 0);
			System.arraycopy(ftp_server.getText().toString().trim().getBytes(), 0, ftpserver, 0, ftp_server.getText().toString().trim().getBytes().length);
			System.arraycopy(ftp_user.getText().toString().trim().getBytes(), 0, ftpusername, 0, ftp_user.getText().toString().trim().getBytes().length);
			System.arraycopy(ftp_password.getText().toString().trim().getBytes(), 0, ftppassword, 0, ftp_password.getText().toString().trim().getBytes().length);
			System.arraycopy(upload_folder.getText().toString().trim().getBytes(), 0, ftpUploadDir, 0, upload_folder.getText().toString().trim().getBytes().length);
			// An empty or non-numeric port is reported and nothing is sent.
			try {
				port = Integer.parseInt(ftp_port.getText().toString().trim());
			} catch (NumberFormatException e) {
				Toast.makeText(FtpSettingActivity.this, "Port must be a number", Toast.LENGTH_SHORT).show();
				return;
			}
			if (PASV.isChecked()) {
				ftpmode = 1;
			} else {
				ftpmode = 0;
			}
			// ftpmode is 1 for PASV and 0 otherwise. The FTP settings and the motion bytes go out
			// as two separate requests, and both are sent only after the port parses.
			app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61515, AVIOCTRLDEFs.SMsgAVIoctrlFtpSetReq.parseContent(enable, ftpserver, port, ftpusername,
					ftppassword, ftpUploadDir, ftpmode));
			app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 804, motion);
		}
	}

	/**
	 * Built on the main thread during construction, so replies posted from the camera callback are
	 * handled where views may be changed. A payload shorter than its layout needs is ignored.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			byte[] byteArray = bundle.getByteArray("data");

			switch (msg.what) {
			case 807:
				if (byteArray == null || byteArray.length < 24) {
					break;
				}
				motion = byteArray;
				// Values other than 1, 2 and 3 leave both boxes as they were. Calling setChecked
				// fires the listeners, which now write into the received array, so motion keeps
				// the code it arrived with.
				if (Packet.byteArrayToInt_Little(byteArray, 20) == 1) {
					upload_image.setChecked(true);
					upload_video.setChecked(false);
				} else if (Packet.byteArrayToInt_Little(byteArray, 20) == 2) {
					upload_image.setChecked(false);
					upload_video.setChecked(true);
				} else if (Packet.byteArrayToInt_Little(byteArray, 20) == 3) {
					upload_image.setChecked(true);
					upload_video.setChecked(true);
				}

				// Uses whatever enable holds when this reply arrives, which comes from the 61514
				// reply or the FTP box.
				if (enable == 0) {
					upload.setVisibility(View.VISIBLE);
				} else {
					upload.setVisibility(View.GONE);
				}

				break;

			case 61514:
				// Layout read below: enable int at 0, server 64 bytes at 4, port int at 68, user
				// 64 at 72, password 64 at 136, folder 64 at 200, mode int at 264. 264 plus 4
				// gives the 268-byte minimum.
				if (byteArray == null || byteArray.length < 268) {
					break;
				}
				enable = Packet.byteArrayToInt_Little(byteArray, 0);
				System.arraycopy(byteArray, 4, ftpserver, 0, 64);
				port = Packet.byteArrayToInt_Little(byteArray, 68);
				System.arraycopy(byteArray, 72, ftpusername, 0, 64);
				System.arraycopy(byteArray, 136, ftppassword, 0, 64);
				System.arraycopy(byteArray, 200, ftpUploadDir, 0, 64);
				ftpmode = Packet.byteArrayToInt_Little(byteArray, 264);

				// Each string is decoded from the bytes before its first zero.
				ftp_server.setText(new String(ftpserver, 0, Utils.textLength(ftpserver)));
				ftp_user.setText(new String(ftpusername, 0, Utils.textLength(ftpusername)));
				ftp_password.setText(new String(ftppassword, 0, Utils.textLength(ftppassword)));
				upload_folder.setText(new String(ftpUploadDir, 0, Utils.textLength(ftpUploadDir)));
				ftp_port.setText(port + "");
				// Mode 0 selects PORT and any other value selects PASV, which matches saveFtpInfo
				// writing 1 for PASV.
				if (ftpmode == 0) {
					PORT.setChecked(true);
					PASV.setChecked(false);
				} else {
					PORT.setChecked(false);
					PASV.setChecked(true);
				}

				if (enable == 0) {
					ftp.setChecked(true);
				} else {
					ftp.setChecked(false);
				}

				break;

			case 61516:
				// Any 61516 reply shows the same tip; its payload is not examined.
				Toast.makeText(FtpSettingActivity.this, R.string.video_tips26, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * This screen uses only IOCtrl replies, so the frame, session and channel callbacks are left
	 * empty.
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
		// Stores the payload in a Bundle under "data" and sets the message type as msg.what, so
		// handler can switch on it. Posting to handler moves the work onto the main thread.
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", data);
		Message msg = handler.obtainMessage();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

}
