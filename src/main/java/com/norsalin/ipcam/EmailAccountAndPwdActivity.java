/*
 * Edits the email alert account stored on the shared camera app.myCamera. onCreate fills the
 * fields from intent extras. bind() validates the input and sends an SMTP set request, and test()
 * sends a request that asks the camera to report whether mail can be delivered. Replies come in
 * through receiveIOCtrlData, which passes the message type and payload to a Handler; the Handler
 * shows toasts and closes the screen. For four fixed provider titles, bind() chooses the server
 * and port itself. Only the title equal to the video_tips50 string shows the server and port
 * fields and reads them.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalin.ipcam.utils.Utils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

public class EmailAccountAndPwdActivity extends Activity implements IRegisterIOTCListener {
	private TextView titleTV;
	private ImageButton btnBack;
	private String title = null;
	private EditText account;
	private EditText password;
	private EditText receiver1;
	private EditText receiver2;
	private EditText server;
	private EditText port;
	private Button setBt;
	private Button testBt;

	private String current_email;
	private String email_password;
	private String email_add1;
	private String email_add2;
	private String email_server;
	/**
	 * -1 is the "no port supplied" marker: onCreate copies a port from the extras only when it
	 * differs from -1, and fills the port field only in that case.
	 */
	private int email_port = -1;
	private BabyMonitorApp app;
	private ProgressDialog progressDialog;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_account_pwd);

		// The extras and the "title" key must be present, because title is later used in equals
		// calls with no null check.
		title = getIntent().getExtras().getString("title");
		if (getIntent().getExtras().getString("current_email") != null) {
			current_email = getIntent().getExtras().getString("current_email");
		}
		if (getIntent().getExtras().getString("email_password") != null) {
			email_password = getIntent().getExtras().getString("email_password");
		}

		if (getIntent().getExtras().getString("email_add1") != null) {
			email_add1 = getIntent().getExtras().getString("email_add1");
		}

		if (getIntent().getExtras().getString("email_add2") != null) {
			email_add2 = getIntent().getExtras().getString("email_add2");
		}

		if (getIntent().getExtras().getString("email_server") != null) {
			email_server = getIntent().getExtras().getString("email_server");
		}

		// Reading with a default of -1 tells an absent key apart from a stored port. For example,
		// extras without "email_port" leave email_port at -1 and the port field empty.
		if (getIntent().getExtras().getInt("email_port", -1) != -1) {
			email_port = getIntent().getExtras().getInt("email_port");
		}

		app = (BabyMonitorApp) getApplication();
		app.myCamera.registerIOTCListener(this);
		titleTV = (TextView) findViewById(R.id.bm_title_text);
		titleTV.setText(title);
		btnBack = (ImageButton) findViewById(R.id.bm_left_bt);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		account = (EditText) findViewById(R.id.account);
		password = (EditText) findViewById(R.id.pwd);
		password.setTransformationMethod(new PasswordTransformationMethod());
		receiver1 = (EditText) findViewById(R.id.receiver1);
		receiver2 = (EditText) findViewById(R.id.receiver2);
		server = (EditText) findViewById(R.id.server);
		port = (EditText) findViewById(R.id.port);
		setBt = (Button) findViewById(R.id.set);
		testBt = (Button) findViewById(R.id.test);
		// Only the custom-server title makes the server and port fields visible; for the named
		// providers, bind() fills in both values itself.
		if (title.equals(getResources().getString(R.string.video_tips50))) {
			server.setVisibility(View.VISIBLE);
			port.setVisibility(View.VISIBLE);
		}

		// An existing account puts the screen into update mode. The button reads "Update" and the
		// test button appears. Later, the handler uses the same current_email check to choose
		// between "Updated" and "Added".
		if (current_email != null) {
			account.setText(current_email);
			setBt.setText("Update");
			testBt.setVisibility(View.VISIBLE);
		}
		if (email_password != null) {
			password.setText(email_password);
		}
		if (email_add1 != null) {
			receiver1.setText(email_add1);
		}
		if (email_add2 != null) {
			receiver2.setText(email_add2);
		}
		if (email_server != null) {
			server.setText(email_server);
		}
		if (email_port != -1) {
			port.setText("" + email_port);
		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every message carries its payload in the Bundle under "data". Only the test branch
			// reads it, and that branch checks for null and for short arrays.
			byte[] data = msg.getData().getByteArray("data");
			switch (msg.what) {
				case 61512: // SMTP setting response
					if (current_email != null)
						Toast.makeText(EmailAccountAndPwdActivity.this, "Updated successfully", Toast.LENGTH_SHORT)
							 .show();
					else
						Toast.makeText(EmailAccountAndPwdActivity.this, "Added successfully", Toast.LENGTH_SHORT)
							 .show();
					finish();
					break;
				case 61755: // SMTP test response
					// Success means the first four bytes hold a little-endian int equal to 1. Any
					// other value counts as failure, and so does a null payload or one shorter
					// than four bytes.
					if (data != null && data.length >= 4 && Packet.byteArrayToInt_Little(data, 0) == 1)
						Toast.makeText(EmailAccountAndPwdActivity.this, "Send Email successfully", Toast.LENGTH_SHORT)
							 .show();
					else {
						// For camera versions above 139, the bytes after the status int are shown
						// as an error text; older cameras get a fixed failure message.
						if (app.myCamera.version > 139) {
							byte[] error = new byte[512];
							// copyLen limits the copy to the 512-byte buffer and to the bytes
							// after the 4-byte status. A 20-byte payload copies 16 bytes and a
							// 600-byte one copies 512. A null or 3-byte payload copies none,
							// because Math.max with 0 removes a negative length.
							int copyLen = data == null ? 0 : Math.max(0, Math.min(error.length, data.length - 4));
							if (copyLen > 0)
								System.arraycopy(data, 4, error, 0, copyLen);
							Toast.makeText(EmailAccountAndPwdActivity.this,
										   new String(error).substring(0, Utils.textLength(error)),
										   Toast.LENGTH_SHORT).show();
						}
						else
							Toast.makeText(EmailAccountAndPwdActivity.this, "Send Email failed", Toast.LENGTH_SHORT)
								 .show();
					}
					break;
			}
		}
	};

	protected void onPause() {
		super.onPause();
		// This balances the registration in onResume, so the camera stops sending replies to this
		// activity while it is paused.
		app.myCamera.unregisterIOTCListener(this);
	}

	protected void onResume() {
		super.onResume();
		app.myCamera.registerIOTCListener(this);
	}

	public void test(View view) {
		// This only sends the request. The result comes back later through receiveIOCtrlData and
		// is handled by the SMTP test branch of the handler.
		app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61754,
								AVIOCTRLDEFs.SMsgAVIoctrlSMTPGetReq.parseContent());
	}

	public void bind(View view) {
		// Validation runs in order: credentials first, then, for the custom title only, server and
		// port. Each failure shows a toast and returns before anything is sent.
		if (TextUtils.isEmpty(account.getText().toString()) || TextUtils.isEmpty(password.getText().toString())) {
			Toast.makeText(this, "Account or password cann't be null", Toast.LENGTH_SHORT).show();
			return;
		}
		int smtpPort = 0;
		byte[] smtp_server = null;
		// Titles are compared as exact strings. A title that matches no branch leaves smtp_server
		// null and smtpPort 0 when the request is built.
		if (title.equals("Yahoo")) {
			smtp_server = "smtp.mail.yahoo.com".getBytes();
			smtpPort = 465;
		}
		else if (title.equals("Google")) {
			smtp_server = "smtp.gmail.com".getBytes();
			smtpPort = 465;
		}
		else if (title.equals("Outlook/Hotmail")) {
			smtp_server = "smtp.live.com".getBytes();
			smtpPort = 587;
		}
		else if (title.equals("Aol")) {
			smtp_server = "smtp.aol.com".getBytes();
			smtpPort = 587;
		}
		else if (title.equals(getString(R.string.video_tips50))) {
			if (TextUtils.isEmpty(port.getText().toString()) || TextUtils.isEmpty(server.getText().toString())) {
				Toast.makeText(this, "Smtp server or port cann't be null", Toast.LENGTH_SHORT).show();
				return;
			}
			else {
				try {
					// The text is trimmed before parsing, so surrounding spaces are accepted;
					// input such as "abc" throws NumberFormatException and stops with a toast.
					smtpPort = Integer.parseInt(port.getText().toString().trim());
				}
				catch (NumberFormatException e) {
					Toast.makeText(this, "Smtp port must be a number", Toast.LENGTH_SHORT).show();
					return;
				}
				smtp_server = server.getText().toString().trim().getBytes();
			}
		}

		int ssl;
		// Only port 25 turns ssl off. Every other port, including the preset 465 and 587, sends
		// ssl = 1.
		if (smtpPort == 25)
			ssl = 0;
		else
			ssl = 1;

		// The trimmed account text fills three slots before the receivers and one more just before
		// the password. getBytes uses the platform default charset. A success reply goes to the
		// SMTP setting branch, which closes the screen.
		if (app.myCamera != null)
			app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
									61511,
									AVIOCTRLDEFs.SMsgAVIoctrlSMTPSetReq
											.parseContent(0, 1,
														  account.getText().toString().trim().getBytes(),
														  account.getText().toString().trim().getBytes(),
														  account.getText().toString().trim().getBytes(),
														  receiver1.getText().toString().trim().getBytes(),
														  receiver2.getText().toString().trim().getBytes(),
														  smtp_server, smtpPort, 1,
														  account.getText().toString().trim().getBytes(),
														  password.getText().toString().trim().getBytes(), ssl));
	}


	/**
	 * These frame, session and channel callbacks are required by IRegisterIOTCListener and are
	 * empty; only IOCtrl replies matter to this screen.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// The callback's type and payload are copied into a Message. The Handler then processes it
		// on the thread that created it, where toasts and finish() can run.
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", data);
		Message msg = handler.obtainMessage();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

}
