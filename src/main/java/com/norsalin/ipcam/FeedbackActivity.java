/*
 * Collects a feedback message and mails it from a background thread. The email field is prefilled
 * from the sp1215_account preferences. sendEmail checks, in order, the email format, a non-empty
 * model, non-empty phone and email, and a network connection, and stops at the first failure with
 * its own toast. When all checks pass, a thread builds the mail, picks the recipient and sends it,
 * while the screen shows the sent toast at once without waiting.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.norsalin.ipcam.cash.MailSenderInfo;
import com.norsalin.ipcam.cash.SimpleMailSender;
import com.norsalin.ipcam.utils.Utils;

public class FeedbackActivity extends Activity {
	private EditText title;
	private EditText content;
	private EditText phone;
	private EditText email;
	private EditText model;	
	private BabyMonitorApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		title = (EditText) findViewById(R.id.theam);
		content = (EditText) findViewById(R.id.content);
		phone = (EditText) findViewById(R.id.phone);
		email = (EditText) findViewById(R.id.reciveaddress);
		model = (EditText) findViewById(R.id.model_et);
		app = (BabyMonitorApp)getApplication();
		SharedPreferences sp = this.getSharedPreferences("sp1215_account", Context.MODE_PRIVATE);
		// A missing stored email yields the null default, which leaves the field empty.
		email.setText(sp.getString("email", null));
	}

	public void sendEmail(View view) {
		if (!Utils.isEmail(email.getText().toString().trim())) {
			Toast.makeText(this, R.string.add_tips47, Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(model.getText().toString().trim())){
			Toast.makeText(this, R.string.model_null, Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(phone.getText().toString().trim())
				|| TextUtils.isEmpty(email.getText().toString().trim())) {
			Toast.makeText(this, R.string.add_tips48, Toast.LENGTH_SHORT).show();
		} else {
			// Network state is checked only here, so a connection lost later shows up as a failed
			// send.
			if (!Utils.isNetworkConnected(this.getApplicationContext())) {
				Toast.makeText(this, R.string.add_tips49, Toast.LENGTH_SHORT).show();
			} else {
				// The send runs off the UI thread. The toast after start() appears immediately,
				// before the outcome is known.
				new Thread(new Runnable() {
					public void run() {
						try {
							MailSenderInfo mailInfo = new MailSenderInfo();
							mailInfo.setMailServerHost("smtp.qq.com");
							mailInfo.setMailServerPort("25");
							mailInfo.setValidate(true);
							mailInfo.setUserName("feedback@vendor.example"); // 你的邮箱地址
							mailInfo.setPassword("YOUR_MAIL_PASSWORD");// 您的邮箱密码
							mailInfo.setFromAddress("feedback@vendor.example");
							// A model ending in 8 goes to one fixed recipient whatever the locale.
							// Otherwise a device locale with country JP picks a second recipient,
							// and anything else a default one. Example: model X8 on a JP device
							// still takes the first branch.
							if(model.getText().toString().trim().endsWith("8")){
								mailInfo.setToAddress("tech@vendor.example");
							}else{
								if(getResources().getConfiguration().locale.getCountry().equals("JP")){
									mailInfo.setToAddress("supportjp@vendor.example");
								}else{
									mailInfo.setToAddress("support@vendor.example");
								}
							}
							
							mailInfo.setSubject(title.getText().toString());		
							// The body puts the trimmed email and phone ahead of the untrimmed
							// message text.
							mailInfo.setContent("Sender email: "+email.getText().toString().trim()
										+ "\nSender phone:"
										+ phone.getText().toString().trim()
										+ "\n"
										+ content.getText().toString());
							SimpleMailSender sender = new SimpleMailSender();
							// A true result returns without any further toast; a false result or
							// an exception falls through to the failure toast below.
							if (sender.sendTextMail(mailInfo)) {
								return;
							}
						} catch (Exception e) {
							Log.e("SendMail", e.getMessage(), e);
						}
						// Toasts are shown from the UI thread, so this worker posts the failure
						// toast with runOnUiThread.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(FeedbackActivity.this, R.string.warn_operation_failed, Toast.LENGTH_LONG).show();
							}
						});
					}
				}).start();
				Toast.makeText(this, R.string.add_tips50, Toast.LENGTH_SHORT).show();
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

	public void back(View view) {
		finish();
	}
}
