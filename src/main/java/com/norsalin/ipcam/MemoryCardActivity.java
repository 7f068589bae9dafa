/*
 * Shows and edits a camera's memory-card settings through IOTC control messages. onCreate
 * registers this activity as a listener and sends the queries. receiveIOCtrlData passes each reply
 * from app.myCamera to myHandler, which sets the toggles, spinners and capacity text and caches
 * the reply bytes. A user change writes into those cached copies and sends them back whole, so
 * each setter needs its matching reply first, which the read flags check. Formatting the card goes
 * through a confirm dialog, and its result comes back as message 897.
 */
package com.norsalin.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.norsalin.ipcam.broadcast.BatteryWatcherReceive;
import com.norsalin.ipcam.broadcast.HomeWatcherReceive;
import com.norsalin.ipcam.mycamera.MyCamera;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.List;

public class MemoryCardActivity extends Activity implements
        IRegisterIOTCListener {
    /**
     * These motion fields are copied from the 61462 reply. The 61463 request resends all of them,
     * so toggling SD recording changes only sdRecEnable. Before that reply arrives, the fields are
     * zero and the toggle sends nothing.
     */
    byte motionEnable;
    byte motionSensitivity;
    byte emailEnable;
    byte ftpEnable;
    byte outAlarmEnable;
    byte scheduleEnable;
    byte time;
    byte sdRecEnable;
    /**
     * Set when the 61462 reply has filled the motion fields; until then the SD recording toggle
     * sends nothing.
     */
    private boolean motionRead = false;
    /**
     * Follows the 61624 reply layout. Byte 0 is auto overwrite, 16 is SD recording on alarm, 17 is
     * the manual duration in minutes and 18 is snapshot. Bytes 20 to 23 hold the alarm duration in
     * seconds as an int. The handler replaces this array with the reply array itself.
     */
    byte[] dataOverWrite = new byte[24];
    /**
     * Set when the 61624 reply has filled dataOverWrite. Until then the toggles and spinners that
     * send it send nothing, since the buffer would set every other field to zero.
     */
    private boolean overWriteRead = false;
    private ToggleButton tbAlarmSD, tbOverWrite;
    private TextView title;
    private ImageButton back;
    private TextView sd_capacity;
    private ToggleButton tb_alarmRecordSD;
    private BabyMonitorApp app;
    private ToggleButton tb_recordaudioenable;
    private ToggleButton tb_snapshot;
    private LinearLayout layout;
    private RelativeLayout audiorecord;
    private RelativeLayout formatsdcardlayout;
    private TextView tips;

    private Spinner alarm_duration_spinner;
    private ArrayAdapter<String> alarm_adapter;
    private List<String> list = new ArrayList<String>();
    /**
     * Twenty entries from 6 s to 25 s, so index i means i + 6 seconds. setDurationRecord and the
     * 61624 handler both rely on that offset.
     */
    private String[] duration_list = {"6s", "7s", "8s", "9s", "10s", "11s", "12s", "13s", "14s", "15s", "16s", "17s", "18s", "19s", "20s", "21s", "22s", "23s", "24s", "25s"};


    private Spinner manu_duration_spinner;
    private ArrayAdapter<String> manu_adapter;


    /**
     * Filled in onCreate with 1min to 60min, so index i means i + 1 minutes, the value kept in
     * byte 17.
     */
    private String[] manu_duration_list = new String[60];

    private RelativeLayout record_duration_layout;

    private View.OnClickListener Listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Byte 16 is the same flag the 61624 handler shows in tbAlarmSD. The whole cached
                // buffer goes out with 61629, so every byte this screen does not edit keeps the
                // camera's value.
                case R.id.tb_alarmSD:
                    if (!overWriteRead)
                        break;
                    ToggleButton tb = (ToggleButton) v;
                    if (tb.isChecked() == true)
                        dataOverWrite[16] = 1;
                    else
                        dataOverWrite[16] = 0;

                    app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                            61629,
                            AVIOCTRLDEFs.SMsgAVIoctrSetOverWriteReq
                                    .parseContent(dataOverWrite));

                    break;
                // Byte 0 is the auto-overwrite flag, which the 61624 handler reads into
                // tbOverWrite.
                case R.id.tb_outoOverwrite:
                    if (!overWriteRead)
                        break;
                    ToggleButton tbview = (ToggleButton) v;
                    if (tbview.isChecked() == true)
                        dataOverWrite[0] = 1;
                    else
                        dataOverWrite[0] = 0;
                    app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                            61629,
                            AVIOCTRLDEFs.SMsgAVIoctrSetOverWriteReq
                                    .parseContent(dataOverWrite));

                    break;
                case R.id.tb_alarmRecordSD:
                    if (!motionRead)
                        break;
                    ToggleButton tbview1 = (ToggleButton) v;
                    if (tbview1.isChecked() == true) {
                        sdRecEnable = 1;
                    } else {
                        sdRecEnable = 0;
                    }

                    app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                            61463,
                            AVIOCTRLDEFs.SMsgAVIoctrlMotionSetReq.parseContent(motionEnable,
                                    motionSensitivity, emailEnable, ftpEnable,
                                    outAlarmEnable, scheduleEnable, time, sdRecEnable));

                    break;
                // Audio recording is a single int with no cached buffer, so this case needs no
                // read guard. Checked sends 1 and unchecked sends 0, and the current value comes
                // back under 61811.
                case R.id.tb_recordaudioenable:
                    ToggleButton tbview2 = (ToggleButton) v;
                    int audioEnable = 0;
                    if (tbview2
                            .isChecked()) {
                        audioEnable = 1;
                    }
                    app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                            61808,
                            AVIOCTRLDEFs.SMsgAVIoctrlSetRecordAudioEnableReq.parseContent(audioEnable));

                    break;

                // Formatting is sent only after the user confirms in showDialog.
                case R.id.formatsdcardlayout:
                    showDialog();
                    break;
                // Byte 18 is the snapshot flag, which the 61624 handler reads into tb_snapshot.
                case R.id.tb_snapshot:
                    if (!overWriteRead)
                        break;
                    ToggleButton snap = (ToggleButton) v;
                    if (snap.isChecked() == true)
                        dataOverWrite[18] = 1;
                    else
                        dataOverWrite[18] = 0;


                    app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                            61629,
                            AVIOCTRLDEFs.SMsgAVIoctrSetOverWriteReq
                                    .parseContent(dataOverWrite));
                    break;
            }
        }
    };
    /**
     * Built while the activity is constructed, this Handler uses the main thread's looper, so the
     * view updates below run there whatever thread delivered the reply.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message holds the raw reply under the key data, put there by receiveIOCtrlData,
            // and msg.what is the reply type.
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("data");
            switch (msg.what) {
                case 61624:
                    // Any value other than 1 shows the toggle unchecked, here and for the other
                    // flags.
                    if (data[0] == 1) {
                        tbOverWrite.setChecked(true);
                    } else {
                        tbOverWrite.setChecked(false);
                    }
                    if (data[16] == 1) {
                        tbAlarmSD.setChecked(true);
                    } else {
                        tbAlarmSD.setChecked(false);
                    }

                    // Bytes 20 to 23 are read only above version 117, the same bound used by
                    // setDurationRecord and by the visibility of record_duration_layout.
                    if (app.myCamera.version > 117) {
                        int seconds = Packet.byteArrayToInt_Little(data, 20);
                        // Converts seconds to a spinner index. For example, 10 s gives index 4,
                        // values below 6 give index 0 and values above 25 the last index.
                        alarm_duration_spinner.setSelection((seconds - 6) >= 0 ? Math.min(seconds - 6, duration_list.length - 1) : 0);
                    }

                    // Byte 17 holds minutes, so 1 selects index 0 ("1min") and 60 selects index
                    // 59.
                    manu_duration_spinner.setSelection(data[17] - 1);

                    if (data[18] == 1) {
                        tb_snapshot.setChecked(true);
                    } else {
                        tb_snapshot.setChecked(false);
                    }

                    // Keeping the camera's own bytes means later 61629 sends repeat its values for
                    // every field this screen leaves alone.
                    dataOverWrite = data;
                    overWriteRead = true;
                    break;

                // The motion reply has bytes 0 to 7 in the same order the 61463 request sends them
                // back.
                case 61462:
                    motionEnable = data[0];
                    motionSensitivity = data[1];
                    emailEnable = data[2];
                    ftpEnable = data[3];
                    outAlarmEnable = data[4];
                    scheduleEnable = data[5];
                    time = data[6];
                    sdRecEnable = data[7];
                    motionRead = true;
                    if (sdRecEnable == 1) {
                        tb_alarmRecordSD.setChecked(true);
                    } else {
                        tb_alarmRecordSD.setChecked(false);
                    }
                    break;
                // The device info reply holds total and free as ints at offsets 40 and 44, shown
                // as free/total. The capacity layout stays hidden until this reply arrives.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP:
                    int total = Packet.byteArrayToInt_Little(data, 40);
                    int free = Packet.byteArrayToInt_Little(data, 44);

                    Log.d("mark0115", "capcity:" + String.valueOf(free) + "/" + String.valueOf(total));

                    sd_capacity.setText(free + "/" + total);
                    layout.setVisibility(View.VISIBLE);
                    break;
                case 897:
                    // data[4] is a signed byte, so a raw 0xFF widens to -1 and shows the
                    // not-supported message. 0 means success, and any other value means failure.
                    int format_result = data[4];
                    Log.d("mark0118", "format result : " + Integer.toString(format_result));
                    if (format_result == 0)
                        Toast.makeText(MemoryCardActivity.this, R.string.format_success, Toast.LENGTH_LONG).show();
                    else if (format_result == -1)
                        Toast.makeText(MemoryCardActivity.this, R.string.not_support_format, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(MemoryCardActivity.this, R.string.format_failed, Toast.LENGTH_LONG).show();
                    break;

                case 61811:

                    // The record-audio reply is an int at offset 0, where 1 means enabled.
                    int result = Packet.byteArrayToInt_Little(data, 0);

                    if (result == 1) {
                        tb_recordaudioenable.setChecked(true);
                    } else {
                        tb_recordaudioenable.setChecked(false);
                    }
                    break;
                default:
                    break;

            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memory_card_activity);
        // onCreate expects app.myCamera to be set, since it reads its version and registers on it
        // with no null check.
        app = ((BabyMonitorApp) MemoryCardActivity.this
                .getApplication());
        back = (ImageButton) findViewById(R.id.bm_left_bt);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        sd_capacity = (TextView) findViewById(R.id.sd_capacity);
        tips = (TextView) findViewById(R.id.tips);
        layout = (LinearLayout) findViewById(R.id.layout);
        title = (TextView) findViewById(R.id.bm_title_text);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.memory_card);

        tbAlarmSD = (ToggleButton) findViewById(R.id.tb_alarmSD);
        tbAlarmSD.setOnClickListener(Listener);

        tbOverWrite = (ToggleButton) findViewById(R.id.tb_outoOverwrite);
        tbOverWrite.setOnClickListener(Listener);

        tb_alarmRecordSD = (ToggleButton) findViewById(R.id.tb_alarmRecordSD);
        tb_alarmRecordSD.setOnClickListener(Listener);

        audiorecord = (RelativeLayout) findViewById(R.id.audiorecord);
        if (app.myCamera.version > 110) {
        }

        tb_recordaudioenable = (ToggleButton) findViewById(R.id.tb_recordaudioenable);
        tb_recordaudioenable.setOnClickListener(Listener);

        formatsdcardlayout = (RelativeLayout) findViewById(R.id.formatsdcardlayout);
        formatsdcardlayout.setOnClickListener(Listener);

        tb_snapshot = (ToggleButton) findViewById(R.id.tb_snapshot);
        tb_snapshot.setOnClickListener(Listener);

        alarm_duration_spinner = (Spinner) findViewById(R.id.duration_spinner);
        //将可选内容与ArrayAdapter连接起来
        alarm_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                duration_list);
        //设置下拉列表的风格
        alarm_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        alarm_duration_spinner.setAdapter(alarm_adapter);
        //添加事件Spinner事件监听
        alarm_duration_spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setDurationRecord(position);


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Builds the 60 labels: i runs from 1 to 60 and lands at index i - 1.
        for (int i = 1; i < 61; i++) {
            manu_duration_list[i - 1] = i + "min";
        }

        manu_duration_spinner = (Spinner) findViewById(R.id.manu_duration_spinner);
        manu_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                manu_duration_list);

        manu_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        manu_duration_spinner.setAdapter(manu_adapter);
        //添加事件Spinner事件监听
        manu_duration_spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setSDDurationRecord(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Shown only above version 117, the same bound setDurationRecord and the handler use.
        // Otherwise the row keeps the visibility set in the layout.
        record_duration_layout = (RelativeLayout) findViewById(R.id.record_duration_layout);
        if (app.myCamera.version > 117) {
            record_duration_layout.setVisibility(View.VISIBLE);
        }


        // Initial queries, all sent with the empty GetOverWrite payload. myHandler reads the
        // answers under 61624, 817, 61462 and 61811. The listener is registered first, so that
        // no answer comes before it.
        app.myCamera.registerIOTCListener(this);
        // Asks for the overwrite buffer. Its 61624 reply unlocks every 61629 send on this screen.
        app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                61623, AVIOCTRLDEFs.SMsgAVIoctrGetOverWriteReq
                        .parseContent());
        // Device info request, whose reply fills the card capacity text.
        app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrGetOverWriteReq
                        .parseContent());
        app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                61461, AVIOCTRLDEFs.SMsgAVIoctrGetOverWriteReq
                        .parseContent());//get alarm state sd

        app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                61461, AVIOCTRLDEFs.SMsgAVIoctrGetOverWriteReq
                        .parseContent());//get alarm state sd

        // 61810 asks for the record-audio state, which comes back under 61811.
        app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61810, AVIOCTRLDEFs.SMsgAVIoctrGetOverWriteReq
                .parseContent());


    }

    /**
     * Registers the IOTC listener and the home-key and screen-off receivers each time the screen
     * comes to the front. onPause removes all three.
     */
    protected void onResume() {
        super.onResume();
        app.myCamera.registerIOTCListener(this);
        HomeWatcherReceive.registerHomeKeyReceiver(this);
        BatteryWatcherReceive.registerScreenOffReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HomeWatcherReceive.unregisterHomeKeyReceiver(this);
        BatteryWatcherReceive.unregisterScreenOffReceiver(this);
        // After this, replies are not delivered to myHandler until onResume registers again.
        app.myCamera.unregisterIOTCListener(this);
    }

    /**
     * Only Yes sends the format request 896 on channel 0, and No just closes the dialog. The
     * handler reports the 897 result as a toast.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(getResources().getString(R.string.video_tips3))
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                if (null != app.myCamera) {
                                    app.myCamera
                                            .sendIOCtrl(
                                                    0,
                                                    896,
                                                    AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageReq
                                                            .parseContent(0));
                                }
                            }
                        })

                .setNegativeButton(R.string.no, null);
        builder.show();
    }

    /**
     * This settings screen uses none of the video, frame, session or channel callbacks. Only
     * receiveIOCtrlData does work.
     */
    @Override
    public void receiveFrameData(Camera camera, int sessionChannel,
                                 Bitmap bmp) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitrate,
                                 int framerate, int onlineNm, int frameCount,
                                 int incompleteFrameCount) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,
                                  byte[] data) {
        // Only replies whose camera UUID matches app.myCamera, ignoring case, are forwarded. The
        // cast assumes each reporting camera is a MyCamera.
        if (app.myCamera.getUUID().equalsIgnoreCase(((MyCamera) camera).getUUID())) {
            // Passes the type and bytes to myHandler rather than touching views on the calling
            // thread.
            Message msg = myHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            msg.what = avIOCtrlMsgType;
            msg.setData(bundle);
            myHandler.sendMessage(msg);
        }

    }

    /**
     * Stores the spinner index as minutes in byte 17. For example, index 9 is sent as 10. It is
     * skipped before the 61624 reply.
     */
    public void setSDDurationRecord(int position) {
        if (!overWriteRead) {
            return;
        }
        // position runs from 0 to 59, so the stored minutes stay in 1 to 60 and fit in a byte.
        dataOverWrite[17] = (byte) (position + 1);
        app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                61629,
                AVIOCTRLDEFs.SMsgAVIoctrSetOverWriteReq
                        .parseContent(dataOverWrite));

    }

    /**
     * Sends the alarm duration in seconds. For example, index 4 is 10 s. The handler reads it back
     * from offset 20 with byteArrayToInt_Little. It is skipped at version 117 or lower, and before
     * the 61624 reply.
     */
    public void setDurationRecord(int position) {
        if (app.myCamera.version > 117 && overWriteRead) {
            // Index to seconds: position 14 gives 20. Its first four encoded bytes replace offsets
            // 20 to 23, the field the 61624 handler decodes.
            byte[] b = Packet.intToByteArray_Little(position + 6);
            System.arraycopy(b, 0, dataOverWrite, 20, 4);
            app.myCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                    61629,
                    AVIOCTRLDEFs.SMsgAVIoctrSetOverWriteReq
                            .parseContent(dataOverWrite));
        }

    }


}
