/*
 * Lets the user change the account password after checking the three fields. nextStep reads the
 * account email from the "sp1215_account" preferences and calls ELSClient.resetPassword on a
 * worker thread. The returned code goes to the handler as msg.what. On 200 the handler calls
 * storeAccount, which writes the new password from the field into the OptionsDBHelper record for
 * that email. onResume registers the home-key and screen-off receivers, and onPause unregisters
 * them, so they are active only while the screen is in front.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.norsalin.ipcam.db.OptionsDBHelper;
import com.norsalin.ipcam.utils.ELSClient;

/**
 * Screen for changing the account password; the stored account email identifies the user.
 */
public class ChangeAccountActivity extends Activity {
	private EditText oldPasswordET;
	private EditText newPasswordET;
	private EditText confirmPasswordET;
	private OptionsDBHelper mOptionsDBHelper;
	private BabyMonitorApp app;
	/**
	 * msg.what carries the result code from ELSClient.resetPassword. Only 200 updates the local
	 * account record; 405 and every other code just show a toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				storeAccount();
				Toast.makeText(ChangeAccountActivity.this,
						R.string.add_tips41, Toast.LENGTH_SHORT).show();
				break;
			case 405:
				Toast.makeText(ChangeAccountActivity.this,
						R.string.add_tips42, Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(ChangeAccountActivity.this,
						R.string.add_tips43, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (BabyMonitorApp) this.getApplication();
		this.setContentView(R.layout.change_account_activity);
		// nextStep reads the fields in this order: oldemail holds the current password, newemailet
		// the new one and checkcodeet the confirmation.
		oldPasswordET = (EditText) this.findViewById(R.id.oldemail);
		newPasswordET = (EditText) findViewById(R.id.newemailet);
		confirmPasswordET = (EditText) findViewById(R.id.checkcodeet);
		mOptionsDBHelper = new OptionsDBHelper(this);

	}

	public void nextStep(View view) {
		final String oldPassword = oldPasswordET.getText().toString().trim();
		final String newPassword = newPasswordET.getText().toString().trim();
		String newPassword2 = confirmPasswordET.getText().toString().trim();
		// getString returns null when no email has been saved, and nextStep does not test this
		// before sending the request.
		final String email= getSharedPreferences("sp1215_account", MODE_PRIVATE).getString("email", null);
		
		Log.d("mark1208","change password: "+email);

		// The fields are trimmed first, so a field of only spaces counts as empty. The checks run
		// in order: empty fields, then mismatch, then length. For example "abc12" in both new
		// fields passes the first two checks and stops at the 6-character minimum.
		if (oldPassword.isEmpty() || newPassword.isEmpty()
				|| newPassword2.isEmpty()) {

			Toast.makeText(this, R.string.warn_forbid_empty, Toast.LENGTH_LONG)
					.show();
			Log.d("mark1208","warn, cancel empty editBox");
		} else if (!newPassword.equals(newPassword2)) {
			Toast.makeText(this, R.string.tips_password_not_match,
					Toast.LENGTH_LONG).show();
			Log.d("mark1208","warn, new password != new passwod 2");
		} else if (newPassword.length() < 6) {
			Toast.makeText(this, R.string.tips_minimum_max, Toast.LENGTH_LONG)
					.show();
			Log.d("mark1208","warn, new password too simple");
		} else {
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			mBuilder.setTitle(R.string.warn_processing);
			// The progress dialog is shown on the UI thread before the request starts. The worker
			// dismisses it only after it has posted the result.
			final AlertDialog dialog = mBuilder.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// resetPassword blocks, so it runs off the main thread. Its return value is
					// used directly as msg.what, which the handler switches on.
					handler.sendEmptyMessage(ELSClient.resetPassword(email, "",
							oldPassword, newPassword,false));
					dialog.dismiss();
				}
			}).start();
		}

	}

	public void back(View view) {
		this.finish();
	}

	
	/**
	 * The record is keyed by the saved email. The password is read from newPasswordET when the 200
	 * message arrives, not when the request was sent. The flags saved are: remember password on,
	 * auto-login off, last account on.
	 */
	public void storeAccount() {
		String email= getSharedPreferences("sp1215_account", MODE_PRIVATE).getString("email", null);
		
		OptionsDBHelper.UserAccount userAccount = mOptionsDBHelper.new UserAccount();
		userAccount.setUserName(email);
		userAccount.setPassWord(newPasswordET.getText().toString().trim());
		userAccount.setRembPwd(true);
		userAccount.setAutoLog(false);
		userAccount.setLastAcc(true);

		// The helper is opened just for this update and closed right after it.
		mOptionsDBHelper.open();
		mOptionsDBHelper.updateOne(userAccount.getUserName(), userAccount);
		mOptionsDBHelper.close();
	}


	@Override
	protected void onResume() {
		super.onResume();
		HomeWatcherReceive.registerHomeKeyReceiver(ChangeAccountActivity.this);
		BatteryWatcherReceive.registerScreenOffReceiver(ChangeAccountActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		HomeWatcherReceive.unregisterHomeKeyReceiver(ChangeAccountActivity.this);
		BatteryWatcherReceive.unregisterScreenOffReceiver(ChangeAccountActivity.this);
	}
}
