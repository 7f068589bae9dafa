/*
 * Lets the user step a camera's microphone and speaker volume up or down, and sends each new pair
 * of levels to the camera as IOCTRL messages. onResume registers this activity as the camera
 * listener and asks for the current levels (61627). The reply (61628) arrives in
 * receiveIOCtrlData, is passed to handler, and fills the two labels. Each button tap reads the
 * labels back, moves one level, writes the changed bytes into the last reply payload and sends it
 * as 61625; the camera's 61626 reply then updates mic and spe and raises a toast. On the wire a
 * level is 1 to 10, shown as min, 1 to 8, max.
 */
package com.norsalin.ipcam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

public class BMTalkSettingsActivity extends Activity implements IRegisterIOTCListener, View.OnClickListener {

    private ImageView speUp, speDown, micUp, micDown;

    private ImageButton back;

    private TextView title;

    /**
     * Replaced by each volume reply's payload (61626, 61628) in handleMessage; other replies leave
     * it. onClick writes bytes 4 and 5 into it and sends the whole array back.
     */
    private byte[] data = new byte[4];

    private TextView speText, micText;

    /**
     * Last wire levels (1 to 10 when in range) from the camera's replies. onClick declares locals
     * with the same names, so only handleMessage changes these fields.
     */
    int spe, mic;

    /**
     * Labels built from the get reply. A level outside 1 to 10 leaves the previous label in place,
     * which is null before the first reply.
     */
    String speStr, micStr;

