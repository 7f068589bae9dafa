/*
 * Signs the user in with email and password through ELSClient and remembers credentials locally
 * through OptionsDBHelper. login() starts a LoginTask. Its onPreExecute shows a progress dialog.
 * Its doInBackground calls ELSClient.login, saves the email in shared preferences, and rebuilds
 * app.cameraList by connecting and starting a MyCamera for each returned device. It then saves the
 * list and binds push for each uid. onPostExecute opens BMHomeActivity or reports failure.
 * Meanwhile login() updates the saved-account table right away according to the remember checkbox.
 * The back button and the back key both return to RegisterOrLoginActivity and finish this screen.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalin.ipcam.db.OptionsDBHelper;
import com.norsalin.ipcam.mycamera.MyCamera;
import com.norsalin.ipcam.utils.ELSClient;
import com.tutk.IOTC.Camera;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmailLoginActivity extends Activity {

	boolean isLoging = false;
	boolean isAutoLogin = false;

	private EditText mUserNameET;

	private EditText mPasswordET;

	private OptionsDBHelper mOptionsDBHelper;

	private CheckBox rememberCB;

	private CheckBox autoCB;

	private Button bk;
	private BabyMonitorApp app;
	private TextView forgetPW;
	private ProgressDialog progressDialog;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_login_activity);
		app = (BabyMonitorApp) getApplication();
		mUserNameET = (EditText) findViewById(R.id.username);
		mPasswordET = (EditText) findViewById(R.id.password);
		mPasswordET.setTransformationMethod(new PasswordTransformationMethod());

		// Extras fill the fields when present. initData runs later in onCreate and replaces them
		// when a last account is stored.
		Intent intent = getIntent();
		String username = intent.getStringExtra("username");
		String password = intent.getStringExtra("password");
		if (username != null) {
			mUserNameET.setText(username);
		}
		if (password != null) {
			mPasswordET.setText(password);
		}

		rememberCB = (CheckBox) findViewById(R.id.rememberpw);

		autoCB = (CheckBox) findViewById(R.id.auto);

		bk = (Button) findViewById(R.id.bk);

		forgetPW = (TextView) findViewById(R.id.forgetpw);
		forgetPW.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EmailLoginActivity.this, ForgetPWActivity.class);
				startActivity(intent);
			}
		});


		// The helper must exist before initData, because restoreAccounts and restoreLastAccount
		// open it.
		mOptionsDBHelper = new OptionsDBHelper(this);
		initData();

	}

	public void back(View view) {
		Intent intent = new Intent(this, RegisterOrLoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true consumes every back-key event, including down, repeat and up. Only the
		// first down acts, so one press opens RegisterOrLoginActivity once; every other key goes
		// to the default dispatch.
		boolean ret = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (event.getRepeatCount() == 0) {
					Intent intent = new Intent(this, RegisterOrLoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
		else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}


	/**
	 * The stored account is applied only when the table has rows and a last account is returned;
	 * its remember flag, username and password go straight into the widgets.
	 */
	public void initData() {
		int mCount = restoreAccounts();
		OptionsDBHelper.UserAccount userAccount = restoreLastAccount();
		if (mCount > 0 && userAccount != null) {
			rememberCB.setChecked(userAccount.getRembPwd());
			mUserNameET.setText(userAccount.getUserName());
			mPasswordET.setText(userAccount.getPassWord());
		}
	}

	public void login(View view) {
		try {
			LoginTask loginTask = new LoginTask();
			String username = mUserNameET.getText().toString().trim();
			String password = mPasswordET.getText().toString().trim();
			// execute returns at once. The account bookkeeping below runs on the UI thread without
			// waiting for the task's result.
			loginTask.execute(username, password);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With remember checked, the account is saved as the last account by storeAccount.
		// Unchecked, an existing row for this username is deleted and updateState(null) is called.
		if (judgeLoginInfo()) {
			if (rememberCB.isChecked()) {
				mOptionsDBHelper.open();
				if (!mOptionsDBHelper.isOneExist(mUserNameET.getText().toString().trim())) {
				}
				mOptionsDBHelper.close();
				storeAccount();
			}
			else {
				mOptionsDBHelper.open();
				if (mOptionsDBHelper.isOneExist(mUserNameET.getText().toString().trim())) {
					mOptionsDBHelper.deleteOne(mUserNameET.getText().toString().trim());
					mOptionsDBHelper.updateState(null);
				}
				mOptionsDBHelper.close();
			}
		}
	}

	public void register(View view) {
		Intent intent = new Intent(this, EmailRegisterActivity.class);
		startActivity(intent);
	}

	/**
	 * check user's username and password is enter or not
	 *
	 * @return if user enter both of the username and password will return true
	 * otherwise return false
	 */
	protected boolean judgeLoginInfo() {
		boolean isUserOK = false;
		boolean isPwdOK = false;
		if ((mUserNameET.getText().toString().length() != 0) && (mPasswordET.getText().toString().length() != 0)) {
			isUserOK = true;
			isPwdOK = true;
		}

		return (isPwdOK & isUserOK);
	}

	/**
	 * count the account information
	 *
	 * @return account data count will return
	 */
	public int restoreAccounts() {
		mOptionsDBHelper.open();
		return mOptionsDBHelper.queryDataCount();
	}

	public OptionsDBHelper.UserAccount restoreLastAccount() {
		mOptionsDBHelper.open();
		OptionsDBHelper.UserAccount userAccount = mOptionsDBHelper.queryLastAcc();
		mOptionsDBHelper.close();
		return userAccount;
	}

	public void storeAccount() {
		// UserAccount is an inner class of OptionsDBHelper, so each instance is created through
		// the helper instance with the ".new" syntax.
		OptionsDBHelper.UserAccount userAccount = mOptionsDBHelper.new UserAccount();
		userAccount.setUserName(mUserNameET.getText().toString().trim());
		userAccount.setPassWord(mPasswordET.getText().toString().trim());
		userAccount.setRembPwd(rememberCB.isChecked());
		userAccount.setAutoLog(false);
		userAccount.setLastAcc(true);
		mOptionsDBHelper.open();
		// updateState gets this username before the row is written; login() calls the same method
		// with null when an account is forgotten.
		mOptionsDBHelper.updateState(mUserNameET.getText().toString().trim());
		// Update or insert by username: a name that already exists is updated rather than added
		// again.
		if (mOptionsDBHelper.isOneExist(mUserNameET.getText().toString().trim())) {
			mOptionsDBHelper.updateOne(userAccount.getUserName(), userAccount);
		}
		else {
			mOptionsDBHelper.insert(userAccount);
		}
		mOptionsDBHelper.close();
	}

	class LoginTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created once and reused; later tasks only show it again, and
			// onPostExecute dismisses it.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(EmailLoginActivity.this);
				progressDialog.setMessage(getResources().getString(R.string.dialog_login));
				progressDialog.setCanceledOnTouchOutside(false);
			}
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// A null array means the login failed. An empty array is a success with no cameras,
			// which onPostExecute turns into isFirst = true.
			JSONArray jsonDevice = ELSClient.login(app, params[0], params[1], "");
			if (jsonDevice == null) {
				return false;
			}
			else {
				// The email is saved under "email" in the private "sp1215_account" preferences
				// only after a non-null response.
				SharedPreferences accountSp = getSharedPreferences("sp1215_account", MODE_PRIVATE);
				SharedPreferences.Editor editor = accountSp.edit();
				editor.putString("email", params[0]);
				editor.commit();

				// The list is cleared first, so afterwards it holds only the devices from this
				// response; it is changed here on the background thread.
				app.cameraList.clear();
				ArrayList<String> uids = new ArrayList<>();
				for (int i = 0; i < jsonDevice.length(); i++) {
					JSONObject jsonItemNode;
					String uid, alias, password, model;
					// Every device node must hold uid, alias, password and model. A missing node
					// or field throws a RuntimeException naming it, which ends doInBackground
					// before saveCamInfo and push binding run.
					try {
						jsonItemNode = jsonDevice.getJSONObject(i);
					} catch (Exception e) {
						e.printStackTrace();
						throw new RuntimeException("mark1130: parse json node error");
					}
					try {
						uid = jsonItemNode.getString("uid");
					} catch (Exception e) {
						e.printStackTrace();
						throw new RuntimeException("mark1130: parse uid error");
					}
					try {
						alias = jsonItemNode.getString("alias");
					} catch (Exception e) {
						e.printStackTrace();
						throw new RuntimeException("mark1130: parse alias error");
					}
					try {
						password = jsonItemNode.getString("password");
					} catch (Exception e) {
						e.printStackTrace();
						throw new RuntimeException("mark1130: parse pwd error");
					}
					try {
						model = jsonItemNode.getString("model");
					} catch (Exception e) {
						e.printStackTrace();
						throw new RuntimeException("mark1130: parse model error");
					}

					uids.add(uid);
					MyCamera mCamera;
					mCamera = new MyCamera();
					mCamera.mName = alias;
					mCamera.mModel = model;
					mCamera.mUID = uid;
					mCamera.mPwd = password;

					// 链接摄像头
					mCamera.connect(uid);
					mCamera.start(Camera.DEFAULT_AV_CHANNEL, "admin", password);
					app.cameraList.add(mCamera);
				}
				// saveCamInfo runs once, after the full list is built; push binding then runs once
				// for each collected uid.
				app.saveCamInfo();
				Log.d("mark1201", "connect cameras " + app.cameraList.size());
				// 给所有摄像头用户绑定推送信息
				for (String uid : uids) {
					app.jpushBind(uid);
				}
				return true;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog is dismissed before either branch, so it never stays open after the task
			// completes.
			progressDialog.dismiss();
			if (!result) {
				Toast.makeText(EmailLoginActivity.this, R.string.login_failed, Toast.LENGTH_LONG)
					 .show();
				return;
			}

			Intent intent = new Intent(EmailLoginActivity.this, BMHomeActivity.class);
			// isFirst tells BMHomeActivity whether the account has no cameras; for example, zero
			// returned devices gives true.
			if (app.cameraList.size() == 0)
				intent.putExtra("isFirst", true);
			else
				intent.putExtra("isFirst", false);
			startActivity(intent);
			finish();
		}
	}

}
