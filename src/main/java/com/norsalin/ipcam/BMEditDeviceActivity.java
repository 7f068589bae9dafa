/*
 * Shows and edits the settings of the camera held in the application object. It covers the name,
 * video quality, flip mode, environment mode, Wi-Fi network and the overwrite toggles, and opens
 * the sub-screens for the rest. onCreate registers the activity as the camera's listener, then
 * initView sends the read requests. Replies come back through the IOTC callbacks, which wrap them
 * in Messages for myHandler, and handleMessage fills in the labels, hides the spinners and enables
 * the rows. Picker screens return their choices through onActivityResult into the new* fields. The
 * model string and firmware version decide which rows are shown, and the listener stays registered
 * until onDestroy.
 */
package com.norsalin.ipcam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.norsalin.ipcam.mycamera.MyCamera;
import com.norsalin.ipcam.utils.ELSClient;
import com.norsalin.ipcam.utils.Utils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.SWifiAp;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IRegisterIOTCListener so the camera can report session, channel and I/O control
 * results. Each callback drops reports from any camera whose UUID differs from app.myCamera.
 */
public class BMEditDeviceActivity extends Activity implements IRegisterIOTCListener {

    /**
     * Application object that owns myCamera. It is set in onCreate before initView or any callback
     * reads it.
     */
    private BabyMonitorApp app;
    private String nikName;
    private String newPW;
    /**
     * Access points from the newest Wi-Fi list reply. Being static, the list is shared by every
     * instance of this activity and outlives it. Each list reply clears it before refilling. The
     * Wi-Fi picker gets its arrays from this list and returns an index into it.
     */
    private static List<SWifiAp> m_wifiList = new ArrayList<SWifiAp>();
    private RelativeLayout wifilayout;
    private TextView videoQualityText;
    private TextView videoFlipText;
    private TextView environmentText;
    private ProgressBar progresswifi;
    /**
     * Request code 0, whose result carries "nikeName" and "newPw" extras. onActivityResult also
     * handles codes 1 to 4, written as literals: 2 is flip, 3 is environment, 4 is Wi-Fi.
     */
    private static final int REQUEST_CODE_ADVANCED = 0;
    private EditText edtNickName;
    private ImageButton btnBack;
    private TextView title;
    private TextView uidTxt;
    private TextView wiFiSSIDText;
    private RelativeLayout videoqualitlayout;
    private RelativeLayout flipLayout;
    private RelativeLayout nightvision;
    private RelativeLayout enverimentlayout;
    private RelativeLayout timesettings;
    private RelativeLayout deviceInfo;
    private RelativeLayout alarmDectLayout;
    private RelativeLayout cruise;
    private RelativeLayout alarm_schedule;
    private RelativeLayout reset;
    private RelativeLayout enverimentlistlayout;
    private RelativeLayout videomodle;
    private RelativeLayout upgrade;
    private RelativeLayout temperature;
    private RelativeLayout changepwd;
    private RelativeLayout talksetting;
    private RelativeLayout sharelayout;
    private RelativeLayout ptz_speed;
    private RelativeLayout reconnectLayout;
    private ImageView snapshot;
    private ProgressBar videoQualityBar;
    private ProgressBar videoFlipBar;
    private ProgressBar environmentBar;
    private RelativeLayout memorycardlayout;
    private RelativeLayout nvsensitivitylayout;
    private RelativeLayout emailsetting;
    private RelativeLayout dropboxlayout;
    private RelativeLayout recordschedule;
    private ToggleButton tbAlarmSD;
    private ToggleButton tbOverWrite;
    /**
     * The Handler is built in a field initializer, so it binds to the looper of the thread that
     * creates the activity object. That is why handleMessage can update views directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {

        // msg.what is the I/O control type for IOTC replies, or the result code for session and
        // channel reports. Those reports carry no bundle, so data is null for them, and case 801
        // does not read it.
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("data");
            switch (msg.what) {

                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP:
                    // Byte 4 of the payload is the quality level, read as a signed byte. Levels 1
                    // to 3 map to video_quality entries 0 to 2, so a 2 shows entry 1. Any other
                    // value leaves the spinner showing and the row unchanged.
                    int quality = data[4];
                    if (quality == 1 || quality == 2 || quality == 3) {
                        videoQualityBar.setVisibility(View.GONE);
                        videoQualityText.setVisibility(View.VISIBLE);
                        videoQualityText.setText(getResources().getStringArray(R.array.video_quality)[quality - 1]);
                        videoqualitlayout.setEnabled(true);
                        // Holds the camera's reported quality, kept apart from newVideoQuality,
                        // which holds the user's pick.
                        mVideoQuality = quality;
                    }
                    break;
                case 801:
                    // Type 801 rebuilds the session: disconnect, connect again by UID, then start
                    // the default channel as "admin" with the stored password. The same three
                    // calls appear for the video mode set reply and in reconnectDevice.
                    app.myCamera.disconnect();
                    app.myCamera.connect(app.myCamera.mUID);
                    app.myCamera.start(Camera.DEFAULT_AV_CHANNEL, "admin", app.myCamera.mPwd);
                    break;
                case 897:
                    // Byte 4 picks the toast: 0 shows format_success, -1 shows not_support_format,
                    // and any other value shows format_failed.
                    int format_result = data[4];
                    if (format_result == 0) {
                        Toast.makeText(BMEditDeviceActivity.this, R.string.format_success, Toast.LENGTH_LONG).show();
                    } else if (format_result == -1) {
                        Toast.makeText(BMEditDeviceActivity.this, R.string.not_support_format, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BMEditDeviceActivity.this, R.string.format_failed, Toast.LENGTH_LONG).show();
                    }
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEO_MODE_RESP:
                    int video_flip = data[4];
                    // Byte 4 is used directly as an index into video_flip, so only 0 to 3 are
                    // accepted. The row, disabled in initView, becomes tappable only after a valid
                    // value arrives, so mVideoFlip is set before the flip picker can open.
                    if (video_flip >= 0 && video_flip <= 3) {
                        videoFlipBar.setVisibility(View.GONE);
                        videoFlipText.setText(getResources().getStringArray(R.array.video_flip)[video_flip]);
                        flipLayout.setEnabled(true);
                        mVideoFlip = video_flip;
                    }
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEO_MODE_RESP:
                    // Once the camera acknowledges a new video mode, the session is rebuilt with
                    // the same disconnect, connect and start sequence as case 801.
                    app.myCamera.disconnect();
                    app.myCamera.connect(app.myCamera.mUID);
                    app.myCamera.start(Camera.DEFAULT_AV_CHANNEL, "admin", app.myCamera.mPwd);
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP:
                    // Payload layout: a little-endian int count at offset 0, then count records of
                    // size bytes each, starting at offset 4. Each record holds a 32-byte SSID,
                    // then mode, encryption type, signal and status at offsets 32 to 35.
                    int cnt = Packet.byteArrayToInt_Little(data, 0);
                    int size = SWifiAp.getTotalSize();
                    // Cleared before parsing, so the list only ever holds the newest reply's
                    // records. A reply with no records leaves it empty.
                    m_wifiList.clear();
                    // The label is reset to the none string first. If no record has status 1, 3 or
                    // 4, it keeps showing none.
                    wiFiSSIDText.setText(getText(R.string.none));
                    wiFiSSIDText.setTypeface(null, Typeface.BOLD);
                    // Parsing needs a positive count and room for at least one 36-byte record
                    // after the 4-byte count. Otherwise the list stays empty.
                    if (cnt > 0 && data.length >= 4 + 36) {
                        int pos = 4;
                        // The loop stops at the count or at the first record whose 36 bytes would
                        // pass the end of data. For example, record 2 starts at 4 + 2*size and is
                        // read only if 4 + 2*size + 36 <= data.length. A count larger than the
                        // payload holds is therefore cut short.
                        for (int i = 0; i < cnt && i * size + pos + 36 <= data.length; ++i) {
                            byte[] ssid = new byte[32];
                            System.arraycopy(data, i*size+pos, ssid, 0, 32);
                            byte mode = data[i*size+pos+32];
                            byte enctype = data[i*size+pos+33];
                            byte signal = data[i*size+pos+34];
                            byte status = data[i*size+pos+35];
                            // Every record read goes into the list, whatever its status, so the
                            // picker lists all of them.
                            m_wifiList.add(new SWifiAp(ssid, mode, enctype, signal, status));

                            // Status decides the label. Status 1 writes the SSID in bold, 3 and 4
                            // write it with the typeface left as it is, and 2 only makes the label
                            // visible. A later record overwrites what an earlier one set.
                            if (status == 1) {
                                wiFiSSIDText.setVisibility(View.VISIBLE);
                                wiFiSSIDText.setText(Utils.getString(ssid));
                                wiFiSSIDText.setTypeface(null, Typeface.BOLD);
                            } else if (status == 2) {
                                wiFiSSIDText.setVisibility(View.VISIBLE);
                            } else if (status == 3) {
                                wiFiSSIDText.setVisibility(View.VISIBLE);
                                wiFiSSIDText.setText(Utils.getString(ssid));
                            } else if (status == 4) {
                                wiFiSSIDText.setVisibility(View.VISIBLE);
                                wiFiSSIDText.setText(Utils.getString(ssid));
                            }
                        }
                    }
                    // Runs whether or not any record was read. An empty or short reply still
                    // removes the spinner and lets the Wi-Fi row be tapped.
                    progresswifi.setVisibility(View.GONE);
                    wifilayout.setEnabled(true);
                    break;
                case 61624:
                    // The overwrite settings requested in onResume. The alarm SD toggle sends them
                    // back with its one byte changed, so every other field keeps the camera's value.
                    dataOverWrite = data;
                    break;
                case 867:
                	 // Byte 4 indexes environment_mode directly, and only 0 to 2 are accepted. The
                	 // row is enabled only then, so mEnvMode holds a real value by the time its
                	 // picker can open.
                	 int env_mode = data[4];
                     if (env_mode >= 0 && env_mode <= 2) {
                         environmentBar.setVisibility(View.GONE);
                         environmentText.setText(getResources().getStringArray(R.array.environment_mode)[env_mode]);
                         enverimentlayout.setEnabled(true);
                         mEnvMode = env_mode;
                     }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Set by reconnectDevice. reconnectClickListener checks it so that a second tap does not start
     * another reconnect.
     */
    private boolean isReconnecting = false;
    private boolean mIsModifyAdvancedSettingAndNeedReconnect = false;
    /**
     * Values the camera reported, -1 until each reply arrives. They serve as the picker's default
     * while the user has not chosen anything.
     */
    private int mVideoQuality = -1;
    private int mVideoFlip = -1;
    private int mEnvMode = -1;
    private int mTimeMark = -1;

