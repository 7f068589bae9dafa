/*
 * Lets a user reset an account password by email. getCode sends the entered address through
 * ELSClient.getCodeFromEmail, and resetPassword sends the address, code and new password through
 * ELSClient.resetPassword. Both methods check input on the main thread, show a processing dialog,
 * then make the call on a new thread. Each posts the integer result to handler as the what of an
 * empty message. On the main thread, handler turns the result into a toast; on 200 it also opens
 * EmailLoginActivity with the entered email and new password and closes this screen.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.norsalin.ipcam.utils.ELSClient;
import com.norsalin.ipcam.utils.Utils;

public class ForgetPWActivity extends Activity {

	private EditText emailET;
	private EditText codeET;
	private EditText newPW;
	private EditText conPW;
	private boolean isGetCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pw_activity);

		emailET = (EditText) findViewById(R.id.emailet);
		codeET = (EditText) findViewById(R.id.codeet);
		newPW = (EditText) findViewById(R.id.pwet);
		conPW = (EditText) findViewById(R.id.confrim);

		// Both password fields show dots instead of the typed characters.
		newPW.setTransformationMethod(new PasswordTransformationMethod());
		conPW.setTransformationMethod(new PasswordTransformationMethod());
	}

	/**
	 * Checks run in a fixed order and only the first failure is reported: empty email, either
	 * password empty, passwords differ, empty code, then email format. Every value is trimmed
	 * first, so a password made only of spaces counts as empty.
	 */
	public void resetPassword(View view) {
		final String email = emailET.getText().toString().trim();
		final String newPassword = newPW.getText().toString().trim();
		final String newPassword2 = conPW.getText().toString().trim();
		final String code = codeET.getText().toString().trim();

		Log.d("tracelog", "mail[" + email + "]");

		if (email.isEmpty()) {
			Toast.makeText(ForgetPWActivity.this, R.string.warn_email_empty, Toast.LENGTH_LONG).show();
			Log.d("tracelog", "warn, email arg empty");
			return;
		}

		if (newPassword.isEmpty() || newPassword2.isEmpty()) {
			Toast.makeText(ForgetPWActivity.this, R.string.tips_null_password, Toast.LENGTH_LONG).show();
			Log.d("tracelog", "warn, password arg invalid");
			return;
		}

		if (!newPassword.equals(newPassword2)) {
			Toast.makeText(ForgetPWActivity.this, R.string.warn_two_new_password_different, Toast.LENGTH_LONG).show();
			Log.d("tracelog", "warn, password args not match");
			return;
		}

		if (code.isEmpty()) {
			Toast.makeText(ForgetPWActivity.this, R.string.warn_verify_code_empty, Toast.LENGTH_LONG).show();
			Log.d("tracelog", "warn, code arg invalid");
			return;
		}

		if (!Utils.isEmail(email)) {
			Toast.makeText(ForgetPWActivity.this, R.string.tips_email_error, Toast.LENGTH_LONG).show();
			Log.d("tracelog", "warn, email arg invalid");
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.warn_processing);
		final AlertDialog dialog = builder.show();

		// The network call runs off the main thread, and its result reaches the UI only through
		// handler. The dialog is dismissed after the result message has been queued.
		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(ELSClient.resetPassword(email, code, "", newPassword, true));
				dialog.dismiss();
			}
		}).start();
	}

	/**
	 * Only the email format is checked before the request. Its result goes to the same handler as
	 * resetPassword, where 201 shows the check-email tip.
	 */
	public void getCode(View view) {

		final String email = emailET.getText().toString().trim();

		if (!Utils.isEmail(email)) {
			Toast.makeText(ForgetPWActivity.this, R.string.tips_email_error, Toast.LENGTH_LONG).show();
			Log.d("tracelog", "warn, email invalid address");
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.warn_processing);
		final AlertDialog dialog = builder.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(ELSClient.getCodeFromEmail(email));
				dialog.dismiss();

			}
		}).start();
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views. Results other than 200, 201, 405 and 0 are ignored without feedback.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 200:
				Toast.makeText(ForgetPWActivity.this, R.string.tips_amended_success, Toast.LENGTH_LONG).show();
				// Reads the fields again instead of using the values checked in resetPassword, so
				// the login screen gets whatever the fields hold when the result arrives.
				String username = emailET.getText().toString().trim();
				String password = newPW.getText().toString().trim();
				Intent intent = new Intent(ForgetPWActivity.this, EmailLoginActivity.class);
				intent.putExtra("username", username);
				intent.putExtra("password", password);

				startActivity(intent);
				finish();
				break;
			case 201:
				Toast.makeText(ForgetPWActivity.this, R.string.tips_check_email, Toast.LENGTH_LONG).show();
				break;
			case 405:
				Toast.makeText(ForgetPWActivity.this, R.string.tips_user_not_exist, Toast.LENGTH_LONG).show();
				break;
			case 0:
				Toast.makeText(ForgetPWActivity.this, R.string.tips_server_error, Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}

		};
	};
	
	/**
	 * Paired with onPause, so the home key and screen-off receivers are registered only while this
	 * screen is in the foreground.
	 */
	protected void onResume() {
		super.onResume();	
		HomeWatcherReceive.registerHomeKeyReceiver(this);
		BatteryWatcherReceive.registerScreenOffReceiver(this);
	}
	
	protected void onPause() {
		super.onPause();
		HomeWatcherReceive.unregisterHomeKeyReceiver(this);
		BatteryWatcherReceive.unregisterScreenOffReceiver(this);
	}
}
