/*
 * Collects an email address, a password typed twice and agreement to the rules, checks them on the
 * UI thread, then sends the address and password to ELSClient.register on a background AsyncTask
 * and reacts to the code it returns. While the user types, the password length drives a
 * three-label strength meter, and a checkbox switches both password fields between masked and
 * plain text. Every branch of onPostExecute dismisses the progressDialog that register shows
 * before starting the task. On the success code the screen finishes, opening EmailLoginActivity
 * first unless the caller turned that off.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalin.ipcam.utils.ELSClient;
import com.norsalin.ipcam.utils.Utils;

public class EmailRegisterActivity extends Activity {
    private EditText mUserNameET;
    private EditText mPasswordET;
    private EditText mConfirmET;
    private ProgressDialog progressDialog;
    private CheckBox showpwd;
    private CheckBox rules;
    private TextView low,mid,high;
    /**
     * Whether a successful registration opens the login screen. It stays true only when the intent
     * has no extras at all, because Bundle.getBoolean returns false for an absent isLogin key.
     */
    private boolean isNeedLogin=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_register_activity);
        if(getIntent().getExtras()!=null){
            isNeedLogin=getIntent().getExtras().getBoolean("isLogin");
        }
        mUserNameET = (EditText) this.findViewById(R.id.username);
        mPasswordET = (EditText) this.findViewById(R.id.password);
        // Both fields start masked; the showpwd listener swaps the transformation later.
        mPasswordET.setTransformationMethod(new PasswordTransformationMethod());
        mConfirmET = (EditText) this.findViewById(R.id.confirm);
        mConfirmET.setTransformationMethod(new PasswordTransformationMethod());
        showpwd = (CheckBox) this.findViewById(R.id.showpwd);
        low = (TextView) this.findViewById(R.id.low);
        mid = (TextView) this.findViewById(R.id.mid);
        high = (TextView) this.findViewById(R.id.high);
        rules = (CheckBox) this.findViewById(R.id.rules);
        // Built once and shared: register shows it, and each outcome in onPostExecute dismisses
        // it.
        progressDialog=new ProgressDialog(this);

        mPasswordET.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(mPasswordET.getText().toString().length()<=6){
                    showStrength(1);
                }else if(6 < mPasswordET.getText().toString().length() && mPasswordET.getText().toString().length() <=10){
                    showStrength(2);
                }else if(10 < mPasswordET.getText().toString().length() && mPasswordET.getText().toString().length() <=16){
                    showStrength(3);
                }
            }
        });

        showpwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Both fields always change together, so the password and its confirmation are
                // never shown in different modes.
                if(isChecked){
                    mPasswordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mConfirmET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    mPasswordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mConfirmET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    /**
     * Lights exactly one of the three labels in white and makes the other two transparent. Any level
     * other than 1, 2 or 3 leaves all colours unchanged.
     */
    public void showStrength(int level){
        if(level==1){
            low.setTextColor(Color.WHITE);
            mid.setTextColor(Color.TRANSPARENT);
            high.setTextColor(Color.TRANSPARENT);
        }else if(level==2){
            low.setTextColor(Color.TRANSPARENT);
            mid.setTextColor(Color.WHITE);
            high.setTextColor(Color.TRANSPARENT);
        }else if(level==3){
            low.setTextColor(Color.TRANSPARENT);
            mid.setTextColor(Color.TRANSPARENT);
            high.setTextColor(Color.WHITE);
        }
    }

    /**
     * Runs the checks in order and stops at the first failure with its own toast: Utils.isEmail on
     * the trimmed address, password equal to confirmation after trimming, trimmed password at
     * least 6 characters, rules box ticked. Only when all pass is the dialog shown and a task
     * started. A 6-character password passes here although the meter shows level 1.
     */
    public void register(View view){
    	if(!Utils.isEmail(mUserNameET.getText().toString().trim())){
    		Toast.makeText(this, R.string.register_tips1, Toast.LENGTH_SHORT).show();
    	}else if(!mPasswordET.getText().toString().trim().equals(mConfirmET.getText().toString().trim())){
    		Toast.makeText(this, R.string.register_tips2, Toast.LENGTH_SHORT).show();
    	}else if(mPasswordET.getText().toString().trim().length()<6){
            Toast.makeText(this, R.string.register_tips3, Toast.LENGTH_SHORT).show();
        }else if(!rules.isChecked()){
            Toast.makeText(this, R.string.register_tips4, Toast.LENGTH_SHORT).show();
        }else{
            progressDialog.show();
    		RegisterTask register = new RegisterTask();
    		// doInBackground ignores this argument and reads the fields itself. A new task is
    		// built on each call because an AsyncTask instance can run only once.
    		register.execute("");
    	}
    }

    /**
     * Opens a Dialog in the MyDialog style holding the dialog_view layout; its ok button only
     * dismisses it.
     */
    public void showDialog(View view){

        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_view, null);
        final Dialog dialog = new Dialog(EmailRegisterActivity.this , R.style.MyDialog);
        dialog.setContentView(layout);
        dialog.show();
        Button positive = (Button) layout.findViewById(R.id.ok);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void back(View view){
    	finish();
    }

    class RegisterTask extends AsyncTask<String, Void, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result="";
            try {
                result = result + ELSClient.register(mUserNameET.getText().toString().trim(),mPasswordET.getText().toString().trim(), "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result.equals("200")){//成功
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                Toast.makeText(EmailRegisterActivity.this, R.string.register_tips5, Toast.LENGTH_LONG).show();
                // The screen finishes in both cases; when isNeedLogin is true the login screen is
                // started first.
                if(isNeedLogin){
                    Intent intent = new Intent();
                    intent.setClass(EmailRegisterActivity.this,EmailLoginActivity.class);
                    startActivity(intent);
                }
                finish();
            }else if(result.equals("100")){
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                Toast.makeText(EmailRegisterActivity.this, R.string.register_tips6, Toast.LENGTH_LONG).show();
            }else if(result.equals("402")){
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                Toast.makeText(EmailRegisterActivity.this, R.string.register_tips7, Toast.LENGTH_LONG).show();
            }else{
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                Toast.makeText(EmailRegisterActivity.this, R.string.register_tips8, Toast.LENGTH_LONG).show();
            }
        }


    }
}