    /**
     * Values chosen in the picker screens, -1 until a choice comes back. They take precedence over
     * the camera's values as picker defaults. newVideoQuality is stored one-based, as position +
     * 1.
     */
    private int newVideoQuality = -1;
    private int newVideoFlip = -1;
    private int newEnvMode = -1;
    private int newTimeMark = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bm_monitor_account_layout);

        app = (BabyMonitorApp) getApplication();
        Log.d("mark0115", "Edit Camera(" + app.myCamera.mUID + "," + app.myCamera.mName + "," + app.myCamera.mModel + ")");

        // Registered before initView sends its requests, so that no reply comes before the listener.
        app.myCamera.registerIOTCListener(this);

        initView();

        // Keeps the soft keyboard hidden when the screen opens, even though the name field is on
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    //When user edit the camera name
    public void  onSaveCamName(View view){
        // The name is trimmed first, so a name made only of spaces counts as empty and is refused
        // with the tip toast.
        String  camName = edtNickName.getText().toString().trim();
        Log.d("mark0413", "onSaveCamName " + camName);
        if (camName.isEmpty()) {
            Toast.makeText(this, R.string.tips_camera_name, Toast.LENGTH_SHORT).show();
        } else {
            //update the camName
            app.myCamera.setName(camName);

            //persist to database
            app.saveCamInfo();

            //show message
            Toast.makeText(this, R.string.warn_operation_succeeded, Toast.LENGTH_LONG).show();

            //update to the cloud
            if(app.myCamera.exportStatus().equals("online")) {
                // The camera fields and the email are copied into final locals before the thread
                // starts. The thread therefore sends the values as they were at save time.
                final String argUid = app.myCamera.mUID;
                final String argName = app.myCamera.mName;
                final String argModel = app.myCamera.mModel;
                final String argPassword = app.myCamera.mPwd;
                SharedPreferences sp = getSharedPreferences("sp1215_account", Context.MODE_PRIVATE);
                // The email comes from the sp1215_account preferences. It is null when no "email"
                // key is stored, and it is passed to the bind call as it is.
                final String argEmail = sp.getString("email",null);

                Log.d("mark1216", "get sharedpreferences email:" +argEmail);

                // The bind call runs on its own thread so the main thread is not held while it
                // works. Its result is not reported back to this screen.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("mark1216","http bind("+ argEmail + "," + argUid + "," + argName + ","+argModel);

                        ELSClient.bindUidOnUser(argEmail, argUid, argPassword, argName, argModel);
                    }
                }).start();
            }
        }
    }

    private void initView() {
        title = (TextView) findViewById(R.id.bm_title_text);
        deviceInfo = (RelativeLayout) findViewById(R.id.deviceinfo);
        btnBack = (ImageButton) findViewById(R.id.bm_left_bt);
        snapshot = (ImageView) findViewById(R.id.bm_snapshot);
        uidTxt = (TextView) findViewById(R.id.bm_uid);
        // The back button is made visible here, and its listener is set further down in this
        // method.
        btnBack.setVisibility(View.VISIBLE);
        wiFiSSIDText = (TextView) findViewById(R.id.txtWiFiSSIDId);
        wifilayout = (RelativeLayout) findViewById(R.id.wifilayout);

        // The Wi-Fi row is hidden for models 651, 610N, 631N and 610PoE. The check is exact string
        // equality on mModel.
        if(app.myCamera.mModel.equals("651")|| app.myCamera.mModel.equals("610N") || app.myCamera.mModel.equals("631N") || app.myCamera.mModel.equals("610PoE")){        	
        	wifilayout.setVisibility(View.GONE);
        }
        
        alarmDectLayout = (RelativeLayout) findViewById(R.id.alarmDectLayout);
        videoqualitlayout = (RelativeLayout) findViewById(R.id.videoqualitlayout);
        flipLayout = (RelativeLayout) findViewById(R.id.flipLayout);
        enverimentlayout = (RelativeLayout) findViewById(R.id.enverimentlayout);
        recordschedule = (RelativeLayout) findViewById(R.id.recordschedule);
        changepwd = (RelativeLayout) findViewById(R.id.changepwd);
        memorycardlayout = (RelativeLayout) findViewById(R.id.formatsdcardlayout);
        emailsetting = (RelativeLayout) findViewById(R.id.emailsetting);
        emailsetting.setOnClickListener(clickListener);
        cruise = (RelativeLayout) findViewById(R.id.cruise);
        // The optional rows below are made visible only when their version threshold is met.
        // Otherwise they keep the visibility the layout gives them. Cruise needs version 134 or
        // later and model 610.
        if(app.myCamera.version>=134 &&app.myCamera.mModel.equals("610")){          
            cruise.setVisibility(View.VISIBLE);
        }
        cruise.setOnClickListener(clickListener);
        if(app.myCamera.version>=86){
            emailsetting.setVisibility(View.VISIBLE);
        }
        if(app.myCamera.version>=101){
            recordschedule.setVisibility(View.VISIBLE);
        }
        dropboxlayout=(RelativeLayout)findViewById(R.id.dropboxlayout);
        dropboxlayout.setOnClickListener(clickListener);
        if(app.myCamera.version>=112){
        }
        
        tbAlarmSD = (ToggleButton)findViewById(R.id.tb_alarmSD);
        tbAlarmSD.setOnClickListener(clickListener);

        // These three rows stay disabled until myHandler receives a valid reply for each, so taps
        // made before then do nothing.
        flipLayout.setEnabled(false);
        enverimentlayout.setEnabled(false);
        wifilayout.setEnabled(false);

        videoQualityText = (TextView) findViewById(R.id.txtVideoQualityId);
        videoFlipText = (TextView) findViewById(R.id.txtVideoFlipId);
        environmentText = (TextView) findViewById(R.id.txtEnvironmentId);

        videoQualityBar = (ProgressBar) findViewById(R.id.progressVideoQuality);
        videoFlipBar = (ProgressBar) findViewById(R.id.progressVideoFlip);
        environmentBar = (ProgressBar) findViewById(R.id.progressEnvironment);

        progresswifi = (ProgressBar) findViewById(R.id.progresswifi);

        wifilayout.setOnClickListener(clickListener);
        alarmDectLayout.setOnClickListener(clickListener);
        videoqualitlayout.setOnClickListener(clickListener);
        flipLayout.setOnClickListener(clickListener);
        enverimentlayout.setOnClickListener(clickListener);
        deviceInfo.setOnClickListener(clickListener);
        changepwd.setOnClickListener(clickListener);
        memorycardlayout.setOnClickListener(clickListener);
        recordschedule.setOnClickListener(clickListener);

        enverimentlistlayout = (RelativeLayout) findViewById(R.id.environmentlistlayout);
        enverimentlistlayout.setOnClickListener(clickListener);

        videomodle = (RelativeLayout) findViewById(R.id.videomodlelayout);
        videomodle.setOnClickListener(clickListener);

        nightvision = (RelativeLayout) findViewById(R.id.nightvisionlayout);
        nightvision.setOnClickListener(clickListener);

        sharelayout = (RelativeLayout) findViewById(R.id.sharelayout);
        sharelayout.setOnClickListener(clickListener);

        nvsensitivitylayout = (RelativeLayout) findViewById(R.id.nvsensitivitylayout);
        nvsensitivitylayout.setOnClickListener(clickListener);

        timesettings = (RelativeLayout) findViewById(R.id.timesettingslayout);
        timesettings.setOnClickListener(clickListener);

        upgrade = (RelativeLayout) findViewById(R.id.upgradelayout);
        upgrade.setOnClickListener(clickListener);

        temperature = (RelativeLayout) findViewById(R.id.templayout);
        temperature.setOnClickListener(clickListener);

        reset = (RelativeLayout) findViewById(R.id.resetlayout);
        reset.setOnClickListener(clickListener);

        alarm_schedule= (RelativeLayout) findViewById(R.id.alarm_schedule);
        alarm_schedule.setOnClickListener(clickListener);
        if(app.myCamera.version>=117){
            alarm_schedule.setVisibility(View.VISIBLE);
        }

        talksetting = (RelativeLayout) findViewById(R.id.talksetlayout);
        talksetting.setOnClickListener(clickListener);
        // The talk setting row is hidden for models 631, 650, 651 and 631N.
        if(app.myCamera.mModel.equals("631") || app.myCamera.mModel.equals("650") || app.myCamera.mModel.equals("651") || app.myCamera.mModel.equals("631N")){
	            talksetting.setVisibility(View.GONE);
	    }

        ptz_speed = (RelativeLayout) findViewById(R.id.ptz_speed);
        ptz_speed.setOnClickListener(clickListener);
        // The PTZ speed row needs both conditions: version 113 or later, and model 620, 610 or
        // 610N.
        if((app.myCamera.version>=113)&&(app.myCamera.mModel.equals("620")|| app.myCamera.mModel.equals("610") || app.myCamera.mModel.equals("610N"))){
            ptz_speed.setVisibility(View.VISIBLE);
        }

        title.setText(R.string.setting);
        btnBack.setOnClickListener(backClickListener);

        // Shows the UID the camera was opened with. The name is filled in separately, in onResume.
        uidTxt.setText(app.myCamera.mUID);

        if (app.myCamera != null) {
            // Five read requests go out on the default channel: stream control, video mode, type
            // 866 with an environment request body, the Wi-Fi list, and type 61542 with a time
            // mark request body. Replies arrive later through receiveIOCtrlData, using the
            // listener already registered in onCreate.
            app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(0));
            app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEO_MODE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(0));
            app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 866, AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentReq.parseContent(0));
            app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
            app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61542, AVIOCTRLDEFs.SMsgAVIoctrlGetTimeMarkReq.parseContent());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. After this call, later replies from the camera
        // are no longer posted to this activity's handler.
        app.myCamera.unregisterIOTCListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The name field is looked up and refilled on every resume. A name changed elsewhere while
        // this screen was hidden shows here, and any unsaved text typed here is replaced.
        edtNickName = (EditText) findViewById(R.id.bm_name_edit);
        edtNickName.setText(app.myCamera.mName);
        Log.d("mark0115","SET Name(" +app.myCamera.mName +"," + edtNickName.getText().toString() +")");

        // Asks for the overwrite settings each time the screen resumes, so the type 61624 reply
        // refreshes dataOverWrite before the toggles use it again.
        app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61623, AVIOCTRLDEFs.SMsgAVIoctrGetOverWriteReq.parseContent());
        
        // Both receivers are unregistered in onPause, so they are active only while this screen is
        // in the foreground.
        HomeWatcherReceive.registerHomeKeyReceiver(this);
        BatteryWatcherReceive.registerScreenOffReceiver(this);
   }

    @Override
    protected void onPause() {
        super.onPause();
        HomeWatcherReceive.unregisterHomeKeyReceiver(this);
        BatteryWatcherReceive.unregisterScreenOffReceiver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back goes explicitly to BMLiveViewActivity1 with isSetWifiUID false and then
            // finishes this screen. The title bar back button does the same.
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(BMEditDeviceActivity.this, BMLiveViewActivity1.class);
                intent.putExtra("isSetWifiUID", false);
                startActivity(intent);
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same route as the hardware back key: open the live view with isSetWifiUID false and close
     * this screen.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(BMEditDeviceActivity.this, BMLiveViewActivity1.class);
            intent.putExtra("isSetWifiUID", false);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an Intent or without extras is ignored entirely, whatever its request
        // code.
        Bundle bundle = null;
        if (data != null) {
            bundle = data.getExtras();
        }
        if (bundle != null) {

            // Each case reads the extras of the screen it started. Codes 1 to 4 expect an int
            // under "position", and only labels or fields change here; nothing is sent to the
            // camera.
            switch (requestCode) {
                case REQUEST_CODE_ADVANCED:
                    if (resultCode == RESULT_OK) {
                        bundle = data.getExtras();
                        nikName = bundle.getString("nikeName");
                        newPW = bundle.getString("newPw");

                        if (newPW != app.myCamera.mPwd) {
                        }
                        if (nikName.equals(nikName)) {

                        } else {
                            app.myCamera.mName = nikName;
                        }
                    }
                    break;
                case 1:
                    if (resultCode == RESULT_OK) {
                        // Picker positions are zero-based while quality levels are one-based.
                        // Position 1 gives quality 2 and text entry 1. A position of -1 gives 0
                        // and leaves the text unchanged.
                        newVideoQuality = bundle.getInt("position") + 1;
                        if (newVideoQuality != 0) {
                            videoQualityText.setText(getResources().getStringArray(R.array.video_quality)[newVideoQuality - 1]);
                        }
                    }
                    break;
                case 2:
                    if (resultCode == RESULT_OK) {
                        // Flip and environment positions are stored as they are and used directly
                        // as array indexes. A position of -1 means no choice was made.
                        newVideoFlip = bundle.getInt("position");
                        if (newVideoFlip != -1) {
                            videoFlipText.setText(getResources().getStringArray(R.array.video_flip)[newVideoFlip]);
                        }
                    }
                    break;
                case 3:
                    if (resultCode == RESULT_OK) {
                        newEnvMode = bundle.getInt("position");
                        if (newEnvMode != -1) {
                            environmentText.setText(getResources().getStringArray(R.array.environment_mode)[newEnvMode]);
                        }
                    }
                    break;
                case 4:
                    if (resultCode == RESULT_OK) {
                        // The position indexes m_wifiList, the list the picker's arrays were built
                        // from in the click listener. It matches only while no new list reply has
                        // refilled the list in between.
                        int wifi = bundle.getInt("position");
                        if (wifi != -1) {
                            wiFiSSIDText.setText(Utils.getString(m_wifiList.get(wifi).ssid));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int fps, int incompleteFrameCount) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
       
        // Session result codes are posted with no data. The UUID comparison drops reports from
        // other cameras, and the cast expects every Camera passed in to be a MyCamera.
        if (app.myCamera.getUUID().equalsIgnoreCase(((MyCamera) camera).getUUID())) {
            // obtainMessage takes a Message from the shared pool and sets myHandler as its target.
            Message msg = myHandler.obtainMessage();
            msg.what = resultCode;
            myHandler.sendMessage(msg);
        }
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
       
        if (app.myCamera.getUUID().equalsIgnoreCase(((MyCamera) camera).getUUID())) {
            Message msg = myHandler.obtainMessage();
            msg.what = resultCode;
            myHandler.sendMessage(msg);
        }
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        
        // The payload goes into a Bundle under "data", and the message type becomes msg.what. All
        // parsing and view updates then happen in myHandler.
        if (app.myCamera.getUUID().equalsIgnoreCase(((MyCamera) camera).getUUID())) {
            Message msg = myHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            msg.what = avIOCtrlMsgType;
            msg.setData(bundle);
            myHandler.sendMessage(msg);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wifilayout:
                    // Builds parallel arrays with one slot per access point, in list order, for
                    // the picker. "defaultValue" is the index whose SSID equals the label, or -1
                    // when the label is empty or matches no entry, as when it shows the none
                    // string. If two points share an SSID, the later index wins.
                    String arySSID[] = new String[m_wifiList.size()];
                    byte modes[] = new byte[m_wifiList.size()];
                    byte enctypes[] = new byte[m_wifiList.size()];
                    byte signals[] = new byte[m_wifiList.size()];
                    int wifiDefaultValue = -1;
                    String wifiname = wiFiSSIDText.getText().toString();
                    int len = m_wifiList.size();
                    for (int i = 0; i < len; i++) {
                        if (!TextUtils.isEmpty(wifiname) && (wifiname.equals(Utils.getString(m_wifiList.get(i).ssid)))) {
                            wifiDefaultValue = i;
                        }
                        arySSID[i] = Utils.getString(m_wifiList.get(i).ssid);
                        modes[i] = m_wifiList.get(i).mode;
                        enctypes[i] = m_wifiList.get(i).enctype;
                        signals[i] = m_wifiList.get(i).signal;
                    }
                    Intent intent1 = new Intent();
                    intent1.setClass(BMEditDeviceActivity.this, BMAdvancedSetChangeActivity.class);
                    Bundle bundle1 = new Bundle();
                    // "from" carries the same value as the request code: 4 here, 2 for flip, 3 for
                    // environment.
                    bundle1.putInt("from", 4);
                    bundle1.putInt("defaultValue", wifiDefaultValue);
                    bundle1.putStringArray("wifiArray", arySSID);
                    bundle1.putByteArray("modes", modes);
                    bundle1.putByteArray("enctypes", enctypes);
                    bundle1.putByteArray("signals", signals);
                    intent1.putExtras(bundle1);
                    startActivityForResult(intent1, 4);
                    break;
                case R.id.talksetlayout:
                    Intent intent0 = new Intent();
                    intent0.setClass(BMEditDeviceActivity.this, BMTalkSettingsActivity.class);
                    startActivity(intent0);
                    break;
                case R.id.alarmDectLayout:
                    Intent intent11 = new Intent();
                    intent11.setClass(BMEditDeviceActivity.this, BmAlarmSettingActivity.class);
                    startActivity(intent11);
                    break;
                case R.id.videoqualitlayout:
                    Intent intent2 = new Intent();
                    intent2.setClass(BMEditDeviceActivity.this, VideoSettingActivity.class);
                    startActivity(intent2);
                    break;
                case R.id.flipLayout:
					Intent intent3 = new Intent();
					intent3.setClass(BMEditDeviceActivity.this, BMAdvancedSetChangeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("from", 2);
					// The user's last pick, which has not been sent, wins over the camera's
					// reported value as the picker's default.
					if (newVideoFlip != -1) {
						bundle.putInt("defaultValue", newVideoFlip);
					} else {
						bundle.putInt("defaultValue", mVideoFlip);
					}
					intent3.putExtras(bundle);
					startActivityForResult(intent3, 2);
                    break;
                case R.id.enverimentlayout:
                    Intent intent4 = new Intent();
                    intent4.setClass(BMEditDeviceActivity.this, BMAdvancedSetChangeActivity.class);
                    Bundle bundle4 = new Bundle();
                    bundle4.putInt("from", 3);
                    // Same choice of default as for flip: the user's pick if there is one,
                    // otherwise the camera's environment mode.
                    if (newEnvMode != -1) {
                        bundle4.putInt("defaultValue", newEnvMode);
                    } else {
                        bundle4.putInt("defaultValue", mEnvMode);
                    }
                    intent4.putExtras(bundle4);
                    startActivityForResult(intent4, 3);
                    break;
                case R.id.changepwd:
                    Log.d("mark0312", "Change password");
                    Intent intent5 = new Intent();
                    intent5.setClass(BMEditDeviceActivity.this, SP_ChangePassword_Activity.class);
                    startActivity(intent5);
                    break;
                case R.id.formatsdcardlayout:
                    Intent intent6 = new Intent();
                    intent6.setClass(BMEditDeviceActivity.this, MemoryCardActivity.class);
                    startActivity(intent6);

                    break;
                case R.id.timesettingslayout:
                    Intent timesettings = new Intent();
                    timesettings.setClass(BMEditDeviceActivity.this, BMTimesettingsActivity.class);
                    startActivity(timesettings);
                    break;
                case R.id.upgradelayout:
                    Intent upgrade = new Intent();
                    upgrade.setClass(BMEditDeviceActivity.this, BMUpgradeActivity.class);
                    startActivity(upgrade);
                    break;
                case R.id.resetlayout:
                    Intent reset = new Intent();
                    reset.setClass(BMEditDeviceActivity.this, ResetActivity.class);
                    startActivity(reset);
                    break;
                case R.id.videomodlelayout:
                    Intent avideomodle = new Intent();
                    avideomodle.setClass(BMEditDeviceActivity.this, BMAvideomodleActivity1.class);
                    startActivity(avideomodle);
                    break;
                // Both schedule rows open RecordScheduleTimeActivity. The "type" extra tells them
                // apart: 0 here, 1 for the alarm schedule.
                case R.id.recordschedule:
                    Intent recordschedule = new Intent();
                    recordschedule.setClass(BMEditDeviceActivity.this, RecordScheduleTimeActivity.class);
                    recordschedule.putExtra("type", 0);
                    startActivity(recordschedule);
                    break;
                case R.id.alarm_schedule:
                    Intent alarmschedule = new Intent();
                    alarmschedule.setClass(BMEditDeviceActivity.this, RecordScheduleTimeActivity.class);
                    alarmschedule.putExtra("type", 1);
                    startActivity(alarmschedule);
                    break;
                case R.id.nvsensitivitylayout:
                    Intent nvsensitivity = new Intent();
                    nvsensitivity.setClass(BMEditDeviceActivity.this, NightVisionBrightness.class);
                    startActivity(nvsensitivity);
                    break;
                case R.id.nightvisionlayout:
                    Intent nightvision = new Intent();
                    nightvision.setClass(BMEditDeviceActivity.this, NightVisionActivity.class);
                    startActivity(nightvision);
                    break;
                case R.id.templayout:
                    startActivity(new Intent(BMEditDeviceActivity.this, BMTemperatureActivity.class));
                    break;
                case R.id.environmentlistlayout:
                    startActivity(new Intent(BMEditDeviceActivity.this, BMAtmosphereChatActivity1.class));
                    break;
                case R.id.cruise:
                    Intent cruise = new Intent();
                    cruise.setClass(BMEditDeviceActivity.this, CruiseListActivity.class);
                    startActivity(cruise);
                    break;
                case R.id.emailsetting:
                    Intent emailsetting = new Intent();
                    emailsetting.setClass(BMEditDeviceActivity.this, EmailSelectActivity.class);
                    startActivity(emailsetting);
                    break;
                case R.id.ptz_speed:
                    Intent ptz_speed = new Intent();
                    ptz_speed.setClass(BMEditDeviceActivity.this, PTZSpeedSettingsActivity.class);
                    startActivity(ptz_speed);
                    break;

                case R.id.tb_alarmSD: 
                	// A ToggleButton has already flipped when its click listener runs, so
                	// isChecked is the new state. Byte 18 becomes 1 or 0 and the whole array is
                	// sent with type 61629.
                	ToggleButton tb = (ToggleButton)v;
                	if(tb.isChecked())
                	{
                		dataOverWrite[18] = (byte)1;
                	}
                	else
                	{
                		dataOverWrite[18] = (byte)0;
                	}
                	app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61629, AVIOCTRLDEFs.SMsgAVIoctrSetOverWriteReq.parseContent(dataOverWrite));
                    break;
                case R.id.tb_outoOverwrite:
                	// Same pattern for byte 0. Both toggles edit the one shared array, so a change
                	// made by one toggle is kept when the other sends.
                	ToggleButton tbview = (ToggleButton)v;
                	if(tbview.isChecked())
                	{
                		dataOverWrite[0] = (byte)1;
                	}
                	else
                	{
                		dataOverWrite[0] = (byte)0;
                	}
                	app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61629, AVIOCTRLDEFs.SMsgAVIoctrSetOverWriteReq.parseContent(dataOverWrite));
                    break;
            }
        }
    };

    /**
     * Marks a reconnect as in progress and rebuilds the session as in case 801. It then asks for
     * device info on the new session.
     */
    public void reconnectDevice() {
        isReconnecting = true;
        app.myCamera.disconnect();
        app.myCamera.connect(app.myCamera.mUID);
        app.myCamera.start(Camera.DEFAULT_AV_CHANNEL, "admin", app.myCamera.mPwd);
        app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
    }

    private View.OnClickListener reconnectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ignores taps while isReconnecting is set, so only one reconnect sequence starts.
            if (!isReconnecting) {
                reconnectDevice();
            }
        }
    };

	// Overwrite settings sent to the camera, as the 61624 reply gave them; index 0 = auto overwrite,
	// index 18 = alarm SD recording
	byte[] dataOverWrite = new byte[20];

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