    private BabyMonitorApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bmtalk_settings);
        app = (BabyMonitorApp) getApplication();
        initview();
    }

    private void initview() {
        speUp = (ImageView) findViewById(R.id.sound_up_spe);
        speDown = (ImageView) findViewById(R.id.sound_down_spe);
        micUp = (ImageView) findViewById(R.id.sound_up_mic);
        micDown = (ImageView) findViewById(R.id.sound_down_mic);

        // 返回
        back = (ImageButton) findViewById(R.id.bm_left_bt);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.bm_title_text);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.video_tips45);
        speUp.setOnClickListener(this);
        speDown.setOnClickListener(this);
        micUp.setOnClickListener(this);
        micDown.setOnClickListener(this);

        speText = (TextView) findViewById(R.id.sound_text_spe);
        micText = (TextView) findViewById(R.id.sound_text_mic);

    }

    /**
     * The frame, session and channel callbacks of IRegisterIOTCListener are left empty, because
     * this screen only uses IOCTRL replies.
     */
    @Override
    public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, int onlineNm,
                                 int frameCount, int incompleteFrameCount) {
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Only the two volume replies carry a payload this screen keeps. Any other message
            // type leaves data as it was and matches no case below.
            if (msg.what == 61626 || msg.what == 61628) {
                data = msg.getData().getByteArray("data");
            }
            switch (msg.what) {
                case 61626: // set volume response

                    // Byte 4 is the microphone and byte 5 the speaker, the same layout onClick
                    // writes.
                    int newMic = data[4];
                    int newSpe = data[5];

                    // 麦克风
                    if (newMic == mic) {
                        // When the microphone level is unchanged, the toast shows the speaker's
                        // new level through getVolume. The second check does the same for the
                        // microphone, and both toasts appear when neither level moved.
                        Toast.makeText(BMTalkSettingsActivity.this, getResources().getString(R.string.video_tips43) + getVolume(newSpe),
                                Toast.LENGTH_SHORT).show();
                    }
                    // 扬声器
                    if (newSpe == spe) {
                        Toast.makeText(BMTalkSettingsActivity.this, getResources().getString(R.string.video_tips44) + getVolume(newMic),
                                Toast.LENGTH_SHORT).show();
                    }
                    // Stored after the comparisons, so the next set reply is compared against
                    // these values.
                    mic = newMic;
                    spe = newSpe;
                    break;

                case 61628: // get volume response

                    mic = data[4];
                    // Wire 2 to 9 shows as 1 to 8; for example 5 shows "4". Wire 1 and 10 show the
                    // min and max strings.
                    if (mic > 1 && mic < 10) {
                        micStr = mic - 1 + "";
                    } else if (mic == 1) {
                        micStr = getResources().getString(R.string.min);
                    } else if (mic == 10) {
                        micStr = getResources().getString(R.string.max);
                    }
                    if (micText != null) {
                        micText.setText(micStr);
                    }

                    spe = data[5];
                    if (spe > 1 && spe < 10) {
                        speStr = spe - 1 + "";
                    } else if (spe == 1) {
                        speStr = getResources().getString(R.string.min);
                    } else if (spe == 10) {
                        speStr = getResources().getString(R.string.max);
                    }
                    if (speText != null) {
                        speText.setText(speStr);
                    }

                    break;
            }
        }
    };

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        // The payload goes into a Bundle under "data", with the IOCTRL type as msg.what, and is
        // posted to handler so views are only touched on the handler's thread.
        Message msg = Message.obtain();
        msg.what = avIOCtrlMsgType;
        Bundle b = new Bundle();
        b.putByteArray("data", data);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {

        // The labels, not the spe and mic fields, are the source of the current levels for a tap.
        String speStrText = speText.getText().toString().trim();
        String micStrText = micText.getText().toString().trim();

        // Nothing is sent while either label is empty.
        if (TextUtils.isEmpty(micStrText) || TextUtils.isEmpty(speStrText)) {
            return;
        }

        int spe = 0, mic = 0;
        // The min and max strings map to 0 and 9, so a label reads as a display level from 0 to 9.
        if (speStrText.equals(getResources().getString(R.string.min))) {
            speStrText = "0";
        } else if (speStrText.equals(getResources().getString(R.string.max))) {
            speStrText = "9";
        }

        if (micStrText.equals(getResources().getString(R.string.min))) {
            micStrText = "0";
        } else if (micStrText.equals(getResources().getString(R.string.max))) {
            micStrText = "9";
        }

        spe = Integer.parseInt(speStrText);
        mic = Integer.parseInt(micStrText);
        switch (v.getId()) {
            case R.id.sound_up_spe:
                // Up stops at 9: from 8 it moves to 9 and shows max, and at 9 nothing changes. For
                // example, label "8" becomes max and is sent as 10.
                if (spe < 8) {
                    spe++;
                    speText.setText(spe + "");
                } else if (spe == 8) {
                    spe++;
                    speText.setText(getResources().getString(R.string.max));
                }
                break;
            case R.id.sound_down_spe:
                // Down stops at 0: from 1 it moves to 0 and shows min, and at 0 nothing changes.
                if (spe > 1) {
                    spe--;
                    speText.setText(spe + "");
                } else if (spe == 1) {
                    spe--;
                    speText.setText(getResources().getString(R.string.min));
                }

                break;
            case R.id.sound_up_mic:

                if (mic < 8) {
                    mic++;
                    micText.setText(mic + "");
                } else if (mic == 8) {
                    mic++;
                    micText.setText(getResources().getString(R.string.max));
                }
                break;
            case R.id.sound_down_mic:

                if (mic > 1) {
                    mic--;
                    micText.setText(mic + "");
                } else if (mic == 1) {
                    mic--;
                    micText.setText(getResources().getString(R.string.min));
                }
                break;
        }
        // Display level plus one gives the wire level from 1 to 10, and the other bytes of the
        // last reply payload are sent back unchanged. A tap at a limit still sends the unchanged
        // levels.
        data[4] = (byte) (mic + 1);
        data[5] = (byte) (spe + 1);
        app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61625,
                AVIOCTRLDEFs.SMsgAVIoctrSetSoundReq.parseContent(data));
    }

    /**
     * Formats a wire level the same way as the get reply does. Values outside 1 to 10 return an
     * empty string.
     */
    public String getVolume(int volume) {
        String str = "";
        if (volume > 1 && volume < 10) {
            str = volume - 1 + "";
        } else if (volume == 1) {
            str = getResources().getString(R.string.min);
        } else if (volume == 10) {
            str = getResources().getString(R.string.max);
        }
        return str;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each registration here is undone in onPause, so the receivers and the camera listener
        // are active only while the screen is resumed.
        HomeWatcherReceive.registerHomeKeyReceiver(this);
        BatteryWatcherReceive.registerScreenOffReceiver(this);
        app.myCamera.registerIOTCListener(this);
        // Asks for the current levels every time the screen resumes. The 61628 reply refills both
        // labels.
        app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61627, AVIOCTRLDEFs.SMsgAVIoctrGetSoundReq.parseContent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        HomeWatcherReceive.unregisterHomeKeyReceiver(this);
        BatteryWatcherReceive.unregisterScreenOffReceiver(this);
        app.myCamera.unregisterIOTCListener(this);
    }
}
